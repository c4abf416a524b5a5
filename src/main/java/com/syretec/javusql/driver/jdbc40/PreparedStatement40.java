/*
 * JDBC 4.x prepared statement that reuses AbstractPreparedStatement30 for its statement behaviour
 * and adds the methods the newer interface requires. Its result factory wraps query results as
 * ResultSet40 linked to this statement. Every other added member throws
 * SQLFeatureNotSupportedException. That covers closed and poolable state, wrapper access, stream,
 * LOB, national-character, RowId and SQLXML parameters, and close-on-completion.
 */
package com.syretec.javusql.driver.jdbc40;

import com.syretec.javusql.driver.AbstractConnection30;
import com.syretec.javusql.driver.AbstractPreparedStatement30;
import com.syretec.javusql.query.DbsDMLStatement;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;

public class PreparedStatement40  extends AbstractPreparedStatement30 implements PreparedStatement
{
    public PreparedStatement40 (AbstractConnection30 connection, String sql)     
    {
        super (connection, sql);
    }
    public ResultSet createResultSet (DbsDMLStatement statement, AbstractPreparedStatement30 preparedStatement)
    {
        // As in the jdbc30 version, the result set references this statement; Connection40 builds
        // its own result sets with null instead.
        return new ResultSet40 (statement, this);
    }
    public boolean isClosed() throws SQLException 
    {
        // The closed state is not reported: any call throws, open or closed.
        throw new SQLFeatureNotSupportedException ();
    }
    public boolean isPoolable() throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The poolable hint is not stored; both its getter and its setter throw.
     */
    public void setPoolable(boolean poolable) throws SQLException  
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Wrapper queries throw, so this statement cannot be unwrapped to its implementation class
     * through JDBC.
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
     * Only the JDBC 4.0 overloads, with no length or with a long length, are declared here; each
     * throws without reading the stream.
     */
    public void setAsciiStream(int parameterIndex, InputStream stream) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setAsciiStream(int parameterIndex, InputStream stream, long length) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setBinaryStream(int parameterIndex, InputStream stream) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setBinaryStream(int parameterIndex, InputStream stream, long length) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Both Blob-from-stream setters throw before touching the stream, so the caller still owns it
     * and must close it.
     */
    public void setBlob(int parameterIndex, InputStream stream) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setBlob(int parameterIndex, InputStream stream, long length) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Reader-based setters throw without reading, so the Reader's position is unchanged when the
     * exception reaches the caller.
     */
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setClob(int parameterIndex, Reader reader) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * National-character variants throw for every input, including null readers and zero lengths,
     * because the arguments are never examined.
     */
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setNClob(int parameterIndex, NClob clob) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setNString(int parameterIndex, String value) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * RowId and SQLXML parameters are rejected for any index; no parameter-index range check
     * happens first.
     */
    public void setRowId(int parameterIndex, RowId rowId) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException 
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * closeOnCompletion and isCloseOnCompletion, from JDBC 4.1, both throw, so callers cannot ask
     * for the statement to close along with its results.
     */
    public void closeOnCompletion() throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public boolean isCloseOnCompletion() throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
}
