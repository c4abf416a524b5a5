package com.syretec.javusql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class QueryRulesTest extends JdbcTestBase {
	@Test
	public void queriesGiveTheWantedRows() throws Exception {
		exec("CREATE TABLE t (id INTEGER PRIMARY KEY, g CHAR(1), v INTEGER, d NUMERIC(10,2), s VARCHAR(20))");
		exec("INSERT INTO t VALUES (1, 'a', 2, 2.25, 'banana')");
		// For '%a_', the first a leaves "ab", which fails, so % has to retry from the second a to
		// match.
		exec("INSERT INTO t VALUES (2, 'a', 5, 7.50, 'aab')");
		// For '%bc', the first bc leaves "abc", so the match only comes at the second bc.
		exec("INSERT INTO t VALUES (3, 'b', 3, 1.00, 'abcabc')");
		// v is highest in g a at 5 on id 2 and in g b at 4 on id 4.
		exec("INSERT INTO t VALUES (4, 'b', 4, 0.50, 'x')");

		// an operator may follow IN (...)
		assertEquals(Arrays.asList("1", "2"), column("SELECT id FROM t WHERE id IN (1, 2, 3) AND g = 'a' ORDER BY id"));

		// after %, every later place is tried
		assertEquals(Arrays.asList("1", "2", "3"),
				column("SELECT id FROM t WHERE s LIKE '%a' OR s LIKE '%a_' OR s LIKE '%bc' ORDER BY id"));

		// modulo keeps the operand type's plain remainder
		assertEquals(Arrays.asList("2.0"), column("SELECT 5.0 % 3 FROM t WHERE id = 1"));
		// 7.50 % 2 is 1.50, with scale 2 kept.
		assertEquals(Arrays.asList("1.50"), column("SELECT d % 2 FROM t WHERE id = 2"));

		// ROUND with a column digit count keeps the decimals
		assertEquals(Arrays.asList("2.25"), column("SELECT ROUND(d, v) FROM t WHERE id = 1"));

		// (+) with a third, empty table
		exec("CREATE TABLE e (id INTEGER PRIMARY KEY)");
		// e is empty, so its plain cross join leaves no rows despite the outer join on u.
		assertEquals(Arrays.asList(), column("SELECT t.id FROM t, t u, e WHERE t.id = u.id(+)"));

		// IN and ANY over aggregating subqueries compare the groups
		assertEquals(Arrays.asList("2"), column("SELECT id FROM t WHERE v IN (SELECT MAX(v) FROM t)"));
		// One MAX per g (5 and 4), so ids 2 and 4.
		assertEquals(Arrays.asList("2", "4"),
				column("SELECT id FROM t WHERE v = ANY (SELECT MAX(v) FROM t GROUP BY g) ORDER BY id"));

		// rownum is taken before sorting and grouping
		assertEquals(Arrays.asList("1", "2", "3"), column("SELECT id FROM t WHERE rownum <= 3"));
		// Rows 1 and 2 are taken first and then sorted, not the two highest ids 4 and 3.
		assertEquals(Arrays.asList("2", "1"), column("SELECT id FROM t WHERE rownum <= 2 ORDER BY id DESC"));
		// COUNT sees only the three rows that rownum let through.
		assertEquals(Arrays.asList("3"), column("SELECT COUNT(*) FROM t WHERE rownum <= 3"));
	}

	@Test
	public void joinsSubqueriesAndConditionsFindTheirRows() throws Exception {
		exec("CREATE TABLE a (id INTEGER PRIMARY KEY, x INTEGER, s VARCHAR(5))");
		exec("INSERT INTO a VALUES (1, 10, 'p')");
		exec("INSERT INTO a VALUES (2, 20, 'q')");
		// The NULL x drops its group from the HAVING below, and inside the union it must not hide
		// the matches of ids 1 and 2.
		exec("INSERT INTO a VALUES (3, NULL, 'r')");
		exec("CREATE TABLE b (id INTEGER PRIMARY KEY, ax INTEGER)");
		// ax is 1 twice, 2 once, and 9 matching no a, so the grouped join below gives counts 2, 1
		// and null for a ids 1, 2, 3.
		exec("INSERT INTO b VALUES (1, 1)");
		exec("INSERT INTO b VALUES (2, 1)");
		exec("INSERT INTO b VALUES (3, 2)");
		exec("INSERT INTO b VALUES (4, 9)");
		exec("CREATE TABLE c (id INTEGER PRIMARY KEY, z VARCHAR(5))");
		exec("INSERT INTO c VALUES (1, 'c1')");
		// c holds only ids 1 and 7, so of a only row 1 finds a c row in the (+) join below.
		exec("INSERT INTO c VALUES (7, 'c7')");

		// a one-sided range on an index leaves NULL keys out
		exec("CREATE TABLE n (id INTEGER PRIMARY KEY, a INTEGER, b INTEGER, CONSTRAINT ia INDEX (a), "
				+ "CONSTRAINT ib INDEX (b DESC))");
		// Ids 0 and 3 get NULL in a and b; the others hold their id.
		for (int i = 0; i < 6; i++) {
			exec(i % 3 == 0 ? "INSERT INTO n VALUES (" + i + ", NULL, NULL)"
					: "INSERT INTO n VALUES (" + i + ", " + i + ", " + i + ")");
		}
		// a > 2 holds for 4 and 5, and the NULLs at 0 and 3 are not taken as low keys.
		assertEquals(Arrays.asList("4", "5"), column("SELECT id FROM n WHERE a > 2 ORDER BY id"));
		// On the descending index, b < 4 holds for 1 and 2; 3 is a NULL and stays out.
		assertEquals(Arrays.asList("1", "2"), column("SELECT id FROM n WHERE b < 4 ORDER BY id"));

		// a subquery in FROM takes the join condition handed to it
		assertEquals(Arrays.asList("1,2", "2,1", "3,null"),
				rows("SELECT a.id, t.n FROM a LEFT JOIN (SELECT ax, COUNT(*) AS n FROM b GROUP BY ax) t ON t.ax = a.id"));

		// a subquery in HAVING
		assertEquals(Arrays.asList("10", "20"), column("SELECT x FROM a GROUP BY x HAVING x > (SELECT MIN(ax) FROM b)"));

		// two (+) joins on one table keep both conditions
		assertEquals(Arrays.asList("1,1,c1", "1,2,c1", "2,3,null", "3,null,null"),
				rows("SELECT a.id, b.id, c.z FROM a, b, c WHERE a.id = b.ax(+) AND a.id = c.id(+)"));

		// IN compares every row of a union
		assertEquals(Arrays.asList("1", "2"), column("SELECT id FROM a WHERE id IN (SELECT x FROM a UNION SELECT ax FROM b)"));

		// a BOOLEAN column is a condition
		exec("CREATE TABLE bo (id INTEGER PRIMARY KEY, f BOOLEAN)");
		exec("INSERT INTO bo VALUES (1, true)");
		exec("INSERT INTO bo VALUES (2, false)");
		// Only the row whose f is true passes.
		assertEquals(Arrays.asList("1"), column("SELECT id FROM bo WHERE f"));

		// GRANT and REVOKE take several users
		exec("CREATE USER bob PASSWORD x");
		exec("CREATE USER carl PASSWORD y");
		exec("GRANT SELECT ON TABLE a TO bob, carl");
		// Each user named in the GRANT gets its own privilege row.
		assertEquals(Arrays.asList("bob", "carl"),
				column("SELECT grantee FROM dbs_privileges WHERE table_name = 'a' ORDER BY grantee"));
		exec("REVOKE SELECT ON TABLE a FROM bob, carl");
		assertEquals(Arrays.asList(), column("SELECT grantee FROM dbs_privileges WHERE table_name = 'a'"));

		// NATURAL JOIN passes over a name that its left side holds twice
		exec("CREATE TABLE k (x INTEGER PRIMARY KEY, z VARCHAR(5))");
		exec("INSERT INTO k VALUES (10, 'k10')");
		// The left side holds id twice, from a and from b, but k shares only x, so the join is on
		// a.x = k.x, which only a row 1 meets.
		assertEquals(Arrays.asList("1,k10", "2,k10"),
				rows("SELECT b.id, z FROM a CROSS JOIN b NATURAL JOIN k WHERE b.ax = 1 ORDER BY b.id"));

		// LIKE NULL on an indexed column finds no row
		assertEquals(Arrays.asList(), column("SELECT id FROM a WHERE id LIKE NULL"));
	}

	@Test
	public void statementsAreReadWhole() throws Exception {
		exec("CREATE TABLE t (id INTEGER PRIMARY KEY, s VARCHAR(5))");
		exec("INSERT INTO t VALUES (1, 'a')");

		// CREATE TABLE takes its SELECT without AS
		exec("CREATE TABLE c SELECT id, s FROM t");
		// The new table takes the columns and rows of the SELECT.
		assertEquals(Arrays.asList("1,a"), rows("SELECT id, s FROM c"));

		// an error names the whole token
		refused("DISCONNECT 123", "Wrong connection name: 123");
	}

	@Test
	public void subqueriesInGroupedQueriesReadTheGroup() throws Exception {
		exec("CREATE TABLE g (id INTEGER PRIMARY KEY, x INTEGER)");
		// Ids 1, 3 and 5 get x 10 and ids 2 and 4 get 20, so the groups count 3 and 2.
		for (int i = 1; i <= 5; i++) {
			exec("INSERT INTO g VALUES (" + i + ", " + (i % 2 == 1 ? 10 : 20) + ")");
		}
		exec("CREATE TABLE h (id INTEGER PRIMARY KEY, hx INTEGER)");
		exec("INSERT INTO h VALUES (1, 10)");
		// hx 10 meets only group 10; of the counts 3 and 2, only 2 is an id of h; the correlated
		// COUNT gives 1 for x 10 and 0 for x 20.
		exec("INSERT INTO h VALUES (2, 30)");

		// the grouped column moved into IN
		assertEquals(Arrays.asList("10"), column("SELECT x FROM g GROUP BY x HAVING x IN (SELECT hx FROM h)"));

		// an aggregate moved into IN is computed for each group
		assertEquals(Arrays.asList("20,2"), rows("SELECT x, COUNT(*) FROM g GROUP BY x HAVING COUNT(*) IN (SELECT id FROM h)"));

		// a correlated EXISTS in HAVING
		assertEquals(Arrays.asList("10"),
				column("SELECT x FROM g GROUP BY x HAVING EXISTS (SELECT hx FROM h WHERE hx = x)"));

		// a correlated subquery in the select list keeps its own COUNT(*)
		assertEquals(Arrays.asList("10,3,1", "20,2,0"),
				rows("SELECT x, COUNT(*), (SELECT COUNT(*) FROM h WHERE hx = x) FROM g GROUP BY x"));
	}
}
