/*
 * Drives the javusql engine through plain JDBC calls on the per-test connection from the base
 * class: opening files and paths, update counts, getters and metadata, prepared parameters,
 * persistence across a reopen, catalog queries, and statement and result-set life cycles. Most
 * tests create their tables on the shared connection and then check results row by row. The
 * path-restriction test changes the static Dbs.dbms.basePath, so it restores that value in a
 * finally block for the tests that run after it.
 */
package com.syretec.javusql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;

import org.junit.Test;

import com.syretec.javusql.dbms.Dbs;

public class JdbcDriverTest extends JdbcTestBase {
	@Test
	public void connectCreatesFileAndRefusesMissingFileToOpen() throws Exception {
		// The file exists already because open() connected with fmode=co before this test ran.
		assertTrue(new File(path).exists());
		try {
			// The ".none" suffix names a file nobody created, and fmode=o only opens, so the
			// driver has to refuse the connection.
			DriverManager.getConnection("jdbc:javusql:" + path + ".none?fmode=o");
			fail("opened a missing file");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("not exists"));
		}
	}

	@Test
	public void fileUserStaysInsideTheBasePath() throws Exception {
		// The base path is canonical and lower-cased so that the later URLs are built from the
		// same text the check compares against.
		String base = new File(folder.getRoot(), "base").getCanonicalPath().toLowerCase();
		// basePath is a static field shared by every connection, which is why it is reset to null
		// in finally.
		Dbs.dbms.basePath = base;
		try {
			// A file directly inside the base directory is allowed and is created here.
			DriverManager.getConnection("jdbc:javusql:" + base + "/in.dbs?fmode=co&fuser=u").close();
			// ".../base2/out.dbs" starts with the text ".../base" but lies in a sibling directory,
			// so the check must compare whole directories and not a plain string prefix.
			DriverManager.getConnection("jdbc:javusql:" + base + "2/out.dbs?fmode=co&fuser=u").close();
			fail("opened a file beside the base path");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Database path not authorized"));
		} finally {
			Dbs.dbms.basePath = null;
		}
	}

	@Test
	public void ddlAndDmlReportUpdateCounts() throws Exception {
		Statement st = st();
		// DDL reports 0, while each DML statement reports the number of rows it touched.
		assertEquals(0, st.executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, v INTEGER)"));
		assertEquals(1, st.executeUpdate("INSERT INTO t VALUES (1, 10)"));
		assertEquals(1, st.executeUpdate("INSERT INTO t VALUES (2, 20)"));
		// Both rows match, so the count is 2; their values become 11 and 21.
		assertEquals(2, st.executeUpdate("UPDATE t SET v = v + 1"));
		assertEquals(1, st.executeUpdate("DELETE FROM t WHERE id = 1"));
		// After id 1 is deleted, only the row (2, 21) is left.
		ResultSet rs = st.executeQuery("SELECT v FROM t");
		assertTrue(rs.next());
		assertEquals(21, rs.getInt(1));
		assertFalse(rs.next());
	}

	@Test
	public void queryReadsThroughGettersAndMetaData() throws Exception {
		Statement st = st();
		st.executeUpdate("CREATE TABLE q (id INTEGER PRIMARY KEY, name VARCHAR(20), amount NUMERIC(10,2), "
				+ "ok BOOLEAN, day DATE, note VARCHAR(10))");
		st.executeUpdate("INSERT INTO q VALUES (7, 'Ann', 12.50, true, '2024-02-29', NULL)");
		ResultSet rs = st.executeQuery("SELECT * FROM q");
		assertTrue(rs.next());
		// The upper-case label "ID" still finds the column created as "id".
		assertEquals(7, rs.getInt("ID"));
		// getObject maps an INTEGER column to Integer.
		assertEquals(Integer.valueOf(7), rs.getObject(1));
		assertEquals("Ann", rs.getString("name"));
		// BigDecimal.equals also compares scale, so the value must come back as 12.50 with two
		// decimals, not 12.5.
		assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("amount"));
		assertTrue(rs.getBoolean("ok"));
		assertEquals(Date.valueOf("2024-02-29"), rs.getDate("day"));
		// A SQL NULL reads as a null String, and wasNull then reports it.
		assertNull(rs.getString("note"));
		assertTrue(rs.wasNull());
		assertFalse(rs.next());
		// findColumn throws SQLException for an unknown label; the empty catch accepts that.
		try {
			rs.findColumn("missing");
			fail("found a missing column");
		} catch (SQLException e) {
		}

		// Metadata can still be read after next() has returned false.
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(6, md.getColumnCount());
		assertEquals("name", md.getColumnName(2));
		assertEquals(Types.VARCHAR, md.getColumnType(2));
		// The type name comes back in lower case, while getColumnType gives the java.sql.Types
		// constant.
		assertEquals("numeric", md.getColumnTypeName(3));
		assertEquals(10, md.getPrecision(3));
		assertEquals(2, md.getScale(3));
		assertEquals("java.math.BigDecimal", md.getColumnClassName(3));
	}

	@Test
	public void preparedStatementTakesParameters() throws Exception {
		st().executeUpdate("CREATE TABLE p (id INTEGER PRIMARY KEY, s VARCHAR(20))");
		st().executeUpdate("CREATE TABLE n (id INTEGER PRIMARY KEY, d DATE, tm TIME, ts TIMESTAMP, m NUMERIC(5,2), b BINARY(2))");
		PreparedStatement ins = con.prepareStatement("INSERT INTO p VALUES (?, ?)");
		ins.setInt(1, 1);
		// The apostrophe is bound as a value, so no quoting is needed in the SQL text.
		ins.setString(2, "it's");
		assertEquals(1, ins.executeUpdate());
		ins.setInt(1, 2);
		// A null string is stored as SQL NULL, which the IS NULL query at the end of this block
		// finds.
		ins.setString(2, null);
		assertEquals(1, ins.executeUpdate());

		PreparedStatement sel = con.prepareStatement("SELECT id FROM p WHERE s = ?");
		sel.setString(1, "it's");
		ResultSet rs = sel.executeQuery();
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertFalse(rs.next());
		// getStatement returns the prepared statement that produced the result set.
		assertEquals(sel, rs.getStatement());

		rs = st().executeQuery("SELECT id FROM p WHERE s IS NULL");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));

		// null dates, times, timestamps and decimals are SQL NULL; bytes keep their values
		PreparedStatement nul = con.prepareStatement("INSERT INTO n VALUES (1, ?, ?, ?, ?, ?)");
		nul.setDate(1, null);
		nul.setTime(2, null);
		nul.setTimestamp(3, null);
		nul.setBigDecimal(4, null);
		// A byte with its high bit set must round-trip unchanged.
		nul.setBytes(5, new byte[] {(byte) 0xE9, 'A'});
		assertEquals(1, nul.executeUpdate());
		rs = st().executeQuery("SELECT b FROM n WHERE d IS NULL AND tm IS NULL AND ts IS NULL AND m IS NULL");
		assertTrue(rs.next());
		assertArrayEquals(new byte[] {(byte) 0xE9, 'A'}, rs.getBytes(1));
	}

	@Test
	public void executeTellsResultSetsFromUpdates() throws Exception {
		Statement st = st();
		// execute returns false for DDL and DML and true only when a result set is produced.
		assertFalse(st.execute("CREATE TABLE e (id INTEGER PRIMARY KEY)"));
		assertFalse(st.execute("INSERT INTO e VALUES (5)"));
		assertTrue(st.execute("SELECT id FROM e"));
		ResultSet rs = st.getResultSet();
		assertTrue(rs.next());
		assertEquals(5, rs.getInt(1));
		// the INSERT ran exactly once
		assertFalse(rs.next());
	}

	@Test
	public void dataSurvivesCloseAndReopen() throws Exception {
		st().executeUpdate("CREATE TABLE r (id INTEGER PRIMARY KEY, name VARCHAR(30))");
		st().executeUpdate("INSERT INTO r VALUES (1, 'Ann')");
		st().executeUpdate("INSERT INTO r VALUES (2, 'Bob')");
		// The new connection is assigned to con so that close() in the base class closes it.
		con.close();

		con = DriverManager.getConnection("jdbc:javusql:" + path + "?fmode=o");
		ResultSet rs = st().executeQuery("SELECT id, name FROM r ORDER BY id");
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString(2));
		assertTrue(rs.next());
		assertEquals("Bob", rs.getString(2));
		assertFalse(rs.next());
	}

	@Test
	public void metaDataListsTablesAndColumns() throws Exception {
		st().executeUpdate("CREATE TABLE alpha (id INTEGER PRIMARY KEY, label VARCHAR(12) NOT NULL)");
		st().executeUpdate("CREATE TABLE beta (id INTEGER PRIMARY KEY)");
		DatabaseMetaData md = con.getMetaData();
		assertEquals("JavuSQL", md.getDatabaseProductName());

		// The pattern "al%" matches alpha but not beta.
		ResultSet rs = md.getTables(null, null, "al%", null);
		assertTrue(rs.next());
		assertEquals("alpha", rs.getString("TABLE_NAME"));
		assertEquals("TABLE", rs.getString("TABLE_TYPE"));
		assertFalse(rs.next());

		// A null column pattern lists every column, in the order they were declared.
		rs = md.getColumns(null, null, "alpha", null);
		assertTrue(rs.next());
		assertEquals("id", rs.getString("COLUMN_NAME"));
		assertTrue(rs.next());
		assertEquals("label", rs.getString("COLUMN_NAME"));
		assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
		assertEquals(12, rs.getInt("COLUMN_SIZE"));
		// trim allows the driver to pad the YES/NO text.
		assertEquals("NO", rs.getString("IS_NULLABLE").trim());
		assertFalse(rs.next());

		// a pattern is a parameter, never SQL text
		rs = md.getTables(null, null, "x' OR 'a' = 'a", null);
		assertFalse(rs.next());
	}

	@Test
	public void statementsAndResultSetsFollowJdbc() throws Exception {
		Statement st = st();
		st.executeUpdate("CREATE TABLE t (id INTEGER PRIMARY KEY, s VARCHAR(10), tm TIME)");
		st.executeUpdate("INSERT INTO t VALUES (1, 'a', '10:20:30')");
		st.executeUpdate("INSERT INTO t VALUES (2, 'b', '10:20:30')");

		// execute keeps the update count of an update, and none for a query
		assertFalse(st.execute("UPDATE t SET s = 'x'"));
		// The update changed both rows.
		assertEquals(2, st.getUpdateCount());
		assertTrue(st.execute("SELECT id FROM t"));
		assertEquals(-1, st.getUpdateCount());

		// executeBatch empties the batch
		Statement batch = st();
		batch.addBatch("INSERT INTO t (id) VALUES (3)");
		// The first executeBatch runs one insert and clears the batch, so the second call returns
		// a single count.
		batch.executeBatch();
		batch.addBatch("INSERT INTO t (id) VALUES (4)");
		assertArrayEquals(new int[] {1}, batch.executeBatch());

		// closing or executing a statement again closes the result set it gave
		Statement s2 = st();
		// The result set is advanced once and never closed by the test; closing s2 has to release
		// it.
		s2.executeQuery("SELECT id FROM t").next();
		s2.close();
		st.executeUpdate("CREATE TABLE u (id INTEGER PRIMARY KEY)");
		Statement s3 = st();
		s3.executeQuery("SELECT id FROM u");
		// Running an update on s3 while its query result is still open must succeed as well.
		s3.executeUpdate("CREATE TABLE v (id INTEGER PRIMARY KEY)");

		// getTime is on JDBC's day; next stays false after the end
		ResultSet r = st.executeQuery("SELECT tm FROM t WHERE tm IS NOT NULL");
		assertTrue(r.next());
		// Time.valueOf puts the time on 1970-01-01, and equals compares milliseconds, so getTime
		// must use that same day.
		assertEquals(Time.valueOf("10:20:30"), r.getTime(1));
		assertTrue(r.next());
		assertFalse(r.next());
		// A second call to next() past the end still returns false and does not throw.
		assertFalse(r.next());
		r.close();

		// nulls sort last; the engine runs read committed and serializable
		DatabaseMetaData md = con.getMetaData();
		// Nulls sort at the end whatever the direction, so they are not reported as sorted low.
		assertTrue(md.nullsAreSortedAtEnd());
		assertFalse(md.nullsAreSortedLow());
		assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED));
		assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
		assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
	}
}
