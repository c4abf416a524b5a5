/*
 * jdbc30 result set: navigation and value access come from AbstractResultSet30, and this class
 * only supplies the metadata type.
 */
package com.syretec.javusql.driver.jdbc30;

import com.syretec.javusql.driver.AbstractPreparedStatement30;
import com.syretec.javusql.driver.AbstractResultSet30;
import com.syretec.javusql.query.DbsDMLStatement;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ResultSet30 extends AbstractResultSet30 implements ResultSet
{
    public ResultSet30 (DbsDMLStatement statement, AbstractPreparedStatement30 preparedStatement)
    {
        super (statement, preparedStatement);
    }
    public ResultSetMetaData getMetaData () throws SQLException
    {
        // Each call builds a new ResultSetMetaData30 over the inherited ds field; no instance is
        // cached.
        return new ResultSetMetaData30 (ds);
    }
}
