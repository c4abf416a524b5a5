/*
 * Removes repeated combinations of argument values by keeping every combination seen so far in a
 * temporary table whose primary key spans all argument columns. prepareDistinct must run first,
 * because it builds that table and the row buffer the other methods use. checkDistinct copies the
 * current argument values into the buffer, reports false if an equal key is already stored, and
 * otherwise inserts it and reports true. resetDistinct empties the table so a new pass starts with
 * nothing seen.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.dbms.DbsColumn;
import com.syretec.javusql.dbms.DbsConstraint;
import com.syretec.javusql.dbms.DbsLocalTI;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.dbms.DbsTable;
import com.syretec.javusql.dbms.DbsTableInfo;
import com.syretec.javusql.query.DbsDMLStatement;
import com.syretec.javusql.query.DbsQuery;
import com.syretec.javusql.query.DbsTopLevelQuery;

import java.util.Vector;

public class ExpDistinct extends ExpVarArgExpression { 
    DbsRow         row;
    DbsLocalTI     lti;

    public ExpDistinct(DbsExpressionVector args) { 
        super(DbsExpression.EXP_DISTINCT, 0, args);
    }
    
    public void prepareDistinct(DbsDMLStatement statement) throws DbsException { 
        DbsTableInfo tTI = new DbsTableInfo();

        DbsConstraint.Info c = new DbsConstraint.Info();
        c.type = DbsConstraint.TYPE_PRIMARY;

        final Vector columnNames = new Vector();
       
        for (int i = 0; i < arg.size(); i++) { 
            DbsExpression e = (DbsExpression)arg.elementAt(i);
            String colName = DbsTopLevelQuery.uniqueName(columnNames, e.getTmpName());

            DbsColumn.Meta colMeta = new DbsColumn.Meta();
            colMeta.type = e.getType();
            colMeta.name = colName;
            colMeta.constraints = DbsColumn.C_NULL;
            tTI.columns.addElement(colMeta);

            c.colNames.addElement(colName);
            // Every argument becomes an ascending key column, so the key covers the whole value
            // tuple and only full duplicates match.
            c.colAscending.addElement(new Boolean(true));
        }            
        
        tTI.name = statement.getMidTableName("distinct");
        tTI.constraints.addElement(c);
        DbsTable table = statement.getMidDb().createTable(tTI, false);
        lti = new DbsLocalTI(table);
        row = lti.getRow();
    }

    /**
     * The expression yields no typed value of its own; only checkDistinct's answer is used.
     */
    public DbsType prepareType() throws DbsException {
        return null;
    }    
    public void computeValue() throws DbsException {}

    public void resetDistinct() throws DbsException { 
        lti.deleteAll();
    }

    protected void copySrc() throws DbsException {
        for (int i = 0; i < arg.size(); i++) { 
            // Buffer column i must line up with argument i, the order in which prepareDistinct
            // created the columns.
            row.colValues[i].setValue(((DbsExpression)arg.elementAt(i)).getValue());
        }
    }    
    public boolean checkDistinct() throws DbsException {
        copySrc();
        // A stored row with the same key means this tuple was already seen, so it is not inserted
        // again.
        if (lti.findRow()) { 
            return false;
        }
        lti.insert(null);
        return true;
    }    
    public String getQueryString(DbsQuery query) throws DbsException {
        // The expression has no SQL text form, so asking for one raises an error.
        throw new DbsException(0, 0, "Query processing error.");
    }
}
