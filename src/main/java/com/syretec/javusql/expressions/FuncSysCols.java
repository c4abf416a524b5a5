package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.dbms.DbsLocalTI;
import com.syretec.javusql.dbms.DbsTableIterator;
import com.syretec.javusql.query.DbsNamespace;
import com.syretec.javusql.query.DbsQuery;
import com.syretec.javusql.query.DbsTableQuery;
import com.syretec.javusql.sql.SqlConst;

/**
 * Pseudo columns: rownum plus row-pointer columns read from a local table iterator.
 */
public class FuncSysCols extends ExpValueExpression implements SqlConst
{
    public DbsQuery query;
    String   prefix;
    DbsLocalTI ti;

    final DbsQuery        query(){ return query; }

    public FuncSysCols(int id, String prefix)
    {
        super(160, id);
        this.prefix = prefix;
    }

    public boolean isEqual(DbsExpression expr) throws DbsException
    {
        if (!super.isEqual(expr))
            return false;
        FuncSysCols c = (FuncSysCols)expr;
        // Two pseudo columns are equal only when bound to the same non-null query.
        return query == c.query && query != null;
    }

    public void computeValue() throws DbsException
    {
        if (id == 20010)
        {
            value.setInteger(query().rownum);
        }
        else if (id >= 20020 && id <= 20060)
        {
            long    ptr = 0;
            if (id == 20020)
                ptr = ti.getRowPtr().rowPtr;
            else if (id == 20050)
                ptr = ti.getRowPtr().parent;
            else if (id == 20060)
                ptr = ti.getRowPtr().primaryRowPtr;
            else if (id == 20030)
                ptr = ti.getRowPtr().left;
            else if (id == 20040)
                ptr = ti.getRowPtr().right;
            // 16 hex digits, zero padded
            String  s = "0000000000000000" + Long.toHexString(ptr).toUpperCase();
            String h = s.substring(s.length() - 16);
            value.setString(h);
        }
        else if (id == 20080)
        {
            value.setInteger(ti.getRowPtr().allocSize);
        }
        else if (id == 20070)
        {
            value.setInteger(ti.getRowPtr().color);
        }
        else
        {
            value.setNull();
        }
    }

    public DbsType prepareType() throws DbsException { 
        return (id == 20080) ? DbsType.integerType
            : (id >= 20020 && id <= 20060)
            ? rowPtrType
            : DbsType.bigintType;
    }

    public void prepareSetRef(DbsNamespace ns) throws DbsException
    {
        // Binding happens once; later calls keep the first query.
        if (query != null)
            return;
        if (prefix != null)
        {
            ns = ns.getCorrelationNs(prefix);
            // An unknown prefix leaves query null, so prepareCheckRef later reports the column as
            // wrong.
            if (ns == null)
                return;
        }
        if (id == 20010)
        {
            query = ns.getRownumQuery();
        }
        else
        {
            // Row-pointer columns need exactly one table in scope, else the name is ambiguous.
            ns = ns.getSingleTableNs();
            if (ns == null)
            { 
                 throw new DbsException(20500, 
                                        1001, 
                                        "Ambigous pseudo column: " 
                                        + (prefix == null ?  "" : (prefix + ".")) 
                                        + getTmpName());
            }
            query = ns.getRownumQuery();
            DbsTableIterator ti = ((DbsTableQuery)query()).ti;
            // Only type 0 iterators are local and can be cast to DbsLocalTI for their row
            // pointers.
            if (ti.type != 0)
            { 
                 throw new DbsException(20500, 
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
            throw new DbsException(20500,
                                   1002,
                                   "Wrong pseudo column: " 
                                   + (prefix == null ? "" : (prefix + ".")) 
                                   + getTmpName());
    }

    public boolean is(int predicate, Object arg)
    {
        // The first predicate asks whether this is rownum, the second whether it is bound to the
        // given query.
        return predicate == 536870925
            ? id == 20010
            : predicate == 536870926
            ? query() == arg
            : false;
    }

    public String getTmpName()
    {
        return (id == 20010)
            ? "rownum"
            : (id == 20020)
            ? "dbs_rowptr"
            : (id == 20050)
            ? "dbs_parentptr"
            : (id == 20060)
            ? "dbs_primaryptr"
            : (id == 20030)
            ? "dbs_leftptr"
            : (id == 20040)
            ? "dbs_rightptr"
            : (id == 20070)
            ? "dbs_color"
            : (id == 20080)
            ? "dbs_allocsize"
            : null;
    }

    public String getQueryString(DbsQuery query) throws DbsException { return getTmpName(); }

}
