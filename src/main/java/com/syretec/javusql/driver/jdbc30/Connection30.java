/*
 * Builds the jdbc30 concrete objects on top of the shared connection logic in
 * AbstractConnection30. The two statement factories run the inherited checkClosed guard first; the
 * result set and metadata factories skip it.
 */
package com.syretec.javusql.driver.jdbc30;

import com.syretec.javusql.driver.AbstractConnection30;
import com.syretec.javusql.query.DbsDMLStatement;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Connection30 extends AbstractConnection30 implements Connection
{
    public Statement createStatement () throws SQLException 
    {
        checkClosed ();
        // A plain Statement is a PreparedStatement30 with null SQL, so one class serves both
        // interfaces.
        PreparedStatement30 statement = new PreparedStatement30 (this, null);
        return statement;
    }
    public PreparedStatement prepareStatement(String sql) throws SQLException 
    {
        checkClosed ();
        return new PreparedStatement30 (this, sql);
    }
    public ResultSet createResultSet (DbsDMLStatement statement)
    {
        return new ResultSet30 (statement, null);
    }
    public DatabaseMetaData createMetaData ()
    {
        return new DatabaseMetaData30 (this);
    }
}
