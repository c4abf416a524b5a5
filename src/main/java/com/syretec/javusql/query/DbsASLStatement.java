/*
 * Runs user and privilege commands (create, alter or drop user, grant, revoke) by committing the
 * local connection, handing this statement to the database's authorization object according to
 * type, and committing again. The public fields are the command's inputs, filled before execute
 * and read by the authorization methods that receive this object. execute sets session, mainDC and
 * ldc itself.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsAuth;
import com.syretec.javusql.dbms.DbsDataConnection;
import com.syretec.javusql.dbms.DbsLocalDC;
import com.syretec.javusql.dbms.DbsSession;

import java.util.Vector;

/**
 * Class <code>DbsASLStatement</code> represents the statement for
 * Authorization and Security language manipulations (create/drop/alter user,
 * grant, revoke).
 */
public class DbsASLStatement extends DbsStatement {
  public DbsAuth.Identifier userName;
  public DbsAuth.Identifier password;
  public String tableName;
  public Vector grantee;                      // grantees
  public boolean withGrantOption = false;
  public String sql;            // SQL statement
  public int priv = 0;
  public DbsSession session;

  public DbsDataConnection mainDC;
  public DbsLocalDC ldc;               // direct link to instance of DbsLocalDC

  /**
   * Any DbsException from the dispatch is held so the closing commit still runs, and it is
   * rethrown only after mainDC is cleared. A type outside the five handled does nothing but the
   * two commits.
   */
  public void execute(DbsSession session) throws DbsException {
    DbsException dbe = null;
    this.session = session;
    mainDC = session.getConnection(null);
    // The cast assumes the default connection is local; any other connection kind fails here with
    // a ClassCastException before the first commit.
    ldc = (DbsLocalDC) mainDC;
    ldc.commit();                     // to ensure commited state of database
    try {
      if (type == TYPE_CREATE_USER) {
        createUser();
      } else if (type == TYPE_ALTER_USER) {
        alterUser();
      } else if (type == TYPE_DROP_USER) {
        dropUser();
      } else if (type == TYPE_GRANT) {
        grant();
      } else if (type == TYPE_REVOKE) {
        revoke();
      }

    } catch (DbsException e) {
      dbe = e;
    }
    ldc.commit();           // to ensure commited state of database
    mainDC = null;
    if (dbe != null) {
      throw dbe;
    }
  }

  private void createUser() throws DbsException {
    ldc.database.auth.createUser(this);
  }

  private void alterUser() throws DbsException {
    ldc.database.auth.alterUser(this);
  }

  private void dropUser() throws DbsException {
    ldc.database.auth.dropUser(this);
  }

  private void revoke() throws DbsException {
    ldc.database.auth.revoke(this);
  }

  private void grant() throws DbsException {
    ldc.database.auth.grant(this);
  }

}
