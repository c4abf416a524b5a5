package com.syretec.javusql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class QueryRulesTest extends JdbcTestBase {
	@Test
	public void queriesGiveTheWantedRows() throws Exception {
		exec("CREATE TABLE t (id INTEGER PRIMARY KEY, g CHAR(1), v INTEGER, d NUMERIC(10,2), s VARCHAR(20))");
		exec("INSERT INTO t VALUES (1, 'a', 2, 2.25, 'banana')");
		exec("INSERT INTO t VALUES (2, 'a', 5, 7.50, 'aab')");
		exec("INSERT INTO t VALUES (3, 'b', 3, 1.00, 'abcabc')");
		exec("INSERT INTO t VALUES (4, 'b', 4, 0.50, 'x')");

		// an operator may follow IN (...)
		assertEquals(Arrays.asList("1", "2"), column("SELECT id FROM t WHERE id IN (1, 2, 3) AND g = 'a' ORDER BY id"));

		// after %, every later place is tried
		assertEquals(Arrays.asList("1", "2", "3"),
				column("SELECT id FROM t WHERE s LIKE '%a' OR s LIKE '%a_' OR s LIKE '%bc' ORDER BY id"));

		// modulo keeps the operand type's plain remainder
		assertEquals(Arrays.asList("2.0"), column("SELECT 5.0 % 3 FROM t WHERE id = 1"));
		assertEquals(Arrays.asList("1.50"), column("SELECT d % 2 FROM t WHERE id = 2"));

		// ROUND with a column digit count keeps the decimals
		assertEquals(Arrays.asList("2.25"), column("SELECT ROUND(d, v) FROM t WHERE id = 1"));

		// (+) with a third, empty table
		exec("CREATE TABLE e (id INTEGER PRIMARY KEY)");
		assertEquals(Arrays.asList(), column("SELECT t.id FROM t, t u, e WHERE t.id = u.id(+)"));

		// IN and ANY over aggregating subqueries compare the groups
		assertEquals(Arrays.asList("2"), column("SELECT id FROM t WHERE v IN (SELECT MAX(v) FROM t)"));
		assertEquals(Arrays.asList("2", "4"),
				column("SELECT id FROM t WHERE v = ANY (SELECT MAX(v) FROM t GROUP BY g) ORDER BY id"));

		// rownum is taken before sorting and grouping
		assertEquals(Arrays.asList("1", "2", "3"), column("SELECT id FROM t WHERE rownum <= 3"));
		assertEquals(Arrays.asList("2", "1"), column("SELECT id FROM t WHERE rownum <= 2 ORDER BY id DESC"));
		assertEquals(Arrays.asList("3"), column("SELECT COUNT(*) FROM t WHERE rownum <= 3"));
	}
}
