package com.syretec.javusql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syretec.javusql.dbms.Dbs;
import com.syretec.javusql.dbms.DbsSession;
import com.syretec.javusql.query.DbsDMLStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EngineSessionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static DbsSession open(String url) throws Exception {
		DbsSession session = new DbsSession();
		Dbs.dbms.addSession(session);
		session.connect(url, null, null);
		return session;
	}

	private static List<String> names(DbsSession session) throws Exception {
		DbsDMLStatement ds = session.executeQuery("SELECT id, name FROM person ORDER BY id");
		List<String> rows = new ArrayList<String>();
		while (ds.next()) {
			rows.add(ds.resultRow.colValues[0].getInteger() + ":" + ds.resultRow.colValues[1].getString());
		}
		ds.close();
		return rows;
	}

	@Test
	public void rowsSurviveCloseAndReopen() throws Exception {
		String path = new File(folder.getRoot(), "engine.dbs").getPath();
		DbsSession session = open("jdbc:javusql:" + path + "?fmode=c");
		session.execute("CREATE TABLE person (id INTEGER PRIMARY KEY, name VARCHAR(30))");
		session.execute("INSERT INTO person VALUES (1, 'Ann')");
		session.execute("INSERT INTO person VALUES (2, 'Bob')");
		assertEquals(Arrays.asList("1:Ann", "2:Bob"), names(session));
		session.close();
		assertFalse(Dbs.dbms.dbPaths.containsKey(path));

		session = open("jdbc:javusql:" + path + "?fmode=o");
		assertEquals(Arrays.asList("1:Ann", "2:Bob"), names(session));
		session.close();
	}
}
