/*
 * Column metadata for the JDBC 4.x interface: the column descriptions come from
 * AbstractResultSetMetaData30 over the given DbsDMLStatement. The JDBC 4.0 Wrapper methods are
 * added only to throw SQLFeatureNotSupportedException.
 */
package com.syretec.javusql.driver.jdbc40;

import com.syretec.javusql.driver.AbstractResultSetMetaData30;
import com.syretec.javusql.query.DbsDMLStatement;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public class ResultSetMetaData40 extends AbstractResultSetMetaData30 implements ResultSetMetaData
{
    public ResultSetMetaData40  (DbsDMLStatement statement)
    {
        super (statement);
    }
    public boolean isWrapperFor(Class iface) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Object unwrap(Class iface) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
}
