/*
 * Connects a session to one local database opened through Dbs.dbms and serves table, transaction,
 * lock, sequence and privilege requests by passing them to that DbsDatabase. connect must run
 * before anything else, since it sets database and, when the database uses authentication, auth.
 * Privilege checks are skipped while auth stays null. The dbLockSet flag pairs setDbSchLocks with
 * clrDbLock, so the database-level lock is taken once per transaction and released by commit or
 * rollback. close rolls back before closing, so pending work is undone and the lock is dropped.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DatabaseURL;
import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.query.DbsDMLStatement;

public class DbsLocalDC extends DbsDataConnection {

  public DbsDatabase database;
  public boolean dbLockSet;

  public DbsAuth.Connection auth;

  DbsLocalDC() {
    type = 0;
    dbLockSet = false;
  }

  /**
   * Opens the database, then checks the user and password when the database needs authentication.
   * On every failure the database is closed before the exception leaves, so a failed connect keeps
   * nothing open.
   */
  void connect(DatabaseURL url) throws DbsException {
    session.cleanTemp = url.getCleanTemp();
    database = Dbs.dbms.openDatabase(url, session);
    boolean fm_d = url.getFileModeDelete();
    if (database.auth.hasAuth()) {
      DbsAuth.Identifier connIdent = new DbsAuth.Identifier(), phIdent = new DbsAuth.Identifier();
      connIdent.id = url.getUser();
      connIdent.hashId = url.getSUser();
      phIdent.id = url.getPassword("");
      phIdent.hashId = url.getSPassword();
      // A missing hashed user id is refused the same way as a wrong password, with error 1002.
      if (connIdent.getHashId() == null ||
          !database.auth.authUser(connIdent, phIdent)) {
        Dbs.dbms.closeDatabase(database, session);
        throw new DbsException(EX.DBS,
                               1002,
                               "User not authorized.");
      }
      auth = new DbsAuth.Connection(connIdent);
      // Asking for file deletion on close requires all privileges. If the check throws, the
      // database is closed and the same exception is rethrown.
      if (fm_d) {
        try {
          auth.checkPriv(null, session, database,
                         DbsAuth.PRIV_ALL_PRIVILEGES,
                         true);
        } catch (DbsException e) {
          Dbs.dbms.closeDatabase(database, session);
          throw e;
        }
      }
    }
    // When the database has no authentication, delete-on-close is set with no privilege check at
    // all.
    if (fm_d) database.file.setDeleteOnClose(true);
  }

  void close() throws DbsException {
    rollback();
    Dbs.dbms.closeDatabase(database, session);
  }

  public void createTable(DbsTableInfo info) throws DbsException {
    database.createTable(info, false);
  }

  public void dropTable(String tableName) throws DbsException {
    database.dropTable(tableName);
  }

  public void executeDDL(String ddl) throws DbsException {
  }

  /**
   * A name not found among the real tables falls back to a pseudo-table. That iterator gets no
   * session and no database, and no privilege check is made. The method returns null when neither
   * kind of table exists.
   */
  public DbsTableIterator getTableIterator(String tableName) throws DbsException {
    DbsTable table = (DbsTable) database.tables.get(tableName);
    if (table == null) {
      DbsTable pseudoTable = database.getPseudoTable(tableName, session);
      if (pseudoTable == null)
        return null;
      else
        return new DbsLocalTI(pseudoTable);
    } else {
      checkPrivileges(DbsAuth.PRIV_SELECT, tableName);
      return new DbsLocalTI(session, database, table);
    }
  }

  public void commit() throws DbsException {
    // The database lock is cleared after the commit, so the next statement takes it again through
    // setDbSchLocks.
    database.commit(session);
    clrDbLock();
  }

  public void autocommitDML() throws DbsException {
    database.file.flush();
  }

  public void rollback() throws DbsException {
    database.rollback(session);
    clrDbLock();
  }

  public void setAutocommit(boolean autocommit) throws DbsException {
  }

  public void setIsolationLevel(int il) throws DbsException {
  }

  /**
   * Only the first call in a transaction takes locks. Isolation level 2 takes a shared database
   * lock and level 8 an exclusive one. Any other level throws error 1003 before the flag is set.
   * The schema share lock is taken only when a statement is given, and only on that first call.
   */
  public void setDbSchLocks(DbsDMLStatement dmlStmt) throws DbsException {
    if (dbLockSet == false) {
      if (session.isolationLevel == 2) {
        database.setDbShareLock(session);
      } else if (session.isolationLevel == 8) {
        database.setDbExclLock(session);
      } else {
        throw new DbsException(EX.LOCAL_DC, 1003, "Wrong isolation level: " +
                               String.valueOf(session.isolationLevel));
      }
      if (dmlStmt != null) {
        database.setSchShareLock(dmlStmt);
      }
      dbLockSet = true;
    }
  }

  public void clrSchLock(DbsDMLStatement dmlStmt) throws DbsException {
    database.clrSchShareLock(dmlStmt);
  }

  /**
   * Releases the lock that matches the session's current isolation level, so the level must be the
   * same as when the lock was set. Any other level throws error 1004 and leaves dbLockSet true.
   */
  public void clrDbLock() throws DbsException {
    if (dbLockSet == true) {
      if (session.isolationLevel == 2) {
        database.clrDbShareLock(session);
      } else if (session.isolationLevel == 8) {
        database.clrDbExclLock(session);
      } else {
        throw new DbsException(EX.LOCAL_DC, 1004, "Wrong isolation level: " +
                               String.valueOf(session.isolationLevel));
      }
      dbLockSet = false;
    }
  }

  public void setDDLLock() throws DbsException {
    database.setSchExclLock(session);
  }

  public void clrDDLLock() throws DbsException {
    database.clrSchExclLock(session);
  }

  public long sequence(int operation, String seqName, long value,
                       long current) throws DbsException {
    return database.sequence(operation, seqName, value, current);
  }

  public void checkPrivileges(int privilege,
                              String tableName) throws DbsException {
    // With no auth object, because the database has no authentication, every privilege is allowed.
    if (auth != null)
      auth.checkPriv(tableName, session, database, privilege, false);
  }

}
