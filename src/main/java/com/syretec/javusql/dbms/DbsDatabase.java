/*
 * Opens or creates one database file, keeps its tables in a name-keyed map built from the schema
 * text stored in the file, and rewrites that text after every persistent table change. Sessions
 * coordinate through schema and database locks, each with shared and exclusive forms, all guarded
 * by this object's monitor: blocked callers wait() and are woken by notifyAll after any release,
 * then re-check their condition. A temporary database next to the main file is opened lazily to
 * hold dbs_get_ pseudo tables, which are rebuilt on request and dropped whenever the schema
 * changes. Sequences are rows in a dbs_sequences table, read through a cached primary-key lookup.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.expressions.ExpCommitParam;
import com.syretec.javusql.expressions.ExpComparison;
import com.syretec.javusql.expressions.ExpIndexComparison;
import com.syretec.javusql.expressions.ExpLiteral;
import com.syretec.javusql.file.DbsFile;
import com.syretec.javusql.query.DbsDMLStatement;
import com.syretec.javusql.sql.DbsSql;
import com.syretec.javusql.sql.SqlConst;
import com.syretec.javux.util.SortMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class DbsDatabase {
	DbsFile file;
	int sessions = 0;
	public String dbPath;
	public SortMap tables;
	DbsDatabase tempDatabase;
	private String stringEncoding;

	Vector schShareLocks = new Vector();
	Vector dbShareLocks = new Vector();
	DbsSession schExclLock;
	DbsSession dbExclLock;

	public DbsAuth auth;

	public void open(String path, String openMode, int paSize) throws DbsException {
		// Mode letters are tested with indexOf(...)+1, which is 0 only when the letter is absent:
		// 'c' allows creating, 'o' (with 'c') also allows opening an existing file, 'v'
		// overwrites, 'd' cleans temp data. Example: "c" fails on an existing file, while "co"
		// opens it.
		boolean create = 0 != (openMode.indexOf('c') + 1);
		boolean onlyCreate = create && 0 == (openMode.indexOf('o') + 1);
		boolean overwrite = 0 != (openMode.indexOf('v') + 1);
		boolean cleanTemp = 0 != (openMode.indexOf('d') + 1);

		File f = new File(path);

		if (f.exists()) {
			if (f.isDirectory())
				throw new DbsException(EX.DATABASE, 1011, "Wrong file path: " + path);
			// After the delete a new file is created.
			if (overwrite) {
				f.delete();
				create = true;
			}
			else {
				if (onlyCreate)
					throw new DbsException(EX.DATABASE, 1012, "File " + path + " already exists.");
				// An existing file that is not overwritten is always opened, never re-created,
				// even when 'c' was given.
				create = false;
			}
		} else
			if (!create)
				throw new DbsException(EX.DATABASE, 1013, "File " + path + " not exists.");

		open(path, create, cleanTemp, paSize);
	}

	public void open(String path, boolean create, boolean cleanTemp, int paSize) throws DbsException {
		// auth is built before the file is opened, because loadSchema goes through createTable,
		// which may call auth.checkAuth for dbs_ tables.
		auth = new DbsAuth(this);

		dbPath = path;

		try {
			file = new DbsFile();

			file.open(dbPath, create, cleanTemp, paSize);

			stringEncoding = file.config.charset;

			// probe whether the configured charset is supported, falling back to legacy names
			byte[] y = new byte[1];
			// One ASCII byte is enough to find out whether the JVM accepts the charset name, since
			// the String constructor throws UnsupportedEncodingException for unknown names.
			y[0] = 'a';

			try {
				new String(y, stringEncoding);
			} catch(UnsupportedEncodingException ue){
				// Only these two names get an alternative spelling; any other name is retried
				// unchanged, fails again and is reported with the first exception.
				if (stringEncoding.equalsIgnoreCase("ISO-8859-1"))
					stringEncoding = "ISO8859_1";
				else
				if (stringEncoding.equalsIgnoreCase("UTF-8"))
					stringEncoding = "UTF8";

				try {
					new String(y, stringEncoding);
				} catch(UnsupportedEncodingException ue1){
					throw new DbsException(EX.DATABASE, 1014, "Unsupported Encoding " + ue.toString());
				}
			}

			// The map must exist before loadSchema, which fills it through createTable.
			tables = new SortMap();

			if (!create)
				loadSchema();
		} catch(DbsException e){
			// On any failure the file is closed and the field cleared, so a failed open leaves no
			// open file behind; non-DbsException errors are wrapped with code 1001.
			if (file != null) file.close();
			file = null;
			throw e;
		} catch(Exception e){
			if (file != null) file.close();
			file = null;
			throw new DbsException(EX.DATABASE, 1001, "Database file error: " + e.getMessage());
		}
	}

	public void close() {
		file.close();
		file = null;

		// The temporary database is closed together with the main one and dropped, so a later
		// getTempDatabase opens a fresh one.
		if (tempDatabase != null)
			tempDatabase.close();

		tempDatabase = null;
	}

	public synchronized void addSession(DbsSession session) {
		sessions++;
	}

	public synchronized void removeSession(DbsSession session) {
		sessions--;
	}

	public int countSessions() {
		return sessions;
	}

	/**
	 * Create a new table.
	 *
	 * @param meta the table meta data
	 * @param loading true to open an existing table while loading the schema
	 * @return new table
	 */
	public synchronized DbsTable createTable(DbsTableInfo meta, boolean loading) throws DbsException {
		if (tables.get(meta.name) != null)
			throw new DbsException(EX.DATABASE, 1002, "Table " + meta.name + " already exists.");

		DbsTable table = new DbsTable(file, this);

		// The table is registered before open or create runs; if either fails, it is removed from
		// the map and dropped again before the error is rethrown.
		tables.set(meta.name, table);

		try {
			if (loading) {
				table.open(meta, this);
			} else {
				table.create(meta, this);

				// Only new tables rewrite the schema; while loading, the schema text is being read
				// from the file and must not be rewritten.
				updateSchema();
			}
		} catch(DbsException te){
			tables.remove(meta.name);

			table.drop();

			throw te;
		}

		if (meta.name.startsWith("dbs_"))
			auth.checkAuth(meta.name);

		return table;
	}

	/**
	 * Drop a specified table.
	 *
	 * @param name the table name
	 */
	public synchronized void dropTable(String name) throws DbsException {
		DbsTable table = (DbsTable)tables.get(name);

		// dbs_get_ tables live in the temporary database and are not part of the stored schema, so
		// a missing one is ignored and dropping one skips updateSchema; invalidatePseudoTables
		// depends on both.
		boolean tempTab = name.startsWith("dbs_get_");

		if (table == null && tempTab) return;

		if (table == null)
			throw new DbsException(EX.DATABASE, 1003, "Table " + name + " not exists.");

		table.drop();

		tables.remove(name);

		if (tempTab) {
			return;
		}

		updateSchema();

		if (name.startsWith("dbs_"))
			auth.checkAuth(name);
	}

	public void replaceTable(DbsTable oldTable, DbsTable newTable) throws DbsException {
		// The new table takes its place in the map, then every constraint of every table is
		// repointed from the old table, and from each old index to the new index at the same
		// position, before the schema is stored.
		tables.remove(oldTable.meta.name);
		tables.set(newTable.meta.name, newTable);

		replaceTableOrIndex(oldTable, newTable, true);

		// The loop runs over the old table's index count, so the new table must have at least as
		// many indexes, in the same order.
		for (int i = 0; i < oldTable.indexes.size(); i++) {
			DbsIndex oldIndex = (DbsIndex)oldTable.indexes.elementAt(i);
			DbsIndex newIndex = (DbsIndex)newTable.indexes.elementAt(i);
			replaceTableOrIndex(oldIndex, newIndex, false);
		}

		updateSchema();
	}

	private void replaceTableOrIndex(Object oldTableOrIndex, Object newTableOrIndex, boolean isTable) {
		for (int i = 0; i < tables.size(); i++) {
			DbsTable table = (DbsTable)tables.value(i);
			for (int j = 0; j < table.constraints.size(); j++) {
				DbsConstraint con = (DbsConstraint)table.constraints.elementAt(j);
				con.replaceTableOrIndex(oldTableOrIndex, newTableOrIndex, isTable);
			}
		}
	}

	void updateSchema() throws DbsException {
		// The stored text is a leading " \r\n", then each table's getHrSchema text in map order,
		// then a blank line; loadSchema later splits it on ';'.
		StringBuffer schema = new StringBuffer();
		schema.append(" \r\n");
		for (int i = 0; i < tables.size(); i++) {
			((DbsTable)tables.value(i)).getHrSchema(schema);
		}
		schema.append("\r\n\r\n");
		file.updateSchema(schema.toString());

		// Any schema change makes the cached pseudo tables stale, so they are dropped here.
		invalidatePseudoTables();
	}

	private void loadSchema() throws DbsException {
		String schema = file.loadSchema();

		DbsSql dbsql = new DbsSql();

		try {
			int start = 0, separ;

			// Each ';'-terminated segment is one table definition; text after the last ';' is
			// ignored. Example: "A;B;" yields two tables, A and B.
			while ((separ = schema.indexOf(';', start)) != -1) {
				String ddlTable = schema.substring(start, separ);

				dbsql.t.setText(ddlTable);

				DbsTableInfo meta = dbsql.loadDDLTable();

				createTable(meta, true);

				start = separ+1;
			}
		} catch(DbsException e){
			// Any parse or open error is reported as a damaged schema (code 1004), wrapping the
			// original message.
			throw new DbsException(EX.DATABASE, 1004, "Wrong file format. Damaged schema block: " + e.getMessage());
		}

		// References are resolved only after every table is loaded, so a constraint may refer to a
		// table defined later in the schema.
		for (int i = 0; i < tables.size(); i++) {
			DbsTable table = (DbsTable)tables.value(i);

			for (int j = 0; j < table.constraints.size(); j++) {
				DbsConstraint con = (DbsConstraint)table.constraints.elementAt(j);
				con.setReference(this, table);
			}
		}
	}

	public synchronized String getUniqueConstraintName(String baseName) {
		String name = baseName;
		int i = 2;

		// The search ignores case and covers every table. Example: if "pk" and "pk_2" exist, the
		// result is "pk_3".
		while (findConstraint(name) != null)
			name = baseName + "_" + String.valueOf(i++);

		return name;
	}

	public synchronized DbsConstraint findConstraint(String name) {
		for (int i = 0; i < tables.size(); i++) {
			DbsTable table = (DbsTable)tables.value(i);

			for (int j = 0; j < table.constraints.size(); j++) {
				DbsConstraint con = (DbsConstraint)table.constraints.elementAt(j);

				if (con.name.equalsIgnoreCase(name))
					return con;
			}
		}

		return null;
	}

	public synchronized void commit(DbsSession session) throws DbsException {
		// Commit only flushes the file; rollback does nothing at this level.
		file.flush();
	}

	public synchronized void rollback(DbsSession session) throws DbsException {
	}

	public synchronized DbsDatabase getTempDatabase(DbsSession session) throws DbsException {
		if (tempDatabase != null)
			return tempDatabase;

		String basePath = dbPath;

		int i = 2;

		// The suffix is cut at the last '.' in the whole path. Example: "data.dbs" gives
		// "data.temp.dbs", or "data.temp.2.dbs", "data.temp.3.dbs" and so on if those already
		// exist.
		int separator = dbPath.lastIndexOf('.');
		if (separator != -1)
			basePath = basePath.substring(0, separator);

		String tempPath = basePath + ".temp.dbs";

		while (new File(tempPath).exists())
			tempPath = basePath + ".temp." + String.valueOf(i++) + ".dbs";

		// Kept only once it is open, so a failed open is tried again by the next call.
		DbsDatabase temp = new DbsDatabase();
		temp.open(tempPath, true, session.cleanTemp, 0);
		tempDatabase = temp;

		return tempDatabase;
	}

	public synchronized void setSchShareLock(DbsDMLStatement st) throws DbsException {
		// Schema share locks are held per statement; only another session's schema exclusive lock
		// blocks one. The loop re-checks after every wake-up, because notifyAll wakes all waiters.
		while (schExclLock != null && schExclLock != st.session)
			hangSession(st.session, schExclLock.sessionId);

		schShareLocks.addElement(st);
	}

	public synchronized void clrSchShareLock(DbsDMLStatement st) throws DbsException {
		schShareLocks.removeElement(st);

		unhangSessions();
	}

	public synchronized void setDbShareLock(DbsSession session) throws DbsException {
		// The database share lock waits for another session's schema exclusive lock and for any
		// database exclusive lock; each hang names the blocking session for deadlock detection.
		while (true) {
			if (schExclLock != null && schExclLock != session) {
				hangSession(session, schExclLock.sessionId);
				continue;
			}

			if (dbExclLock == null) {
				dbShareLocks.addElement(session);
				return;
			}

			hangSession(session, dbExclLock.sessionId);
		}
	}

	public synchronized void clrDbShareLock(DbsSession session) throws DbsException {
		dbShareLocks.removeElement(session);

		unhangSessions();
	}

	public synchronized void setDbExclLock(DbsSession session) throws DbsException {
		// Checks run in order: another session's schema exclusive lock, then any database
		// exclusive lock, then remaining share holders, where the first share holder is named as
		// the blocker.
		while (true) {
			if (schExclLock != null && schExclLock != session) {
				hangSession(session, schExclLock.sessionId);
				continue;
			}

			if (dbExclLock != null) {
				hangSession(session, dbExclLock.sessionId);
				continue;
			}

			if (dbShareLocks.size() <= 0) {
				dbExclLock = session;
				return;
			}

			hangSession(session, ((DbsSession)dbShareLocks.firstElement()).sessionId);
		}
	}

	public synchronized void clrDbExclLock(DbsSession session) throws DbsException {
		// Only the owning session can release; any other caller returns without waking anyone.
		if (dbExclLock != session) return;
		dbExclLock = null;

		unhangSessions();
	}

	public synchronized void setSchExclLock(DbsSession session) throws DbsException {
		// The schema exclusive lock needs everything else to be free: no schema or database
		// exclusive holder, no database share holder and no statement schema share lock.
		while (true) {
			if (schExclLock != null) {
				hangSession(session, schExclLock.sessionId);
				continue;
			}

			if (dbExclLock != null) {
				hangSession(session, dbExclLock.sessionId);
				continue;
			}

			if (dbShareLocks.size() > 0) {
				hangSession(session, ((DbsSession)dbShareLocks.firstElement()).sessionId);
				continue;
			}

			if (schShareLocks.size() <= 0) {
				schExclLock = session;
				return;
			}

			hangSession(session, ((DbsDMLStatement)schShareLocks.firstElement()).session.sessionId);
		}
	}

	public synchronized void clrSchExclLock(DbsSession session) throws DbsException {
		if (schExclLock != session) return;
		schExclLock = null;

		unhangSessions();
	}

	public synchronized void hangSession(DbsSession session, int blockingSessionId) throws DbsException {
		// Deadlock detection runs before the thread waits, using the session it is blocked on.
		// wait() releases this monitor, which every lock method holds.
		Dbs.dbms.detectDeadlock(session, blockingSessionId);

		try {
			wait();
		} catch (InterruptedException ie) {
			// hungOnSessionId is cleared on both exit paths; an interrupt becomes DbsException
			// code 1009.
			session.hungOnSessionId = 0;
			throw new DbsException(EX.DATABASE, 1009, "Transaction interrupted.");
		}

		session.hungOnSessionId = 0;
	}

	public synchronized void unhangSessions() {
		notifyAll();
	}

	/**
	 * Static, so the sequence table layout is built once and shared by every database instance.
	 */
	static DbsTableInfo seqti;

	private static synchronized DbsTableInfo getSeqTableInfo() {
		if (seqti == null) {
			seqti = new DbsTableInfo();
			seqti.name = "dbs_sequences";
			// name is the primary key, so each sequence has one row; currval and step are 8-byte
			// integers.
			seqti.columns.addElement(new DbsColumn.Meta("name", DbsType.VARCHAR, 2048));
			seqti.columns.addElement(new DbsColumn.Meta("currval", DbsType.INTEGER, 8));
			seqti.columns.addElement(new DbsColumn.Meta("step", DbsType.INTEGER, 8));
			
			DbsConstraint.Info pr = new DbsConstraint.Info();
			pr.type = DbsConstraint.TYPE_PRIMARY;
			pr.colNames.addElement("name");
			pr.colAscending.addElement(new Boolean(true));
			
			seqti.constraints.addElement(pr);			
		}

		return seqti;
	}

	/**
	 * Lookup objects cached by the first sequence call and reused by later calls; they are used
	 * only inside the synchronized sequence method.
	 */
	DbsTable seqTable;
	DbsLocalTI seqTI;
	DbsVariant seqParam;
	DbsVariant[] seqUParam;
	int[] seqUCols;

	public synchronized long sequence(int ddlCode, String seqName, long seqStart, long seqStep) throws DbsException {
		if (seqTable == null) {
			seqTable = (DbsTable)tables.get("dbs_sequences");

			if (seqTable == null)
				seqTable = createTable(getSeqTableInfo(), false);

			seqTI = new DbsLocalTI(seqTable);

			// getRow creates the iterator's row buffer, whose column types and slots are needed by
			// the parameters and comparison built below.
			seqTI.getRow();

            seqTI.rp = new DbsRowPointer(seqTable.primaryIndex);

            seqParam = new DbsVariant(seqTI.row.colValues[0].type);

            seqTI.exps = new ExpIndexComparison.Set();
            
            // lookup by equality on the sequence name column
            seqTI.exps.equalExps = new ExpIndexComparison[1];
            seqTI.exps.equalExps[0] = new ExpComparison(SqlConst.IDO_EQUAL, new ExpCommitParam(seqTI.row, 0), new ExpLiteral(seqParam));

            seqUParam = new DbsVariant[2];
            seqUParam[0] = new DbsVariant(seqTI.row.colValues[1].type);
            seqUParam[1] = new DbsVariant(seqTI.row.colValues[2].type);

            seqUCols = new int[2];
            // Updates write columns 1 (currval) and 2 (step), paired with seqUParam in this order.
            seqUCols[0] = 1;
            seqUCols[1] = 2;
		}

		// next() fills this buffer with the matched row, and the insert path writes the new values
		// into the same buffer.
		DbsRow row = seqTI.getRow();

		seqParam.setString(seqName);

		seqTI.reset();

		// Example: stored currval 5 and step 2. CURRVAL returns 5 and changes nothing; NEXTVAL
		// stores and returns 7, keeping step 2; SETVAL stores the given start and step and returns
		// the start.
		if (seqTI.next()) {
			// IDF_SEQ_CURRVAL: current value, IDF_SEQ_NEXTVAL: next value, IDF_SEQ_SETVAL: store the given
			// start and step
			if (ddlCode == SqlConst.IDF_SEQ_CURRVAL) {
				seqStart = row.colValues[1].getInteger();
			} else if (ddlCode == SqlConst.IDF_SEQ_NEXTVAL) {
				seqStep = row.colValues[2].getInteger();
				seqStart = row.colValues[1].getInteger()+seqStep;
			}

			// IDF_SEQ_SETVAL overwrites both currval and step with the given values.
			if (ddlCode == SqlConst.IDF_SEQ_NEXTVAL || ddlCode == SqlConst.IDF_SEQ_SETVAL) {
				seqUParam[0].setInteger(seqStart);
				seqUParam[1].setInteger(seqStep);
				seqTI.updateCurrent(seqUCols, seqUParam);
			}
		} else {
			// An unknown name is inserted with the given start and step for every ddlCode, and the
			// start is returned; sequenceNext on a new name therefore returns 1.
			row.colValues[0].setString(seqName);
			row.colValues[1].setInteger(seqStart);
			row.colValues[2].setInteger(seqStep);

			seqTI.insert(null);
		}

		return seqStart;
	}

	public long sequenceNext(String seqName) throws DbsException {
		return sequence(SqlConst.IDF_SEQ_NEXTVAL, seqName, 1, 1);
	}

	public synchronized void invalidatePseudoTables() throws DbsException { //of tempDatabase!
		if (tempDatabase == null) return;

		// dropTable ignores missing dbs_get_ tables, so all three can be dropped without checks.
		tempDatabase.dropTable("dbs_get_tables");
		tempDatabase.dropTable("dbs_get_columns");
		tempDatabase.dropTable("dbs_get_best_row_identifier");

		tempDatabase.updateSchema();
	}

	public synchronized DbsTable getPseudoTable(String tableName, DbsSession session) throws DbsException {
		// Names without the dbs_get_ prefix, and unrecognised dbs_get_ names, return null.
		if (!tableName.startsWith("dbs_get_")) return null;

		getTempDatabase(session);

		DbsTable table = (DbsTable)tempDatabase.tables.get(tableName);

		// A built table is reused until invalidatePseudoTables drops it; it reflects the tables as
		// they were when it was built.
		if (table != null) return table;

		if (tableName.equalsIgnoreCase("dbs_get_tables")) {
			table = tempDatabase.createTable(DbsSql.parseTable(

				"TABLE dbs_get_tables("+
				"TABLE_NAME varchar(1024),"+
				"TABLE_TYPE varchar(1024),"+
				"REMARKS varchar(1024),"+
				"PRIMARY KEY(TABLE_TYPE, TABLE_NAME)"+
				")"

			), false);

			// One row buffer is reused for every insert; REMARKS is never set.
			DbsRow row = new DbsRow(table.meta.columns);

			for (int i = 0; i < tables.size(); i++) {
				DbsTable tb = (DbsTable)tables.value(i);

				row.colValues[0].setString(tb.meta.name);
				row.colValues[1].setString("TABLE");
				table.insert0(row, false);
			}
		} else
		if (tableName.equalsIgnoreCase("dbs_get_columns")) {
			table = tempDatabase.createTable(DbsSql.parseTable(

				"TABLE dbs_get_columns("+
				"TABLE_NAME varchar(1024),"+
				"COLUMN_NAME varchar(1024),"+
				"DATA_TYPE integer,"+
				"TYPE_NAME varchar(128),"+
				"COLUMN_SIZE integer,"+
				"DECIMAL_DIGITS integer,"+
				"NUM_PREC_RADIX integer,"+
				"NULLABLE integer,"+
				"REMARKS varchar(1024),"+
				"CHAR_OCTET_LENGTH integer,"+
				"ORDINAL_POSITION integer,"+
				"IS_NULLABLE char(3),"+
				"PRIMARY KEY(TABLE_NAME, ORDINAL_POSITION)"+
				")"

				), false);

			DbsRow row = new DbsRow(table.meta.columns);

			for (int i = 0; i < tables.size(); i++) {
				DbsTable tb = (DbsTable)tables.value(i);

				row.colValues[0].setString(tb.meta.name);

				for (int j = 0; j < tb.meta.columns.length; j++) {
					DbsColumn.Meta cm = tb.meta.columns[j];

					// A column counts as nullable unless its C_NOT_NULL flag is set. Example: the
					// second column, declared NOT NULL, gets NULLABLE 0, IS_NULLABLE "NO" and
					// ORDINAL_POSITION 2.
					boolean nullable = (tb.meta.columns[j].constraints & DbsColumn.C_NOT_NULL) == 0;

					row.colValues[1].setString(cm.name);
					row.colValues[2].setInteger(cm.type.getJavaType());
					row.colValues[3].setString(cm.type.typeName());
					row.colValues[4].setInteger(cm.type.length);
					row.colValues[5].setInteger(cm.type.scale);
					// NUM_PREC_RADIX is always 10, and CHAR_OCTET_LENGTH repeats the type length;
					// REMARKS (index 8) is never set.
					row.colValues[6].setInteger(10);
					row.colValues[7].setInteger(nullable ? 1:0);
					row.colValues[9].setInteger(cm.type.length);
					row.colValues[10].setInteger(j+1);
					row.colValues[11].setString(nullable ? "YES":"NO");

					table.insert0(row, false);
				}
			}
		} else
		if (tableName.equalsIgnoreCase("dbs_get_best_row_identifier")) {
			table = tempDatabase.createTable(DbsSql.parseTable(

				"TABLE dbs_get_best_row_identifier("+
				"TABLE_NAME varchar(1024),"+
				"SCOPE smallint,"+
				"COLUMN_NAME varchar(1024),"+
				"DATA_TYPE integer,"+
				"TYPE_NAME varchar(128),"+
				"COLUMN_SIZE integer,"+
				"DECIMAL_DIGITS integer,"+
				"PSEUDO_COLUMN smallint,"+
				"PRIMARY KEY(TABLE_NAME, SCOPE, COLUMN_NAME)"+
				")"

			), false);

			DbsRow row = new DbsRow(table.meta.columns);

			for (int i = 0; i < tables.size(); i++) {
				DbsTable tb = (DbsTable)tables.value(i);

				// Rows come only from the columns returned by getIndentifierColIndex; SCOPE and
				// PSEUDO_COLUMN are always 1.
				int[] niq = tb.getIndentifierColIndex();

				row.colValues[0].setString(tb.meta.name);

				for (int j = 0; j < niq.length; j++) {
					DbsColumn.Meta cm = tb.meta.columns[niq[j]];

					row.colValues[1].setInteger(1);
					row.colValues[2].setString(cm.name);
					row.colValues[3].setInteger(cm.type.getJavaType());
					row.colValues[4].setString(cm.type.typeName());
					row.colValues[5].setInteger(cm.type.length);
					row.colValues[6].setInteger(cm.type.scale);
					row.colValues[7].setInteger(1);

					table.insert0(row, false);
				}
			}
		}

		return table;
	}

	public String getStringEncoding() {
		return stringEncoding;
	}

}
