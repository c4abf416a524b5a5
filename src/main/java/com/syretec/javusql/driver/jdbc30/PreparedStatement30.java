/*
 * Concrete jdbc30 statement whose behaviour comes from AbstractPreparedStatement30; it only adds
 * the factory that wraps query results as ResultSet30.
 */
package com.syretec.javusql.driver.jdbc30;

import com.syretec.javusql.driver.AbstractConnection30;
import com.syretec.javusql.driver.AbstractPreparedStatement30;
import com.syretec.javusql.query.DbsDMLStatement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PreparedStatement30 extends AbstractPreparedStatement30 implements PreparedStatement
{
    public PreparedStatement30 (AbstractConnection30 connection, String sql)     
    {
        super (connection, sql);
    }
    public ResultSet createResultSet (DbsDMLStatement statement, AbstractPreparedStatement30 preparedStatement)
    {
        // The new ResultSet30 keeps a reference to this statement, unlike result sets built by
        // Connection30, which carry null.
        return new ResultSet30 (statement, this);
    }
}
