/*
 * Combines two queries into one row stream. Each preparation phase is forwarded to the left side
 * and then the right. The union row takes its column names from the left namespace's asterisk
 * columns and its types from the left row. During iteration, next copies the current row of the
 * active side into the shared row, then tests where and, when distinct is on, an ExpDistinct built
 * over the union's own columns. reset clears fetchRight, rownum and the distinct state so that the
 * union can be read again.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.ExpDistinct;

import java.util.Vector;

public class DbsUnionQuery extends DbsQuery {
    //  Parsed info
    public DbsQuery left;
    public DbsQuery right;
    /**
     * Defaults to true, so duplicate rows are removed unless the flag is cleared.
     */
    public boolean distinct = true;

    //  Internal - iteration state
    ExpDistinct expDistinct;
    boolean fetchRight = false;

    /** INTERFACE */
    public DbsNamespace prepareNamespaces() throws DbsException {
        //  Binary union operations
        DbsNamespace ns1 = left.prepareNamespaces();
        DbsNamespace ns2 = right.prepareNamespaces();
        // Runs after both sides have prepared their namespaces, since it reads their asterisk
        // column lists.
        makeUnionRow(ns1, ns2);
        return DbsNamespace.create(null, this, false, null, null);
    }

    public void clearNamespaces() {
        left.clearNamespaces();
        right.clearNamespaces();
    }

    public void prepareSetRefs(DbsNamespaceVector ns) throws DbsException {
        left.prepareSetRefs(ns);
        right.prepareSetRefs(ns);
    }

    public void prepareAfterRefs() throws DbsException {
        left.prepareAfterRefs();
        right.prepareAfterRefs();
        setUnionRowTypes();
    }

    public void prepareQuery(DbsDMLStatement topStmt) throws DbsException {
        left.prepareQuery(topStmt);
        right.prepareQuery(topStmt);
        prepareDistinct(topStmt);
    }

    public void prepareWhere() throws DbsException {
        left.prepareWhere();
        right.prepareWhere();
    }

    /**
     * Takes the conditions on the union's own columns, such as the comparison an IN subquery adds,
     * so that next tests them on every union row.
     */
    public void consumeWhere(DbsExpressionVector expressions)
            throws DbsException {
        for (int i = 0; i < expressions.size(); i++) {
            if (expressions.elementAt(i).isQueryDependent(this)) {
                where.addElement(expressions.elementAt(i));
                expressions.removeElementAt(i);
                i--;
            }
        }
    }

    /** QUERY */
    protected void makeUnionRow(DbsNamespace ns1, DbsNamespace ns2)
            throws DbsException {
        Vector names = new Vector();
        // Both sides must expose the same number of columns; for example, three on the left and
        // two on the right throws error 1001. Only the count is compared, and the names come from
        // the left side alone.
        if (ns1.getAsteriskSize() != ns2.getAsteriskSize())
            throw new DbsException(EX.UNION_QUERY, 1001, "Different union resultsets.");
        for (int i = 0; i < ns1.getAsteriskSize(); i++) {
            names.addElement(ns1.getAsteriskInfo(i).name);
        }
        row = new DbsRow(names);
    }

    protected void setUnionRowTypes() throws DbsException {
        for (int i = 0; i < row.colCount(); i++) {
            // Types come only from the left row. copySrc later assigns right-side values into
            // these same variants.
            row.colValues[i] = new DbsVariant(left.row.colValues[i].type);
        }
    }

    private void prepareDistinct(DbsDMLStatement topStmt) throws DbsException {
        if (!distinct)
            return;
        // Distinct checks parameters over this union's own row, so it only works after copySrc has
        // filled the row.
        expDistinct = new ExpDistinct(DbsExpressionVector.createParameters(
                row, this));
        expDistinct.prepareDistinct(topStmt);
    }

    public void getAll(int groupId, Vector v) {
        left.getAll(groupId, v);
        right.getAll(groupId, v);
    }

    /** ITERATOR */
    public void reset() throws DbsException {
        left.reset();
        right.reset();
        fetchRight = false;
        if (expDistinct != null)
            expDistinct.resetDistinct();
        rownum = 0;
    }

    /**
     * The left side is drained before the right. Once fetchRight is set it stays set until reset,
     * so the left is never polled again. Rows rejected by where or distinct are skipped.
     */
    public boolean next() throws DbsException {
        // Incremented once per call, before any skipped rows, so rejected rows do not raise the
        // count.
        rownum++;
        while (true) {
            if (fetchRight == false && !left.next())
                fetchRight = true;
            if (fetchRight == true && !right.next())
                return false;
            copySrc();
            if (where.checkWhere() && (expDistinct == null || expDistinct.checkDistinct()))
                break;
        }
        return true;
    }

    public void outer() throws DbsException {
        row.setOuter();
    }

    public void copySrc() throws DbsException {
        for (int i = 0; i < row.colCount(); i++) {
            // fetchRight picks which side's current row is copied. That side's next has just
            // returned true.
            if (fetchRight == false)
                row.colValues[i].setValue(left.row.colValues[i]);
            else
                row.colValues[i].setValue(right.row.colValues[i]);
        }
    }
} //  DbsUnionQuery
