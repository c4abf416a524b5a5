/*
 * Completes the JDBC 4.0 ResultSet on top of AbstractResultSet30, which takes the statement and
 * the prepared statement it came from. Apart from getMetaData, every method declared here throws
 * SQLFeatureNotSupportedException. These include the national-character, RowId, SQLXML and typed
 * getObject readers, and the stream, Blob, Clob and NClob updaters in both index and label forms.
 * getMetaData returns a ResultSetMetaData40 built from the inherited statement field ds.
 */
package com.syretec.javusql.driver.jdbc40;

import com.syretec.javusql.driver.AbstractPreparedStatement30;
import com.syretec.javusql.driver.AbstractResultSet30;
import com.syretec.javusql.query.DbsDMLStatement;

import java.io.InputStream;
import java.io.Reader;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;

/**
 * JDBC 4.0 result set: shared 3.0 behaviour plus the methods added in 4.0 and later, each of which
 * throws SQLFeatureNotSupportedException.
 */
public class ResultSet40 extends AbstractResultSet30 implements ResultSet
{
    /**
     * Both arguments go to the base class, which is where rows are actually read.
     */
    public ResultSet40 (DbsDMLStatement statement, AbstractPreparedStatement30 preparedStatement)
    {
        super (statement, preparedStatement);
    }
    /**
     * Builds a new metadata object on each call from the statement field ds inherited from the
     * base, so nothing is cached here.
     */
    public ResultSetMetaData getMetaData () throws SQLException
    {
        return new ResultSetMetaData40 (ds);
    }
    /**
     * Holdability cannot be queried; the call throws instead of returning a ResultSet constant.
     */
    public int getHoldability () throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Throws rather than reporting a state, so callers cannot use it to tell whether the set is
     * closed.
     */
    public boolean isClosed () throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Throws rather than returning false for any interface.
     */
    public boolean isWrapperFor (Class iface) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Object unwrap (Class iface) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The index-keyed readers from here to the typed getObject all throw, whatever the column
     * index.
     */
    public RowId getRowId (int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public NClob getNClob (int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public SQLXML getSQLXML (int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The national-character string reader throws.
     */
    public String getNString (int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Reader getNCharacterStream (int columnIndex) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The typed getObject form throws for every requested class.
     */
    public Object getObject (int columnIndex, Class type) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The label-keyed forms of the same readers throw too, whatever the label.
     */
    public RowId getRowId (String columnLabel) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public NClob getNClob (String columnLabel) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public SQLXML getSQLXML (String columnLabel) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public String getNString (String columnLabel) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Reader getNCharacterStream (String columnLabel) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public Object getObject (String columnLabel, Class type) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * From here on, every update method throws, in both the index and label forms, whatever the
     * value, reader, stream or length passed in.
     */
    public void updateRowId (int columnIndex, RowId x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNString (int columnIndex, String x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNClob (int columnIndex, NClob x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * Both NClob overloads, with and without a length, throw.
     */
    public void updateNClob (int columnIndex, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNClob (int columnIndex, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateSQLXML (int columnIndex, SQLXML x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNCharacterStream (int columnIndex, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNCharacterStream (int columnIndex, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The stream updaters without a length and with a long length both throw.
     */
    public void updateAsciiStream (int columnIndex, InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateAsciiStream (int columnIndex, InputStream x, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateBinaryStream (int columnIndex, InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateBinaryStream (int columnIndex, InputStream x, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateCharacterStream (int columnIndex, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateCharacterStream (int columnIndex, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The Blob updaters taking an InputStream throw, with or without a length.
     */
    public void updateBlob (int columnIndex, InputStream stream) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateBlob (int columnIndex, InputStream stream, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The Clob updaters taking a Reader throw, with or without a length.
     */
    public void updateClob (int columnIndex, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateClob (int columnIndex, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The label-keyed updaters repeat the index-keyed ones and throw in the same way.
     */
    public void updateRowId (String columnLabel, RowId x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNString (String columnLabel, String x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNClob (String columnLabel, NClob x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNClob (String columnLabel, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNClob (String columnLabel, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateSQLXML (String columnLabel, SQLXML x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNCharacterStream (String columnLabel, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateNCharacterStream (String columnLabel, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The label-keyed ASCII stream updaters throw, as their index forms do.
     */
    public void updateAsciiStream (String columnLabel, InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateAsciiStream (String columnLabel, InputStream x, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateBinaryStream (String columnLabel, InputStream x) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateBinaryStream (String columnLabel, InputStream x, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateCharacterStream (String columnLabel, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateCharacterStream (String columnLabel, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The label-keyed Blob updaters throw in the same way.
     */
    public void updateBlob (String columnLabel, InputStream stream) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateBlob (String columnLabel, InputStream stream, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    public void updateClob (String columnLabel, Reader reader) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
    /**
     * The last overload behaves like the rest and throws.
     */
    public void updateClob (String columnLabel, Reader reader, long length) throws SQLException
    {
        throw new SQLFeatureNotSupportedException ();
    }
}
