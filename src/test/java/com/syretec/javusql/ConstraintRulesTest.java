/*
 * Runs SQL through JdbcTestBase helpers to check how the engine enforces constraints. exec returns
 * the update count, refused expects a statement to fail with the given message text, and column
 * returns one column's values as strings. One test covers foreign keys added at table creation and
 * by ALTER TABLE. The other covers unique indexes, NOT NULL, and the primary key column.
 */
package com.syretec.javusql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ConstraintRulesTest extends JdbcTestBase {
	/**
	 * Fails if it runs longer than 60000 milliseconds.
	 */
	@Test(timeout = 60000)
	public void foreignKeyFollowsParentRows() throws Exception {
		exec("CREATE TABLE dept (did INTEGER PRIMARY KEY, dname VARCHAR(20))");
		exec("INSERT INTO dept VALUES (10, 'Sales')");
		exec("INSERT INTO dept VALUES (20, 'Stock')");
		exec("CREATE TABLE child (cid INTEGER PRIMARY KEY, did INTEGER, FOREIGN KEY (did) REFERENCES dept(did))");
		assertEquals(1, exec("INSERT INTO child VALUES (1, 10)"));
		// Refused because dept has no row with did 30.
		refused("INSERT INTO child VALUES (2, 30)", "Foreign key violation");
		// Refused because child row 1 still references dept 10.
		refused("DELETE FROM dept WHERE did = 10", "Foreign key violation");
		// dept 20 has no child rows, so deleting it succeeds.
		assertEquals(1, exec("DELETE FROM dept WHERE did = 20"));
		exec("DELETE FROM child WHERE cid = 1");
		// Once child 1 is deleted, nothing references dept 10 and it can go.
		assertEquals(1, exec("DELETE FROM dept WHERE did = 10"));

		exec("CREATE TABLE p (id INTEGER PRIMARY KEY)");
		exec("CREATE TABLE c2 (cid INTEGER PRIMARY KEY, x VARCHAR(5))");
		exec("ALTER TABLE c2 ADD CONSTRAINT fk2 FOREIGN KEY (cid) REFERENCES p(id)");
		exec("ALTER TABLE c2 DROP CONSTRAINT fk2");
		// Accepted because the constraint was dropped, although p has no row with id 2.
		assertEquals(1, exec("INSERT INTO c2 VALUES (2, 'y')"));
		assertEquals(Arrays.asList("y"), column("SELECT x FROM c2 WHERE cid = 2"));
	}

	@Test
	public void indexAndConstraintRules() throws Exception {
		// a unique index follows a row that UPDATE moves
		exec("CREATE TABLE t (id INTEGER PRIMARY KEY, u VARCHAR(100), v VARCHAR(2000), UNIQUE (u))");
		exec("INSERT INTO t VALUES (1, 'a', 'x')");
		exec("INSERT INTO t VALUES (2, 'b', 'x')");
		exec("INSERT INTO t VALUES (3, 'c', 'x')");
		// Nine copies of the ten digits make a 90-character value that is written into the row.
		String text = String.join("", Collections.nCopies(9, "0123456789"));
		exec("UPDATE t SET v = '" + text + "' WHERE id = 1");
		// The row is looked up through the unique column u after the update, so the lookup shows
		// the index still finds it.
		assertEquals(Arrays.asList(text), column("SELECT v FROM t WHERE u = 'a'"));

		// UPDATE keeps NOT NULL
		exec("CREATE TABLE n (id INTEGER PRIMARY KEY, x INTEGER NOT NULL)");
		exec("INSERT INTO n VALUES (1, 5)");
		refused("UPDATE n SET x = NULL", "violates not null constraint");
		assertEquals(Arrays.asList("5"), column("SELECT x FROM n"));

		// the primary key column cannot be dropped
		refused("ALTER TABLE n DROP COLUMN id", "Error 7509");
		assertEquals(Arrays.asList("1"), column("SELECT id FROM n"));

		// a null column of a unique key leaves the other columns to decide
		exec("CREATE TABLE m (id INTEGER PRIMARY KEY, a INTEGER, b INTEGER, UNIQUE (a, b))");
		exec("INSERT INTO m VALUES (1, NULL, 1)");
		// The rows (NULL, 1) and (NULL, 2) differ in b, so the second insert is accepted.
		assertEquals(1, exec("INSERT INTO m VALUES (2, NULL, 2)"));

		// a unique constraint is refused on rows that already repeat the key
		exec("CREATE TABLE d (id INTEGER PRIMARY KEY, b INTEGER)");
		exec("INSERT INTO d VALUES (1, 7)");
		exec("INSERT INTO d VALUES (2, 7)");
		refused("ALTER TABLE d ADD CONSTRAINT uq UNIQUE (b)", "Duplicate key");
		// A third 7 is still accepted, which shows the refused constraint was not left on the
		// table.
		assertEquals(1, exec("INSERT INTO d VALUES (3, 7)"));
	}
}
