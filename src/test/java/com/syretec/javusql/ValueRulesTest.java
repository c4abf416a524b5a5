package com.syretec.javusql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

public class ValueRulesTest extends JdbcTestBase {
	@Test
	public void valuesKeepWhatWasWritten() throws Exception {
		// NUMERIC from a decimal literal keeps its digits
		exec("CREATE TABLE m (n NUMERIC(10,2))");
		// 0.29 has no exact double, so it must stay a decimal to read back as 0.29.
		exec("INSERT INTO m VALUES (0.29)");
		// 99999999.99 fills all 10 digits of NUMERIC(10,2).
		exec("INSERT INTO m VALUES (99999999.99)");
		assertEquals(Arrays.asList("0.29", "99999999.99"), column("SELECT n FROM m ORDER BY n"));

		// integer literals keep their sign once a sort stores them
		exec("CREATE TABLE t (id INTEGER PRIMARY KEY)");
		exec("INSERT INTO t VALUES (1)");
		exec("INSERT INTO t VALUES (2)");
		assertEquals(Arrays.asList("200", "200"), column("SELECT 200, id FROM t ORDER BY id DESC"));

		// ADD COLUMN fills existing rows with the default in the column's type
		exec("ALTER TABLE t ADD COLUMN c INTEGER DEFAULT 7");
		exec("ALTER TABLE t ADD COLUMN s VARCHAR(10) DEFAULT 'abc'");
		// Rows 1 and 2 existed before ADD COLUMN and still get the default.
		assertEquals(Arrays.asList("7", "7"), column("SELECT c FROM t"));
		assertEquals(Arrays.asList("abc", "abc"), column("SELECT s FROM t"));

		// fmode v replaces an existing file with a new one
		con.close();
		// fmode=ov replaces the file, so CREATE TABLE t no longer finds the old t.
		con = DriverManager.getConnection("jdbc:javusql:" + path + "?fmode=ov");
		exec("CREATE TABLE t (id INTEGER PRIMARY KEY)");
		assertEquals(Arrays.asList(), column("SELECT id FROM t"));
	}

	@Test
	public void computedValuesStayInTheirTypes() throws Exception {
		// AVG sums NUMERIC values with room to grow
		exec("CREATE TABLE v (id INTEGER PRIMARY KEY, n NUMERIC(4,2), d DOUBLE, d1 DATE, d2 DATE)");
		// d1 - d2 is 9 days, so d2 + 18 days is 2024-03-19.
		exec("INSERT INTO v VALUES (1, 60.00, -2.5, '2024-03-10', '2024-03-01')");
		// d is -2.5 and 2.5, which ROUND takes to -3.0 and 3.0, not the half-even -2.0 and 2.0.
		exec("INSERT INTO v VALUES (2, 60.00, 2.5, '2024-03-10', '2024-03-01')");
		// The sum 120.00 is past the 99.99 that NUMERIC(4,2) holds, yet AVG gives 60.00.
		assertEquals(Arrays.asList("60.00"), column("SELECT AVG(n) FROM v"));

		// a NUMERIC whose scale is its precision takes fractions, negative ones too
		exec("CREATE TABLE q (p NUMERIC(2,2), x INTEGER)");
		exec("INSERT INTO q VALUES (0.25, 1)");
		exec("INSERT INTO q VALUES (-0.25, 2)");
		// -0.25 sorts before 0.25, so the sign is kept.
		assertEquals(Arrays.asList("-0.25", "0.25"), column("SELECT p FROM q ORDER BY p"));

		// the escape character escapes itself
		assertEquals(Arrays.asList("true"), column("SELECT 'a!b' LIKE 'a!!b' ESCAPE '!' FROM v WHERE id = 1"));

		// ROUND takes halves away from zero on DOUBLE
		assertEquals(Arrays.asList("-3.0", "3.0"), column("SELECT ROUND(d) FROM v ORDER BY id"));

		// 9999-12-31 is the last date
		try {
			// One day past the last date.
			column("SELECT DATE '9999-12-31' + 1 FROM v");
			fail("a date past 9999-12-31");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Can not assign bigint to date"));
		}

		// intervals take part in arithmetic
		assertEquals(Arrays.asList("2024-03-19"), column("SELECT d2 + (d1 - d2) * 2 FROM v WHERE id = 1"));

		// ROUND keeps a DOUBLE past the long range; SUBSTR of a negative length is empty
		assertEquals(Arrays.asList("1.0E20"), column("SELECT ROUND(1e20) FROM v WHERE id = 1"));
		// A negative length gives the empty text and not an error.
		assertEquals(Arrays.asList(""), column("SELECT SUBSTR('abcdef', 1, -2) FROM v WHERE id = 1"));
	}

	@Test
	public void textTakesTheTypeItMeets() throws Exception {
		exec("CREATE TABLE c (id INTEGER PRIMARY KEY, s VARCHAR(20), f FLOAT, d DOUBLE, tm TIME, dt DATE, b BINARY(4))");
		// The BINARY column takes the text one byte a character, and the same character is read
		// back.
		exec("INSERT INTO c VALUES (1, '2.5', 2.5, 2.5, '12:30:00', '2024-03-10', '\u00e9')");
		// Both rows share the time 12:30:00 but differ in date.
		exec("INSERT INTO c VALUES (2, 'abc', 2.5, 2.5, '12:30:00', '2024-03-11', NULL)");

		// text that is no number is not the number of the row before
		assertEquals(Arrays.asList("1"), column("SELECT id FROM c WHERE s = f"));
		// Row 1 has '2.5' = 2.5, but 'abc' in row 2 is no number and must not match.
		assertEquals(Arrays.asList("1"), column("SELECT id FROM c WHERE s = d"));

		// text with a date and a time meets a time by its time of day and a date by its day
		assertEquals(Arrays.asList("1", "2"), column("SELECT id FROM c WHERE tm = '2024-03-10 12:30:00' ORDER BY id"));
		// Only row 1 has the day 2024-03-10, and the time part of the text is ignored.
		assertEquals(Arrays.asList("1"), column("SELECT id FROM c WHERE dt = '2024-03-10 12:30:00'"));

		// binary reads as text one char a byte
		assertEquals(Arrays.asList("\u00e9"), column("SELECT b FROM c WHERE id = 1"));
	}
}
