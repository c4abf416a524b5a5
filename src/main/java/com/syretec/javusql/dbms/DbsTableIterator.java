/*
 * Abstract contract for walking one table's rows and changing them: stepping and reset, reading
 * the current row, insert, delete, update, default values and where-clause handling. Every
 * operation is left to subclasses; the only state held here is the type field.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.query.DbsTableQuery;

public abstract class DbsTableIterator {
    /**
     * Zero unless a subclass or caller sets another value.
     */
    public int type = 0;

    public abstract void insert(int cols[]) throws DbsException;
    public abstract boolean deleteCurrent() throws DbsException;
    public abstract long tryDeleteAll() throws DbsException;
    public abstract boolean updateCurrent(int cols[], DbsVariant newValues[]) throws DbsException;
    public abstract void consumeWhere(DbsTableQuery query, DbsExpressionVector where) throws DbsException;
    public abstract void reset() throws DbsException;
    public abstract boolean next() throws DbsException;
    public abstract DbsRow getRow() throws DbsException;
    public abstract void setRowDefaults() throws DbsException;
    public abstract boolean hasEqualTable(DbsTableIterator other);
    public abstract String[] getIndentifierCols() throws DbsException;
    public abstract void close();
}
