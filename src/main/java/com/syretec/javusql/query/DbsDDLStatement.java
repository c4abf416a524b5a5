/*
 * Executes table-level schema commands: create table, optionally filled from a query, drop table,
 * and four alter forms that add or drop a column or constraint. execute picks the connection from
 * the table name's prefix, requires all privileges, commits, and holds the database's DDL lock
 * while one private method runs; errors are held until the lock is released. Creating from a query
 * reuses the inherited query machinery (tlq, allTables, clrDbLock, close) to scan the source and
 * insert into the new table.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsAuth;
import com.syretec.javusql.dbms.DbsColumn;
import com.syretec.javusql.dbms.DbsConstraint;
import com.syretec.javusql.dbms.DbsLocalDC;
import com.syretec.javusql.dbms.DbsSession;
import com.syretec.javusql.dbms.DbsTable;
import com.syretec.javusql.dbms.DbsTableInfo;
import com.syretec.javusql.sql.QualifiedName;

public class DbsDDLStatement extends DbsDMLStatement {
  public QualifiedName tbName;
  public DbsTableInfo tbInfo;                  // complete specification of creating table
  public String colName;

  public DbsColumn.Meta ci;
  private DbsLocalDC ldc;
  public DbsConstraint.Info cri;
  public String body;

  public void execute(DbsSession session) throws DbsException {
    DbsException dbe = null;
    this.session = session;
    mainDC = session.getConnection(tbName.prefix);
    // No table name is passed, so the privilege check is not tied to one table.
    mainDC.checkPrivileges( DbsAuth.PRIV_ALL_PRIVILEGES, null);
    ldc = (DbsLocalDC) mainDC;
    ldc.commit();
    ldc.setDDLLock();            // one DDL at a time on a database
    try {
      if (type == TYPE_CREATE_TABLE) {
        creteTable();
      } else if (type == TYPE_DROP_TABLE) {
        dropTable();
      } else if (type == TYPE_AT_ADD_COLUMN) {
        alterTable();
      } else if (type == TYPE_AT_DROP_COLUMN) {
        alterTable();
      } else if (type == TYPE_AT_ADD_CONSTRAINT) {
        alterTable();
      } else if (type == TYPE_AT_DROP_CONSTRAINT) {
        alterTable();
      }
    } catch (DbsException e) {
      dbe = e;
    }
    ldc.clrDDLLock();
    mainDC = null;
    if (dbe != null) {
      throw dbe;
    }
  }

  /**
   * With tlq set, its tables are connected and the query is prepared first, so its result row
   * exists for deriving columns; without tlq an explicit tbInfo is required.
   */
  private void creteTable() throws DbsException {
    DbsException dbe = null;

    try {
      if (tlq != null) {
        prepareTables();
        tlq.prepareMain(this);
      }
      // Derived columns copy each result column's name and type in order, and the table gets one
      // constraint of the primary not-unique kind. For example, a query returning a and b gives a
      // two-column table a, b.
      if (tbInfo == null) {
        if (tlq == null) {
          throw new DbsException(EX.DDL_STATEMENT, 1001, "Incomplete table definition");
        }
        tbInfo = new DbsTableInfo();
        for (int i = 0; i < tlq.row.colCount(); i++) {
          DbsColumn.Meta ci = new DbsColumn.Meta();
          ci.name = tlq.row.colNames[i];
          ci.type = tlq.row.colValues[i].type;
          tbInfo.columns.addElement(ci);
        }
        DbsConstraint.Info cri = new DbsConstraint.Info();
        cri.type = DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE;
        tbInfo.constraints.addElement(cri);
      }
      tbInfo.name = tbName.name;
      ldc.createTable(tbInfo);

      // The count check matters when tbInfo was given explicitly, since a derived definition
      // always matches the query. Values are then copied by position, not by name.
      if (tlq != null) {
        if (tlq.row.colCount() != tbInfo.columns.size()) {
          throw new DbsException(EX.DDL_STATEMENT, 1005, "Wrong number of columns.");
        }
        // insert from select
        DbsTableQuery insertIntoTarget = new DbsTableQuery();
        insertIntoTarget.tbName = tbName.name;
        insertIntoTarget.tbPrefix = tbName.prefix;
        // Adding the target to allTables lets close() close its connection along with the source
        // tables.
        allTables.addElement(insertIntoTarget);
        insertIntoTarget.connectTable(session, this);
        insertIntoTarget.ti.setRowDefaults();

        tlq.reset();
        while (tlq.next()) {
          for (int i = 0; i < insertIntoTarget.row.colCount(); i++) {
            insertIntoTarget.row.colValues[i].setValue(tlq.row.colValues[i]);
          }
          insertIntoTarget.ti.insert(null);
          rowsAffected++;
        }
      }
    } catch (DbsException e) {
      dbe = e;
    }

    // Locks and connections are released only when a query was used.
    if (tlq != null) {
      clrDbLock();
      close();
    }
    if (dbe != null) {
      throw dbe;
    }
  }

  private void dropTable() throws DbsException {
    ldc.dropTable(tbName.name);
  }

  /**
   * Looks the table up by name in the local database only, because the prefix already chose the
   * connection. Column changes report a row count in rowsAffected; constraint changes leave it as
   * it was.
   */
  private void alterTable() throws DbsException {
    DbsTable tb = (DbsTable) ldc.database.tables.get(tbName.name);
    if (tb == null) {
      throw new DbsException(EX.SQLDDL, 1002, "Table " + tbName.name + " not exists.");
    }
    if (type == TYPE_AT_ADD_COLUMN) {
      rowsAffected = tb.alterAddColumn(ci);
    } else if (type == TYPE_AT_DROP_COLUMN) {
      rowsAffected = tb.alterDropColumn(colName);
    } else if (type == TYPE_AT_ADD_CONSTRAINT) {
      tb.addConstraint(cri, false, true);
    } else if (type == TYPE_AT_DROP_CONSTRAINT) {
      tb.dropConstraint(cri.name, true);
    }
  }

}
