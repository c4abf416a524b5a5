/*
 * Provides the pseudo columns rownum, the dbs_* row pointers, dbs_allocsize and dbs_color, each
 * bound to a query of the enclosing namespace. prepareSetRef resolves the optional correlation
 * prefix and binds query, and for row-level columns also the local table iterator ti.
 * prepareCheckRef then fails if no query was bound. computeValue reads rownum from the query or
 * the current row's RowPtr fields from ti, returning pointers as 16-digit hex strings and the
 * other columns as numbers.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsLocalTI;
import com.syretec.javusql.dbms.DbsTableIterator;
import com.syretec.javusql.query.DbsNamespace;
import com.syretec.javusql.query.DbsQuery;
import com.syretec.javusql.query.DbsTableQuery;
import com.syretec.javusql.sql.SqlConst;

public class FuncSysCols extends ExpValueExpression implements SqlConst
{
    /**
     * Null until prepareSetRef binds it; it also decides equality and the IS_DEP_QUERY test.
     */
    public DbsQuery query;
    String   prefix;
    /**
     * Set only for columns other than rownum, whose evaluation reads the current row through it.
     */
    DbsLocalTI ti;

    final DbsQuery        query(){ return query; }

    public FuncSysCols(int id, String prefix)
    {
        super(DbsExpression.EXP_SYSCOLS, id);
        this.prefix = prefix;
    }

    public boolean isEqual(DbsExpression expr) throws DbsException
    {
        if (!super.isEqual(expr))
            return false;
        FuncSysCols c = (FuncSysCols)expr;
        // Two pseudo columns are equal only when bound to the same query, so unbound ones never
        // match, not even each other.
        return query == c.query && query != null;
    }

    public void computeValue() throws DbsException
    {
        if (id == IDF_ROWNUM)
        {
            value.setInteger(query().rownum);
        }
        else if (id >= IDF_DBS_PTR_FIRST && id <= IDF_DBS_PTR_LAST)
        {
            long    ptr = 0;
            if (id == IDF_DBS_ROWPTR)
                ptr = ti.getRowPtr().rowPtr;
            else if (id == IDF_DBS_PARENTPTR)
                ptr = ti.getRowPtr().parent;
            else if (id == IDF_DBS_PRIMARYPTR)
                ptr = ti.getRowPtr().primaryRowPtr;
            else if (id == IDF_DBS_LEFTPTR)
                ptr = ti.getRowPtr().left;
            else if (id == IDF_DBS_RIGHTPTR)
                ptr = ti.getRowPtr().right;
            // 16 hex digits, zero padded
            String  s = "0000000000000000" + Long.toHexString(ptr).toUpperCase();
            // Padding and then keeping the last 16 characters gives a fixed width, so 0x1A2B
            // becomes 0000000000001A2B.
            String h = s.substring(s.length() - 16);
            value.setString(h);
        }
        else if (id == IDF_DBS_ALLOCSIZE)
        {
            value.setInteger(ti.getRowPtr().allocSize);
        }
        else if (id == IDF_DBS_COLOR)
        {
            value.setInteger(ti.getRowPtr().color);
        }
        else
        {
            // Any other id yields null.
            value.setNull();
        }
    }

    public DbsType prepareType() throws DbsException { 
        // dbs_allocsize is integer, pointer columns use rowPtrType, and rownum and dbs_color fall
        // through to bigint.
        return (id == IDF_DBS_ALLOCSIZE) ? DbsType.integerType
            : (id >= IDF_DBS_PTR_FIRST && id <= IDF_DBS_PTR_LAST)
            ? rowPtrType
            : DbsType.bigintType;
    }

    public void prepareSetRef(DbsNamespace ns) throws DbsException
    {
        // Binding happens once, and a later call keeps the first query.
        if (query != null)
            return;
        if (prefix != null)
        {
            ns = ns.getCorrelationNs(prefix);
            // An unknown prefix returns with query still null, which prepareCheckRef reports as
            // error 1002.
            if (ns == null)
                return;
        }
        if (id == IDF_ROWNUM)
        {
            query = ns.getRownumQuery();
        }
        else
        {
            // Row-level columns need exactly one table; if the namespace does not resolve to one,
            // the column is ambiguous.
            ns = ns.getSingleTableNs();
            if (ns == null)
            { 
                 throw new DbsException(EX.SYS_COLS, 
                                        1001, 
                                        "Ambigous pseudo column: " 
                                        + (prefix == null ?  "" : (prefix + ".")) 
                                        + getTmpName());
            }
            query = ns.getRownumQuery();
            DbsTableIterator ti = ((DbsTableQuery)query()).ti;
            // The cast below is reached only for iterator type 0; any other type raises error
            // 1003.
            if (ti.type != 0)
            { 
                 throw new DbsException(EX.SYS_COLS, 
                                        1003, 
                                        "Not local pseudo column: " 
                                        + (prefix == null ?  "" : (prefix + ".")) 
                                        + getTmpName());
            }
            this.ti = (DbsLocalTI)ti;
        }
    }

    public void prepareCheckRef() throws DbsException
    {
        if (query == null)
            throw new DbsException(EX.SYS_COLS,
                                   1002,
                                   "Wrong pseudo column: " 
                                   + (prefix == null ? "" : (prefix + ".")) 
                                   + getTmpName());
    }

    public boolean is(int predicate, Object arg)
    {
        // Reports a rownum dependency only for the rownum column, and a query dependency when
        // bound to the given query; other predicates give false.
        return predicate == IS_DEP_ROWNUM
            ? id == IDF_ROWNUM
            : predicate == IS_DEP_QUERY
            ? query() == arg
            : false;
    }

    public String getTmpName()
    {
        return (id == IDF_ROWNUM)
            ? "rownum"
            : (id == IDF_DBS_ROWPTR)
            ? "dbs_rowptr"
            : (id == IDF_DBS_PARENTPTR)
            ? "dbs_parentptr"
            : (id == IDF_DBS_PRIMARYPTR)
            ? "dbs_primaryptr"
            : (id == IDF_DBS_LEFTPTR)
            ? "dbs_leftptr"
            : (id == IDF_DBS_RIGHTPTR)
            ? "dbs_rightptr"
            : (id == IDF_DBS_COLOR)
            ? "dbs_color"
            : (id == IDF_DBS_ALLOCSIZE)
            ? "dbs_allocsize"
            : null;
    }

    /**
     * Renders the pseudo column by its bare name, without the prefix.
     */
    public String getQueryString(DbsQuery query) throws DbsException { return getTmpName(); }

}
