/*
 * Connection for the JDBC 4.x interface that reuses AbstractConnection30 and builds the jdbc40
 * statement, result set and metadata classes. The two statement factories run checkClosed first;
 * the others do not. The JDBC 4.0 additions all throw: the LOB, array, struct and XML factories,
 * client info, validity checks and wrapper access. Callers that probe these features therefore get
 * an exception rather than a default value. Schema access is the exception to this: it is accepted
 * and answered as the existing comments describe.
 */
package com.syretec.javusql.driver.jdbc40;

import com.syretec.javusql.driver.AbstractConnection30;
import com.syretec.javusql.query.DbsDMLStatement;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

public class Connection40 extends AbstractConnection30 implements Connection
{
    public Statement createStatement () throws SQLException 
    {
        checkClosed ();
        // Returns the prepared class with null SQL, so Statement and PreparedStatement share one
        // implementation.
        return new PreparedStatement40 (this, null);
    }
    public PreparedStatement prepareStatement (String sql) throws SQLException 
    {
        checkClosed ();
        return new PreparedStatement40 (this, sql);
    }    
    public ResultSet createResultSet (DbsDMLStatement statement)
    {
        // Passes null as the owning statement, so result sets built at connection level are not
        // linked to any PreparedStatement40.
        return new ResultSet40 (statement, null);
    }
    public DatabaseMetaData createMetaData ()
    {
        // Each call builds a new DatabaseMetaData40 bound to this connection.
        return new DatabaseMetaData40 (this);
    }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Blob createBlob() throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Clob createClob() throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public NClob createNClob() throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }        
    public SQLXML createSQLXML() throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Properties getClientInfo() throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public String getClientInfo(String name) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public boolean isValid(int timeout) throws SQLException 
    {
        // The timeout argument is never read; the call throws whether or not the connection is
        // open.
        throw new SQLFeatureNotSupportedException ();
    }
    public void setClientInfo(Properties properties) throws SQLClientInfoException 
    {
        // SQLClientInfoException is thrown because Connection.setClientInfo declares only that
        // checked type, and SQLFeatureNotSupportedException does not extend it.
        throw new SQLClientInfoException ();
    }
    public void setClientInfo(String name, String value) throws SQLClientInfoException 
    {
        throw new SQLClientInfoException ();
    }
    /**
     * The raw Class parameter matches the erased signature of Wrapper.isWrapperFor, so this still
     * implements the interface method.
     */
    public boolean isWrapperFor(Class iface) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Object unwrap(Class iface) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The engine has no schemas: the schema is always null and setting one is ignored.
     */
    public void setSchema(String schema) throws SQLException
    {
        // The inherited closed-state check still runs before the value is discarded.
        checkClosed ();
    }
    public String getSchema() throws SQLException
    {
        checkClosed ();
        return null;
    }
    /**
     * Aborting and network timeouts, added in 4.1, throw SQLFeatureNotSupportedException.
     */
    public void abort(Executor executor) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public int getNetworkTimeout() throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
}
