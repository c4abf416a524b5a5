/*
 * Runs an UPDATE by stepping through this query's rows and writing the computed values into the
 * updated table's current row, counting each write that succeeds. If a subquery reads the same
 * table, it instead opens a second cursor on that table and adds the table's identifier columns to
 * the result. For each result row, that cursor is then positioned by equality on those identifiers
 * before the write.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsAuth;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.ExpComparison;
import com.syretec.javusql.expressions.ExpLiteral;
import com.syretec.javusql.expressions.ExpParameter;
import com.syretec.javusql.sql.SqlConst;

import java.util.Vector;

public class DbsUpdateQuery extends DbsTopLevelQuery {
  /**
   * Names of the columns to set; executeUpdate resolves them, in this order, to indexes in
   * colToUpdate.
   */
  public Vector uNames = new Vector();

  DbsTopLevelQuery target;

  int[] colToUpdate;

  public DbsUpdateQuery() {
    super();
  }

  public void executeUpdate(DbsDMLStatement st) throws DbsException {
    DbsTableQuery dbsTableQuery = (DbsTableQuery)from.elementAt(0);
    st.mainDC = dbsTableQuery.connection;
    st.mainDC.checkPrivileges(DbsAuth.PRIV_UPDATE, dbsTableQuery.tbName);

    colToUpdate = new int[uNames.size()];
    for (int i = 0; i < uNames.size(); i++)
      colToUpdate[i] = dbsTableQuery.row.findColumn((String)uNames.elementAt(i));

    if (!separateDest(dbsTableQuery, st)) {
      prepareMain(st);
      while (next())
        if (dbsTableQuery.ti.updateCurrent(colToUpdate, row.colValues))
          st.rowsAffected++;
    }
    else {
      // In the separate-destination case, writes go through the copied table's cursor, not the one
      // being read.
      DbsTableQuery tq = (DbsTableQuery)target.from.elementAt(0);
      while (next()) {
        // Resetting before each next() makes the target's WHERE run again against the current
        // row's identifier values; only its first match is updated.
        target.reset();
        if (target.next())
          if (tq.ti.updateCurrent(colToUpdate, row.colValues))
            st.rowsAffected++;
      }
    }
  }

  boolean separateDest(DbsTableQuery dbsTableQuery, DbsDMLStatement st) throws DbsException {
    DbsQueryVector allTables = subQueries().getAllTables();
    int i;
    for (i = 0; i < allTables.size(); i++)
      if (((DbsTableQuery)allTables.elementAt(i)).ti.hasEqualTable(dbsTableQuery.ti))
        break;

    if (i == allTables.size())
      return false;

    target = new DbsTopLevelQuery();

    DbsTableQuery tq = new DbsTableQuery();
    tq.tbName = dbsTableQuery.tbName;
    tq.tbPrefix = dbsTableQuery.tbPrefix;
    // The suffix gives the copy its own correlation name, so its parameters stay apart from the
    // original table's.
    tq.corName = dbsTableQuery.corName + "_c";
    st.allTables.addElement(tq);
    tq.connectTable(st.session, st);
    target.from.addElement(tq);

    DbsExpressionVector ev = new DbsExpressionVector();

    String[] is = dbsTableQuery.ti.getIndentifierCols();
    // s is where the appended identifier columns start in result; with 3 result columns and 2
    // identifiers, they sit at 3 and 4.
    int s = result.size();
    for (int j = 0; j < is.length; j++) {
      result.addElement(new ExpParameter(dbsTableQuery.corName, is[j]));
      resultNames.addElement(null);
      ev.addElement(new ExpParameter(tq.corName, is[j]));
    }
    orderBy.addElement(ExpLiteral.createIntegerOne());
    orderAscVector.addElement(new Boolean(true));

    prepareMain(st);

    DbsExpressionVector target = DbsExpressionVector.createParameters(row, this);
    for (int j = 0; j < ev.size(); j++) {
      ExpComparison ec = new ExpComparison(SqlConst.IDO_EQUAL, ev.elementAt(j), target.elementAt(j + s));
      this.target.where.addElement(ec);
    }

    this.target.prepareMain(st);
    return true;
  }
}
