/*
 * Gives every JDBC test a fresh database file in a temporary folder, connected with fmode=co
 * before each test and closed after it. Subclasses run SQL through small helpers: exec returns
 * update counts, column and rows turn query results into lists of strings, and refused checks that
 * a statement fails with a given message. path and con are shared with subclasses, so a test can
 * reopen the file and assign a new connection.
 */
package com.syretec.javusql;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Opens a new database file through DriverManager, as a user connects, for each test.
 */
public abstract class JdbcTestBase {
	/**
	 * The rule makes a new folder for each test and deletes it afterwards, so no file is shared
	 * between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected String path;
	/**
	 * Subclasses may replace this field; close() closes whichever connection is current.
	 */
	protected Connection con;

	@Before
	public void open() throws Exception {
		path = new File(folder.getRoot(), "test.dbs").getPath();
		con = DriverManager.getConnection("jdbc:javusql:" + path + "?fmode=co");
	}

	@After
	public void close() throws Exception {
		con.close();
	}

	/**
	 * Each call creates a new Statement, and the helpers never close it.
	 */
	protected Statement st() throws SQLException {
		return con.createStatement();
	}

	protected int exec(String sql) throws SQLException {
		return st().executeUpdate(sql);
	}

	/** The first column of every row, as text. */
	protected List<String> column(String sql) throws SQLException {
		ResultSet rs = st().executeQuery(sql);
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(1));
		}
		rs.close();
		return values;
	}

	/** Every row, its columns joined by commas. */
	protected List<String> rows(String sql) throws SQLException {
		ResultSet rs = st().executeQuery(sql);
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			String row = rs.getString(1);
			// A NULL column value is appended as the text "null", so the row (3, NULL) becomes
			// "3,null".
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				row += "," + rs.getString(i);
			}
			values.add(row);
		}
		rs.close();
		return values;
	}

	protected void refused(String sql, String message) {
		try {
			exec(sql);
			// fail throws AssertionError, which is not a SQLException, so the catch below does not
			// swallow it.
			fail("accepted: " + sql);
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
