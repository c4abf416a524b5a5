package com.syretec.javusql;

import static org.junit.Assert.assertEquals;

import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.Test;

public class ValueRulesTest extends JdbcTestBase {
	@Test
	public void valuesKeepWhatWasWritten() throws Exception {
		// NUMERIC from a decimal literal keeps its digits
		exec("CREATE TABLE m (n NUMERIC(10,2))");
		exec("INSERT INTO m VALUES (0.29)");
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
		assertEquals(Arrays.asList("7", "7"), column("SELECT c FROM t"));
		assertEquals(Arrays.asList("abc", "abc"), column("SELECT s FROM t"));

		// fmode v replaces an existing file with a new one
		con.close();
		con = DriverManager.getConnection("jdbc:javusql:" + path + "?fmode=ov");
		exec("CREATE TABLE t (id INTEGER PRIMARY KEY)");
		assertEquals(Arrays.asList(), column("SELECT id FROM t"));
	}
}
