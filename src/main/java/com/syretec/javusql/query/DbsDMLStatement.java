/*
 * Runs a data statement through its top-level query tlq. execute connects every table the query
 * uses, then either prepares a SELECT for row-by-row reading through next() or hands itself to the
 * delete, update or insert query. A SELECT keeps its table connections and temporary database open
 * until close(); other statements close them at the end of execute and are autocommitted by the
 * session.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsDataConnection;
import com.syretec.javusql.dbms.DbsDatabase;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.dbms.DbsSession;

/**
 * Class <strong><code>DbsDMLStatement</code></strong> represents the data manipulation statement
 * (INSERT, UPDATE, DELETE, SELECT).
 */
public class DbsDMLStatement extends DbsStatement {
  public DbsSession session;
  public DbsQueryVector allTables;
  public DbsTopLevelQuery tlq;
  public DbsRow resultRow;
  public DbsDataConnection mainDC;

  DbsDatabase midDb = null;
  int midTable = 1;
  public String sql;

  public DbsDMLStatement() {
    type = 0;
  }

  public void execute(DbsSession session) throws DbsException {
    DbsException dbe = null;
    this.session = session;
    // With no connections in the session, mainDC stays null; the delete path sets it from its
    // target table.
    if (session.connections.size() > 0) {
      mainDC = session.getConnection(null);
    } else {
      mainDC = null;
    }
    try {
      prepareTables();
      if (type  == TYPE_SELECT) {
        tlq.prepareMain(this);
        resultRow = tlq.row;
      } else if (type == TYPE_DELETE) {
        ((DbsDeleteQuery) tlq).executeDelete(this);
      } else if (type == TYPE_UPDATE) {
          ((DbsUpdateQuery) tlq).executeUpdate(this);
      } else if (type == TYPE_INSERT) {
        ((DbsInsertQuery) tlq).executeInsert(this);
      }
    } catch (DbsException e) {
      dbe = e;
    }
    // Autocommit runs even when the statement failed, and the held error is rethrown only after
    // locks are cleared.
    if (type != TYPE_SELECT) {
      session.autocommitDML();    // commit DML in autocommit mode
    }
    if (type != TYPE_SELECT || dbe != null) {
      close();
    }
    clrDbLock();
    if (dbe != null) {
      throw dbe;
    }
  }

  /**
   * Generates table name by suffixing index.
   * Used for generating middle tables in execution plan.
   */
  public String getMidTableName(String tbName) {
    // midTable starts at 1 and grows with each call, so for table T the names come out as T_1,
    // then T_2, and so on.
    return tbName + "_" + String.valueOf(midTable++);
  }

  /**
   * Returns database used for middle tables. Single per statement.
   */
  public DbsDatabase getMidDb() throws DbsException {
    // Created on first use as a temporary database and closed by close(), which sets it back to
    // null.
    if (midDb == null) {
      midDb = new DbsDatabase();
      midDb.open(null, true, session.cleanTemp, 0);
    }
    return midDb;
  }

  void prepareTables() throws DbsException {
    allTables = tlq.getAllTables();
    for (int i = 0; i < allTables.size(); i++) {
      ((DbsTableQuery) allTables.elementAt(i)).connectTable(session, this);
    }
  }

  /**
   * Release DbsLock for all tables in statement.
   */
  public void clrDbLock() throws DbsException {
    for (int i = 0; i < allTables.size(); i++) {
      ((DbsTableQuery) allTables.elementAt(i)).clearDbLock();
    }
  }

  /**
   * A second call finds allTables empty and midDb null, so nothing is closed twice.
   */
  public void close() throws DbsException {
    mainDC = null;
    if (allTables != null) {
      for (int i = 0; i < allTables.size(); i++) {
        ((DbsTableQuery) allTables.elementAt(i)).closeConnection(this);
      }
      allTables.removeAllElements();
    }
    if (midDb != null) {
      midDb.close();
      midDb = null;
    }
  }

  public void finalize() {
    try {
      close();
    } catch (DbsException e) {}
  }

  public boolean next() throws DbsException {
     return tlq.next();
  }

}
