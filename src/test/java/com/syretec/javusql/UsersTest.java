/*
 * Checks that once users exist, a connection needs a valid user and password, and a user without
 * privileges cannot read a table. A test creates the users through the base connection, closes it,
 * then reconnects under each user. It grants a privilege through the admin connection and checks
 * that the guest connection, which is already open, can now read.
 */
package com.syretec.javusql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

public class UsersTest extends JdbcTestBase {
	/**
	 * The params string is appended directly after the file path, so it carries its own "?".
	 */
	private void refusedConnect(String params, String message) {
		try {
			DriverManager.getConnection("jdbc:javusql:" + path + params).close();
			fail("connected: " + params);
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void usersNeedTheirPasswordAndPrivileges() throws Exception {
		exec("CREATE TABLE t (id INTEGER PRIMARY KEY)");
		exec("INSERT INTO t VALUES (1)");
		exec("CREATE USER admin PASSWORD secret");
		exec("CREATE USER guest PASSWORD guest");
		con.close();

		// With users defined, a connection that gives no credentials is refused.
		refusedConnect("", "User not authorized");
		refusedConnect("?user=admin&password=wrong", "User not authorized");

		// con is reassigned, so exec and column now run as admin, and the @After method closes
		// this connection.
		con = DriverManager.getConnection("jdbc:javusql:" + path + "?user=admin&password=secret");
		assertEquals(Arrays.asList("1"), column("SELECT id FROM t"));
		Connection guest = DriverManager.getConnection("jdbc:javusql:" + path + "?user=guest&password=guest");
		try {
			guest.createStatement().executeQuery("SELECT id FROM t");
			fail("guest read t");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Not enough privileges"));
		}
		// The grant runs on admin's connection and takes effect for guest's already open
		// connection without a reconnect.
		exec("GRANT SELECT ON t TO guest");
		assertEquals(1, guest.createStatement().executeQuery("SELECT id FROM t").next() ? 1 : 0);
		guest.close();
	}
}
