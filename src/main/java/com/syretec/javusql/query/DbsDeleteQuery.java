/*
 * Deletes rows of the statement's first FROM table after checking delete privilege on it. Without
 * WHERE it tries a bulk delete and falls back to scanning. With a WHERE whose subqueries read the
 * same table, it turns itself into a query over that table's identifier columns and deletes each
 * matched row through a second query, target, on its own connection. Otherwise it deletes each row
 * the scan visits.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsAuth;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.ExpComparison;
import com.syretec.javusql.expressions.ExpLiteral;
import com.syretec.javusql.expressions.ExpParameter;
import com.syretec.javusql.sql.SqlConst;

public class DbsDeleteQuery extends DbsTopLevelQuery {

  DbsDeleteQuery target;     // query finding the deleted rows by their identifier columns

  public void executeDelete(DbsDMLStatement statement) throws DbsException {
    DbsTableQuery pn = (DbsTableQuery) from.elementAt(0);
    statement.mainDC = pn.connection;
    statement.mainDC.checkPrivileges(DbsAuth.PRIV_DELETE, pn.tbName);
    if (where.size() == 0) {
      prepareMain(statement);
      // tryDeleteAll returns -1 when it did not delete in bulk; every row is then visited, and
      // only successful deleteCurrent calls are counted.
      statement.rowsAffected = pn.ti.tryDeleteAll();
      if (statement.rowsAffected == -1) {
        statement.rowsAffected = 0;
        while (next()) {
          if (pn.ti.deleteCurrent()) {
            statement.rowsAffected++;
          }
        }
      }
    } else if (separateDest(pn, statement)) {
      DbsTableQuery pnDest = (DbsTableQuery) target.from.elementAt(0);
      // For each identifier tuple, target is reset and rerun with those values; a tuple that
      // matches no row is skipped.
      while (next()) {
        target.reset();
        if (target.next()) {
          if (pnDest.ti.deleteCurrent()) {
            ++statement.rowsAffected;
          }
        }
      }
    } else {
      prepareMain(statement);
      while (next()) {
        if (pn.ti.deleteCurrent()) {
          statement.rowsAffected++;
        }
      }
    }
  }

  boolean separateDest(DbsTableQuery pn, DbsDMLStatement statement) throws DbsException {
    DbsQueryVector qv = subQueries().getAllTables();
    int i;
    // Stops at the first subquery table equal to the deleted one; if there is none, no separate
    // target is needed.
    for (i = 0; i < qv.size() && !((DbsTableQuery) qv.elementAt(i)).ti.hasEqualTable(pn.ti); i++) {}
    if (i == qv.size()) {
      return false;
    }
    // create connection between selected table(s) and deleted table with row id.
    target = new DbsDeleteQuery();
    DbsTableQuery pnDest = new DbsTableQuery();
    pnDest.tbName = pn.tbName;
    pnDest.tbPrefix = pn.tbPrefix;
    pnDest.corName = pn.corName + "_c";
    statement.allTables.addElement(pnDest);
    pnDest.connectTable(statement.session, statement);
    target.from.addElement(pnDest);
    DbsExpressionVector pnSelect = new DbsExpressionVector();
    String[] colNames = pn.ti.getIndentifierCols();
    // Each identifier column is appended to this query's result and paired with the same column on
    // the copy; for example, identifiers id and ver give two result columns and two comparisons.
    for (int j = 0; j < colNames.length; j++) {
      result.addElement(new ExpParameter(pn.corName, colNames[j]));
      resultNames.addElement(null);
      pnSelect.addElement(new ExpParameter(pnDest.corName, colNames[j]));
    }
    orderBy.addElement(ExpLiteral.createIntegerOne());
    orderAscVector.addElement(new Boolean(true));

    // prepareMain must run before createParameters, because the parameters are built from the
    // result row it produces.
    prepareMain(statement);

    DbsExpressionVector pnWhere = DbsExpressionVector.createParameters(row, this);
    for (int j = 0; j < pnWhere.size(); j++) {
      ExpComparison cmp = new ExpComparison(SqlConst.IDO_EQUAL, pnSelect.elementAt(j), pnWhere.elementAt(j));
      target.where.addElement(cmp);
    }
    target.prepareMain(statement);
    return true;
  }

}
