/*
 * Adds the DatabaseMetaData methods from JDBC 4.0 and later on top of the 3.0 base class, which
 * the Connection40 is passed to. Every method declared here throws
 * SQLFeatureNotSupportedException, so a caller asking any of these questions gets an SQLException
 * subtype rather than a value.
 */
package com.syretec.javusql.driver.jdbc40;

import com.syretec.javusql.driver.AbstractDatabaseMetaData30;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * JDBC 4.0 metadata: shared 3.0 behaviour plus the methods added in 4.0 and later, each of which
 * throws SQLFeatureNotSupportedException.
 */
public class DatabaseMetaData40 extends AbstractDatabaseMetaData30 implements DatabaseMetaData
{
    /**
     * Typing the parameter as Connection40 ties this metadata object to the 4.0 connection class.
     */
    public DatabaseMetaData40 (Connection40 connection)
    {
        super (connection);
    }
    public RowIdLifetime getRowIdLifetime () throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The filtered, two-argument form of getSchemas throws, like the other additions here.
     */
    public ResultSet getSchemas (String catalog, String schemaPattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public boolean supportsStoredFunctionsUsingCallSyntax () throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public boolean autoCommitFailureClosesAllResultSets () throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public ResultSet getClientInfoProperties () throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public ResultSet getFunctions (String catalog, String schemaPattern, String functionNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public ResultSet getFunctionColumns (String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public ResultSet getPseudoColumns (String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Throws rather than returning a boolean, so callers probing for support must catch the
     * exception.
     */
    public boolean generatedKeyAlwaysReturned () throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Throws rather than returning false, so a caller testing for a wrapper must catch
     * SQLException.
     */
    public boolean isWrapperFor (Class iface) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Throws for every interface, including this class's own.
     */
    public Object unwrap (Class iface) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
}
