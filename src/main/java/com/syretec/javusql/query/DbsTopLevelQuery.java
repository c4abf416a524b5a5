package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsColumn;
import com.syretec.javusql.dbms.DbsConstraint;
import com.syretec.javusql.dbms.DbsLocalTI;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.dbms.DbsTable;
import com.syretec.javusql.dbms.DbsTableInfo;
import com.syretec.javusql.expressions.DbsExpression;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.ExpDistinct;
import com.syretec.javusql.expressions.ExpParameter;
import com.syretec.javusql.expressions.FuncSysCols;

import java.util.Vector;

/**
 * A SELECT block: the select list, FROM, WHERE, GROUP BY, HAVING and ORDER BY, planned into a
 * chain of group, order and join queries, then iterated row by row.
 */
public class DbsTopLevelQuery extends DbsQuery {
    public boolean distinct = false;
    public DbsExpressionVector result = new DbsExpressionVector();
    public Vector resultNames = new Vector();
    public DbsQueryVector from;
    public DbsExpressionVector groupBy;
    public Vector groupAscVector;
    public DbsExpressionVector having;
    public DbsExpressionVector orderBy;
    public Vector orderAscVector;

    public DbsQueryVector subs;
    boolean subsValid;

    public ExpDistinct expDistinct;

    DbsNamespace fromNs;
    /** WHERE PREDICATES */
    public DbsExpressionVector staticWhere;
    public DbsExpressionVector rownumWhere;
    public DbsExpressionVector outerWhere;

    public DbsTopLevelQuery() {
        from = new DbsQueryVector();
        groupBy = new DbsExpressionVector();
        groupAscVector = new Vector();
        having = new DbsExpressionVector();
        orderBy = new DbsExpressionVector();
        orderAscVector = new Vector();
        subs = new DbsQueryVector();

        staticWhere = new DbsExpressionVector();
        rownumWhere = new DbsExpressionVector();
        outerWhere = new DbsExpressionVector();

        subsValid = false;
    }

    /** QUERY */
    public void getAll(int groupId, Vector v) {
        if (groupId == 3)
            v.addElement(this);
        if (groupId == 2 || groupId == 3) {
            subQueries().getAll(groupId, v);
            from.getAll(groupId, v);
        }
    }

    protected void replaceAll(DbsExpressionVector oldEx,
            DbsExpressionVector newEx) throws DbsException {
        result.replaceAll(oldEx, newEx);
        where.replaceAll(oldEx, newEx);
        groupBy.replaceAll(oldEx, newEx);
        having.replaceAll(oldEx, newEx);
        orderBy.replaceAll(oldEx, newEx);
    }

    /**
     * Subqueries are collected once and cached; any change to result, where, groupBy, having or
     * orderBy must be followed by invalidSubs(), or stale subqueries are prepared.
     */
    protected DbsQueryVector subQueries() {
        if (subsValid)
            return subs;
        subs.removeAllElements();
        result.getAllSubQueries(subs.v);
        where.getAllSubQueries(subs.v);
        groupBy.getAllSubQueries(subs.v);
        having.getAllSubQueries(subs.v);
        orderBy.getAllSubQueries(subs.v);
        subsValid = true;
        return subs;
    }

    protected void invalidSubs() {
        subsValid = false;
    }

    /** INTERFACE */

    /**
     * Interface called in forest of correlated subqueries:<br>
     * Prepare namespaces (expand asterisks, create correlation namespace);<br>
     * 
     * @return correlationNamespace
     */
    public DbsNamespace prepareNamespaces() throws DbsException {
        //  FROM (basket namespaces)
        fromNs = new DbsNamespace(null, this, false);
        for (int i = 0; i < from.size(); i++) {
            DbsNamespace basketNs = from.elementAt(i).prepareNamespaces();
            fromNs.crossJoin(basketNs);
        }
        //  Expand Asterisks
        expandAsterisks();
        //  Prepare Row
        Vector v = makeRow();
        //  Return Correlation Namespace
        DbsNamespace corNs = DbsNamespace.create(corName, this, false, v, null);
        //  Subqueries
        subQueries().prepareNamespaces();
        return corNs;
    }

    /**
     * Interface called in forest of correlated subqueries:<br>
     * Clear namespaces.
     */
    public void clearNamespaces() {
        fromNs = null;
        subQueries().clearNamespaces();
        from.clearNamespaces();
    }

    /**
     * Interface called in forest of namespaces:<br>
     * Resolve column names;
     */
    public void prepareSetRefs(DbsNamespaceVector ns) throws DbsException {
        //  Subqueries
        DbsNamespaceVector fromNs = new DbsNamespaceVector(ns);
        // This query's FROM namespace goes first so that it resolves names before enclosing
        // namespaces, which is what lets correlated references reach outward.
        fromNs.insertElementAt(this.fromNs, 0);
        subQueries().prepareSetRefs(fromNs);
        //  FROM (basket namespaces)
        from.prepareSetRefs(new DbsNamespaceVector(fromNs.ds));
        //  Prepare Select list, Where
        result.prepareSetRefs(fromNs);
        where.prepareSetRefs(fromNs);
        //  Prepare Order by, Group by, Having
        if (groupBy.size() > 0 || orderBy.size() > 0) {
            //      Prepare numbers in refs
            expandNumberRefs(groupBy);
            // Number references must be replaced before resolution; for example, ORDER BY 2
            // becomes the second select-list expression.
            expandNumberRefs(orderBy);
            //      Add select_list refs list
            fromNs.insertElementAt(DbsNamespace.create(null, this, false, resultNames, result), 1);
            groupBy.prepareSetRefs(fromNs);
            having.prepareSetRefs(fromNs);
            orderBy.prepareSetRefs(fromNs);
        }
    }

    /**
     * Called after references are resolved:<br>
     * Prepare all expressions and set up the row types.
     */
    public void prepareAfterRefs() throws DbsException {
        //  FROM (baskets)
        from.prepareAfterRefs();
        //  Select list
        result.prepareAfterRefs();
        //  Where
        where.prepareAfterRefs();
        //  Order by, Group by, Having
        groupBy.prepareAfterRefs();
        having.prepareAfterRefs();
        orderBy.prepareAfterRefs();
        //  Subqueries
        subQueries().prepareAfterRefs();
        //  Set up Row
        setRowTypes();
    }

    /**
     * Interface called in DbsQuery chain:<br>
     * Extract GROUP BY and ORDER BY queries;
     * Prepare DISTINCT;
     */
    public void prepareQuery(DbsDMLStatement topStmt) throws DbsException {
        //  GROUP BY, AGT
        extractGroupQuery();
        //  ORDER BY
        extractOrderQuery(topStmt);
        //  FROM queries
        from.prepareQuery(topStmt);
        subQueries().prepareQuery(topStmt);
        //  DISTINCT
        prepareDistinct(topStmt);
    }

    /**
     * Split WHERE into outer, rownum, subquery and static predicates;<br>
     * prepare the FROM joins.
     */
    public void prepareWhere() throws DbsException {
        DbsExpressionVector subWhere = new DbsExpressionVector();

        where.splitAnds();
        // Removing at i and stepping back with i-- keeps the scan from skipping the element that
        // slides into slot i. Predicates are tested in a fixed order, so one that is both outer
        // and rownum dependent goes to rownumWhere, which filters the rows as they are read.
        for (int i = 0; i < where.size(); i++) {
            //  Rownum condition
            if (where.elementAt(i).isRownumDependent()) {
                rownumWhere.addElement(where.elementAt(i));
                where.removeElementAt(i);
                i--;
                continue;
            }
            //  Outer condition
            if (where.elementAt(i).isQueryDependent(this)) {
                outerWhere.addElement(where.elementAt(i));
                where.removeElementAt(i);
                i--;
                continue;
            }
            //  Subquery condition
            if (where.elementAt(i).isSubQueryDependent()) {
                subWhere.addElement(where.elementAt(i));
                where.removeElementAt(i);
                i--;
                continue;
            }
        }
        //  Subqueries
        subQueries().prepareWhere();
        //  Prepare FROM
        prepareFromClause();
        //  Prepare where
        from.consumeWhere(where);
        from.prepareWhere();
        //
        staticWhere = where;
        where = subWhere;
    }

    /** PREPARE */
    //  For top level queries:
    //  where + order_by + group_by + select_list
    void prepareMain(DbsDMLStatement topStmt) throws DbsException {
        //  Prepare general
        prepareNamespaces();
        prepareSetRefs(new DbsNamespaceVector(topStmt));
        prepareAfterRefs();
        prepareQuery(topStmt);
        prepareWhere();
        clearNamespaces();
    }

    /**
     * Each asterisk is replaced in place by one parameter per namespace column, with a null name.
     * The trailing i-- offsets the loop's i++ so that scanning resumes at the first element after
     * the inserted columns.
     */
    private void expandAsterisks() throws DbsException {
        for (int i = 0; i < result.size(); i++) {
            DbsExpression ex = result.elementAt(i);
            if (!ex.isAsterisk())
                continue;
            result.removeElementAt(i);
            resultNames.removeElementAt(i);

            DbsNamespace expNs;
            String attr = ((ExpParameter) ex).prefix;
            if (attr != null) {
                expNs = fromNs.getCorrelationNs(attr);
                if (expNs == null)
                    throw new DbsException(EX.TOP_LEVEL_QUERY, 1001, "Wrong asterisk qualifier: " + attr + ".*");
            } else
                expNs = fromNs;

            for (int j = 0; j < expNs.getAsteriskSize(); j++) {
                DbsNamespace.ColumnInfo v = expNs.getAsteriskInfo(j);
                ExpParameter exParam = new ExpParameter(null, v.name, v.srcQuery, v.srcColumn);
                result.insertElementAt(exParam, i);
                resultNames.insertElementAt(null, i++);
            }
            i--;
        }
    }

    private void expandNumberRefs(DbsExpressionVector v) throws DbsException {
        for (int j = 0; j < v.size(); j++) {
            DbsExpression ex = v.elementAt(j);
            if (ex.isConstIntLiteral()) {
                int intVal = (int) ex.getValue().getInteger();
                // Column numbers are 1-based and must lie in 1..result.size(); anything else
                // throws.
                if (intVal < 1 || intVal > result.size())
                    throw new DbsException(EX.TOP_LEVEL_QUERY, 1002, "Wrong column number: " + String.valueOf(intVal));
                v.setElementAt(result.elementAt(intVal - 1), j); // base 1
            }
        }
    }

    /**
     * Appends _2, _3 and so on until the name is unused, then records it in names; for example,
     * with "a" and "a_2" already taken, the result is "a_3".
     */
    public static String uniqueName(Vector names, String mainName) {
        String newName = mainName;
        int j = 2;
        while (names.contains(newName)) {
            newName = mainName + "_" + String.valueOf(j++);
        }
        names.addElement(newName);
        return newName;
    }

    /**
     * Column names are taken from the AS alias, else the column name, else a temporary name, and
     * are made unique for the row. The returned vector keeps the unadjusted names, with null for
     * anonymous columns.
     */
    protected Vector makeRow() throws DbsException {
        Vector names = new Vector();
        Vector rNames = new Vector();
        Vector nn = new Vector();
        int i = 0;
        String resultName = "";
        String name = null;
        for (i = 0; i < result.size(); i++) {
            //  Get name
            if (resultNames.size() > i && resultNames.elementAt(i) != null) {
                //  1. AS
                name = (String) resultNames.elementAt(i);
                resultName = name;
            } else if (result.elementAt(i).isParameter()) {
                //  2. COLUMN
                name = ((ExpParameter) result.elementAt(i)).colName;
                resultName = result.elementAt(i).getTmpName();
            } else {
                //  3. ANONIM
                name = null;
                resultName = result.elementAt(i).getTmpName();
            }
            //  Set values
            rNames.addElement(name);
            nn.addElement(uniqueName(names, resultName));
        }
        row = new DbsRow(nn);
        return rNames;
    }

    /**
     * Requires makeRow to have run and the expression types to be resolved, so it is called after
     * prepareAfterRefs.
     */
    protected void setRowTypes() throws DbsException {
        for (int i = 0; i < row.colCount(); i++) {
            row.colValues[i] = new DbsVariant(result.elementAt(i).getType());
        }
    }

    /**
     * Builds an intermediate table whose columns are the select list followed by the ORDER BY
     * expressions not already in it, keyed in sort order, and makes that table this query's only
     * FROM source.
     */
    protected void extractOrderQuery(DbsDMLStatement topStmt)
            throws DbsException {
        //      Create base
        Vector colNames = new Vector();
        Vector usedNames = new Vector();
        //          General catalog relation
        DbsTableInfo ti = new DbsTableInfo();
        DbsConstraint.Info constraint = new DbsConstraint.Info();
        //  ORDER BY
        if (orderBy.size() == 0)
            return;
        //      Concat result + order_by
        DbsExpressionVector ex = new DbsExpressionVector();
        ex.xjoin(result);
        // sortIndex maps each ORDER BY item to its column in the combined list, so a key that
        // repeats a select item reuses that item's column.
        int[] sortIndex = ex.xjoin(orderBy);
        //      Copy expmetas & exp to relation meta
        for (int i = 0; i < ex.size(); i++) {
            //          Column
            DbsExpression convEx = ex.elementAt(i);
            DbsColumn.Meta cm = new DbsColumn.Meta();
            cm.name = uniqueName(usedNames, convEx.getTmpName());
            cm.type = convEx.getType();
            ti.columns.addElement(cm);
        }
        for (int i = 0; i < sortIndex.length; i++)
            colNames.addElement(((DbsColumn.Meta) ti.columns.elementAt(sortIndex[i])).name);
        constraint.type = DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE;
        constraint.colNames = colNames;
        constraint.colAscending = orderAscVector;
        ti.constraints.addElement(constraint);
        ti.name = topStmt.getMidTableName("order");
        //  Create order table
        DbsTable table = topStmt.getMidDb().createTable(ti, false);
        //  Create chain query
        DbsOrderQuery orderQ = new DbsOrderQuery();
        //  Create lti
        orderQ.lti = new DbsLocalTI(table);
        orderQ.row = orderQ.lti.getRow();
        //  Copy froms ("from" added to Order query from select query)
        orderQ.from = from;
        orderQ.result = ex;
        orderQ.where = where;
        moveRownum(where, orderQ);
        orderQ.setRowTypes();
        //  Prepare from & where
        from = new DbsQueryVector();
        from.addElement(orderQ);
        where = new DbsExpressionVector();
        //  Replace with Parameters
        replaceAll(ex, DbsExpressionVector.createParameters(orderQ.row, orderQ));
        orderQ.invalidSubs();
        invalidSubs();
    }

    /**
     * Level 1 means no nested aggregates: grouping is done by sorting on GROUP BY, and HAVING
     * becomes this query's WHERE. With nested aggregates the group query keeps GROUP BY and HAVING
     * itself.
     */
    private void extractGroupQuery() throws DbsException {
        //  prepare aggregate list
        DbsExpressionVector aggEx = result.getAllAggregates();
        if (groupBy.size() == 0 && aggEx.size() == 0)
            return;

        boolean level1Query = result.getLevel2Aggregates().size() == 0;

        aggEx.xjoin();
        //  simple aggregates
        if (level1Query) {
            DbsExpressionVector aggHaving = having.getAllAggregates();
            aggEx.xjoin(aggHaving);
        }

        //  prepare NonAgt query
        DbsExpressionVector groupRes = new DbsExpressionVector();
        DbsExpressionVector level2Res = new DbsExpressionVector();
        DbsGroupQuery groupQuery = new DbsGroupQuery();

        //  copy grouping
        if (level1Query) {
            groupRes.xjoin(groupBy);
            level2Res.addAll(groupRes);
            groupQuery.grouping = groupRes.size();
        }
        //  make NonAgt result
        groupQuery.aggregates = aggEx;
        // AggEx lock
        groupQuery.aggregates.replaceLock = true;
        DbsExpressionVector copyEx = aggEx.getAllAgtArgs();
        copyEx.xjoin();
        groupRes.addAll(aggEx);
        //  AggEx query
        groupQuery.result = groupRes;
        //  move from to agt query
        groupQuery.from = from;
        //  move where to agt query
        groupQuery.where = where;
        moveRownum(where, groupQuery);
        if (level1Query) {
            groupQuery.orderBy = groupBy;
            groupQuery.orderAscVector = groupAscVector;
        } else {
            groupQuery.groupBy = groupBy;
            groupQuery.groupAscVector = groupAscVector;
        }
        groupQuery.makeRow();
        groupQuery.setRowTypes();

        //  prepare from & where
        from = new DbsQueryVector();
        from.addElement(groupQuery);
        where = new DbsExpressionVector();
        if (level1Query) {
            // HAVING becomes the new WHERE and is emptied, so its subqueries are found once.
            where = having;
            having = new DbsExpressionVector();
        } else {
            groupQuery.having = having;
        }
        groupBy = new DbsExpressionVector();
        //  exchange Agt Fields to NonAgt Parameters
        DbsExpressionVector params = DbsExpressionVector.createParameters(groupQuery.row, groupQuery);
        replaceAll(groupQuery.result, params);
        //  grouped fields in subqueries too, but not aggregates, which a subquery may have of its own
        DbsExpressionVector groupFields = new DbsExpressionVector(groupQuery.result);
        groupFields.v.setSize(groupQuery.grouping);
        invalidSubs();
        replaceInSubQueries(groupFields, params);
        //  agt params move to select list
        level2Res.xjoin(copyEx);
        groupQuery.result = level2Res;
        //  agt functions check
        checkAgt(groupQuery.from);
        groupQuery.invalidSubs();
        invalidSubs();
    }

    /**
     * Correlated references in subqueries, and in theirs, are exchanged as in this query.
     */
    private void replaceInSubQueries(DbsExpressionVector oldEx, DbsExpressionVector newEx) throws DbsException {
        for (int i = 0; i < subQueries().size(); i++) {
            DbsTopLevelQuery sub = (DbsTopLevelQuery) subQueries().elementAt(i);
            sub.replaceAll(oldEx, newEx);
            sub.replaceInSubQueries(oldEx, newEx);
        }
    }

    /**
     * rownum in a WHERE that moves into an inner query counts that query's rows, taken before
     * sorting and grouping. Group 160 collects the pseudo columns.
     */
    private void moveRownum(DbsExpressionVector movedWhere, DbsQuery inner) {
        Vector v = new Vector();
        movedWhere.getAll(160, v);
        for (int i = 0; i < v.size(); i++) {
            FuncSysCols sysCol = (FuncSysCols) v.elementAt(i);
            if (sysCol.query == this)
                sysCol.query = inner;
        }
    }

    /**
     * Group EXP_PARAMETER collects field references. Any that still depends on the given FROM
     * queries is not grouped or aggregated, and an exception is thrown.

     */
    public void checkAgt(DbsQueryVector from) throws DbsException {
        //  agt functions check
        DbsQueryVector all = from.getAllQueries();
        DbsExpressionVector lastFields = new DbsExpressionVector();
        result.getAll(DbsExpression.EXP_PARAMETER, lastFields.v);
        where.getAll(DbsExpression.EXP_PARAMETER, lastFields.v);
        groupBy.getAll(DbsExpression.EXP_PARAMETER, lastFields.v);
        having.getAll(DbsExpression.EXP_PARAMETER, lastFields.v);
        orderBy.getAll(DbsExpression.EXP_PARAMETER, lastFields.v);
        for (int j = 0; j < lastFields.size(); j++) {
            if (lastFields.elementAt(j).isQueryDependentV(all))
                throw new DbsException(EX.TOP_LEVEL_QUERY, 1003, "Column " + lastFields.elementAt(j).getTmpName() + " must appear in the GROUP BY clause or " + "be used in an aggregate function.");
        }
    }

    private void prepareDistinct(DbsDMLStatement topStmt) throws DbsException {
        if (!distinct)
            return;
        expDistinct = new ExpDistinct(result);
        expDistinct.prepareDistinct(topStmt);
    }

    /** CHAIN PREPARE */
    void prepareFromClause() throws DbsException {
        if (from.size() == 0)
            return;
        //  join baskets
        Vector baskets = new Vector();
        Vector dependVector = new Vector();
        DbsQueryVector queries = new DbsQueryVector();
        //  prepare loop
        for (int i = 0; i < from.size(); i++) {
            JoinBasket basket = new JoinBasket();
            basket.fromQuery = from.elementAt(i);
            basket.allQueries = basket.fromQuery.getAllQueries();
            //  enumerate baskets
            basket.consumeWhere(where);
            baskets.addElement(basket);
        }
        while (true) {
            if (baskets.size() == 0)
                break;
            //          reset dependVector
            dependVector.removeAllElements();
            JoinBasket main = (JoinBasket) baskets.firstElement();
            JoinBasket dependentBasket;
            int basketLimit;
            while (true) {
                basketLimit = baskets.size();
                if (main.isDependent()) {
                    for (int j = 0; j < baskets.size(); j++) {
                        JoinBasket innerBasket = (JoinBasket) baskets.elementAt(j);
                        if (main == innerBasket)
                            continue;
                        if (!main.dependsOn(innerBasket))
                            continue;
                        // basketLimit counts the hops taken while following dependencies; running
                        // out means the dependencies form a cycle.
                        if (--basketLimit == 0)
                            throw new DbsException(EX.TOP_LEVEL_QUERY, 1004, "Outer join loop.");
                        main = innerBasket;
                        // Setting j to -1 restarts the scan for the new main basket on the next
                        // iteration.
                        j = -1;
                    } // continue loop with new MAIN item...
                } // if main_dependent
                //  MAIN not dependent: remove from Vector, add to sorted
                baskets.removeElement(main);
                dependVector.addElement(main);
                //  find next main basket (dependent on any basket of the chain)
                dependentBasket = null;
                int i;
                for (i = 0; i < baskets.size(); i++) {
                    JoinBasket b1 = (JoinBasket) baskets.elementAt(i);
                    for (int k = 0; k < dependVector.size() && dependentBasket == null; k++)
                        if (b1.dependsOn((JoinBasket) dependVector.elementAt(k)))
                            dependentBasket = b1;
                    if (dependentBasket != null)
                        break;
                }
                //  No other basket depends on the chain
                if (i == baskets.size()) {
                    DbsQuery q = ((JoinBasket) dependVector.firstElement()).fromQuery;
                    dependVector.removeElementAt(0);
                    for (i = 0; i < dependVector.size(); i++) {
                        JoinBasket basket = (JoinBasket) dependVector.elementAt(i);
                        DbsJoinQuery joinQuery;
                        q = joinQuery = new DbsJoinQuery(2, q, basket.fromQuery);
                        joinQuery.joinWhere = basket.joinWhere;
                    }
                    queries.addElement(q);
                    break;
                } else {
                    main = dependentBasket;
                } // while main_basket loop
            } // while exit Ring loop
        }
        //  All basket join to one cross-join
        DbsQuery masterQuery = queries.firstElement();
        queries.removeElementAt(0);
        for (int i = 0; i < queries.size(); i++) {
            masterQuery = new DbsJoinQuery(1, masterQuery, queries.elementAt(i));
        }
        //  Remove old, add new
        from.removeAllElements();
        from.addElement(masterQuery);
    }

    /** ITERATOR */
    public void consumeWhere(DbsExpressionVector inWhere) throws DbsException {
        DbsQueryVector all = getAllQueries();
        for (int i = 0; i < inWhere.size(); i++) {
            DbsExpression addWhere = inWhere.elementAt(i);
            if (addWhere.isQueryDependentV(all)) {
                where.addElement(addWhere);
                inWhere.removeElementAt(i);
                i--;
            }
        }
    }

    public void reset() throws DbsException {
        rownum = 0;
        from.reset();
        if (expDistinct != null)
            expDistinct.resetDistinct();
    }

    /**
     * staticWhere is tested only on the first call after reset. Without FROM, exactly one row is
     * produced. Rows failing the rownum or outer checks are skipped, but the rownum counter has
     * already advanced.
     */
    public boolean next() throws DbsException {
        while (true) {
            rownum++;
            if (rownum == 1 && staticWhere.checkWhere() == false)
                return false;

            //  Next step: from, where, distinct
            if (from.size() == 0) {
                if (rownum != 1)
                    return false;
            } else {
                while (true) {
                    if (from.next() == false)
                        return false;
                    if (where.checkWhere() == false)
                        continue;
                    if (checkDistinct() == false)
                        continue;
                    break;
                }
            }
            //  next: rownum

            if (rownumWhere.checkWhere() == false)
                continue;

            //  next: outer where, check

            //  copy to row
            copySrc();
            //  outer check
            if (outerWhere.checkWhere() == true)
                return true;
        }
    }

    public void outer() throws DbsException {
        row.setOuter();
    }

    protected void copySrc() throws DbsException {
        for (int i = 0; i < result.size(); i++) {
            row.colValues[i].setValue(result.elementAt(i).getValue());
        }
    }

    protected boolean checkDistinct() throws DbsException {
        if (expDistinct != null)
            return expDistinct.checkDistinct();
        return true;
    }

    /** INTERNAL CLASS */
    static class JoinBasket {
        DbsQuery fromQuery;
        DbsQueryVector allQueries;
        DbsExpressionVector joinWhere = new DbsExpressionVector();

        public JoinBasket() {}

        public void consumeWhere(DbsExpressionVector inWhere)
                throws DbsException {
            for (int j = 0; j < inWhere.size(); j++) {
                DbsExpression addWhere = inWhere.elementAt(j);
                if (addWhere.isOuterDependentV(allQueries)) {
                    joinWhere.addElement(addWhere);
                    inWhere.removeElementAt(j);
                    j--;
                }
            }
        }

        public boolean isDependent() {
            return joinWhere.size() > 0;
        }

        public boolean dependsOn(JoinBasket b) throws DbsException {
            for (int j = 0; j < joinWhere.size(); j++)
                if (joinWhere.elementAt(j).isQueryDependentV(b.allQueries))
                    return true;
            return false;
        }
    }
} //  DbsTopLevelQuery
