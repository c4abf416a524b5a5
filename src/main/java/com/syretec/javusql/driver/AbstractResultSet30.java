/*
 * Reads the rows of one DbsDMLStatement through the JDBC ResultSet calls. next advances the
 * statement's cursor and counts rows. Each column getter goes through value, which checks that the
 * result set is open and on a row, bounds-checks the 1-based index, takes the DbsVariant from
 * ds.resultRow, records its SQL NULL state for wasNull and then converts it. Label getters resolve
 * the label with findColumn and call the index getter. next must return true before any getter is
 * used, and once it returns false the result set stays past the end; after close, next, findColumn
 * and every value read throw.
 */
package com.syretec.javusql.driver;

import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.NotImplementedException;
import com.syretec.javusql.query.DbsDMLStatement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * Shared JDBC 3.0 result set logic over one select statement; the result set is forward-only and
 * read-only, so the update and positioning calls throw.
 */
public abstract class AbstractResultSet30
{
    /**
     * Public; next and close call into it, and value reads resultRow.colValues after each
     * successful next.
     */
    public DbsDMLStatement ds;
    /**
     * Returned by getStatement and not otherwise used here.
     */
    protected AbstractPreparedStatement30 preparedStatement;
    /**
     * Set by close and never cleared; checkClosed tests it.
     */
    private boolean closed;
    /**
     * Holds the result of the most recent successful value call; a getter that throws leaves the
     * previous answer in place.
     */
    private boolean wasNull;
    /**
     * 0 before the first row and after the end; otherwise the 1-based number of the current row,
     * for example 3 after three true calls of next. value uses 0 to reject reads.
     */
    private int rowNo;
    /**
     * Becomes true the first time ds.next reports no row and stays true, so ds.next is not called
     * again after the end.
     */
    private boolean afterLast;

    /**
     * closed starts false, and wasNull, rowNo and afterLast keep their defaults of false and 0,
     * which places the cursor before the first row.
     */
    public AbstractResultSet30 (DbsDMLStatement statement, AbstractPreparedStatement30 preparedStatement)
    {
        this.ds = statement;
        this.preparedStatement = preparedStatement;
        closed = false;
    }

    /**
     * Left to subclasses, which build the column description.
     */
    public abstract ResultSetMetaData getMetaData () throws SQLException;

    /**
     * Shared guard for reads, next and findColumn. getRow, wasNull and the fixed answers below do
     * not call it and still answer after close.
     */
    void checkClosed () throws SQLException
    {
        if (closed)
            throw new SQLException ("No operations allowed after result set closed");
    }
    /**
     * The value of a 1-based column of the current row; records whether it is SQL NULL for
     * wasNull.
     */
    DbsVariant value (int columnIndex) throws SQLException
    {
        // Checks run in this order, so a closed result set reports closure before a missing row or
        // a bad index.
        checkClosed ();
        // Covers both the state before the first next and the state after next returned false,
        // since both leave rowNo at 0.
        if (rowNo == 0)
            throw new SQLException ("No current row");
        // Valid indexes run from 1 to the column count: with three columns, 0 and 4 throw, while 3
        // reads colValues[2].
        if (columnIndex < 1 || columnIndex > ds.resultRow.colValues.length)
            throw new SQLException ("Column index out of bounds");
        DbsVariant value = ds.resultRow.colValues[columnIndex - 1];
        // wasNull is set here for every getter, including the primitive ones that return 0 for
        // NULL, so only wasNull tells a stored 0 from NULL.
        wasNull = value.isNull ();
        return value;
    }
    public boolean next () throws SQLException
    {
        checkClosed ();
        // The afterLast test comes first and short-circuits, so the statement is not advanced
        // again once it has reported its end.
        if (afterLast || !ds.next ())
        {
            afterLast = true;
            // Resetting rowNo makes the getters throw "No current row" and getRow answer 0 after
            // the last row.
            rowNo = 0;
            return false;
        }
        // Counts the rows served; the first true next sets rowNo to 1.
        rowNo++;
        return true;
    }
    /**
     * Closing twice is harmless; only the first call closes the statement.
     */
    public void close () throws SQLException
    {
        // If ds.close throws, closed stays false, so a later close tries the statement again.
        if (!closed)
            ds.close ();
        closed = true;
    }
    public boolean wasNull () throws SQLException
    {
        // Makes no closed or row check, so after close it returns the last recorded state.
        return wasNull;
    }
    public int findColumn (String columnLabel) throws SQLException
    {
        checkClosed ();
        // The row's own lookup returns a 0-based index, or -1 when no column has that label.
        int i = ds.resultRow.findColumn (columnLabel);
        if (i == -1)
            throw new SQLException ("Column not found: " + columnLabel);
        // Converts to JDBC's 1-based numbering: a lookup result of 0 gives column 1.
        return i + 1;
    }
    public String getString (int columnIndex) throws SQLException
    {
        // The conversion, including what a NULL yields, is DbsVariant.getString's.
        return value (columnIndex).getString ();
    }
    public boolean getBoolean (int columnIndex) throws SQLException
    {
        return value (columnIndex).getBoolean ();
    }
    public byte getByte (int columnIndex) throws SQLException
    {
        // Narrowed from the long by a Java cast, which keeps only the low bits: 300 becomes 44 as
        // a byte, and 70000 becomes 4464 as a short. NULL still gives 0.
        return (byte) getLong (columnIndex);
    }
    public short getShort (int columnIndex) throws SQLException
    {
        return (short) getLong (columnIndex);
    }
    public int getInt (int columnIndex) throws SQLException
    {
        return (int) getLong (columnIndex);
    }
    public long getLong (int columnIndex) throws SQLException
    {
        DbsVariant value = value (columnIndex);
        // SQL NULL is returned as 0, as JDBC expects of primitive getters; getInteger is only
        // called on non-null values.
        return value.isNull () ? 0 : value.getInteger ();
    }
    public float getFloat (int columnIndex) throws SQLException
    {
        DbsVariant value = value (columnIndex);
        // Follows the same NULL-as-zero rule as getLong, reading the value with getFloat here and
        // getDouble below.
        return value.isNull () ? 0 : value.getFloat ();
    }
    public double getDouble (int columnIndex) throws SQLException
    {
        DbsVariant value = value (columnIndex);
        return value.isNull () ? 0 : value.getDouble ();
    }
    public BigDecimal getBigDecimal (int columnIndex) throws SQLException
    {
        DbsVariant value = value (columnIndex);
        // NULL is returned as null rather than zero, since BigDecimal is an object.
        return value.isNull () ? null : value.getNumeric ();
    }
    public BigDecimal getBigDecimal (int columnIndex, int scale) throws SQLException
    {
        BigDecimal value = getBigDecimal (columnIndex);
        // Rounds half up at the given scale: 2.345 at scale 2 gives 2.35, and 2.344 gives 2.34. A
        // null value stays null.
        return value == null ? null : value.setScale (scale, RoundingMode.HALF_UP);
    }
    public byte[] getBytes (int columnIndex) throws SQLException
    {
        // Passes the DbsVariant's binary value through; getBinaryStream treats a null result as
        // NULL.
        return value (columnIndex).getBinary ();
    }
    /**
     * Dates and times are stored without a zone, counted from 0001-01-01; they are returned at
     * that wall-clock time in the default zone. Datetimes are instants.
     */
    private static long localMillis (long millis)
    {
        // Subtracting the constant rebases the engine's count onto the 1970-based milliseconds
        // that java.util.Date uses, read as UTC.
        millis -= DbsVariant.FIRST_MILLISECOND_OF_1970;
        // Subtracting the default zone's offset makes the result show the stored wall-clock time
        // locally: in a zone at UTC+2, a stored 10:00 becomes 08:00 UTC, which prints as 10:00.
        // The offset is looked up at the UTC-based value.
        return millis - TimeZone.getDefault ().getOffset (millis);
    }
    public Date getDate (int columnIndex) throws SQLException
    {
        DbsVariant value = value (columnIndex);
        // NULL gives null; otherwise the date value passes through localMillis.
        return value.isNull () ? null : new Date (localMillis (value.getDate ()));
    }
    public Time getTime (int columnIndex) throws SQLException
    {
        DbsVariant value = value (columnIndex);
        // The constant is added first so that localMillis's subtraction cancels it, leaving the
        // time value as milliseconds after 1970-01-01 midnight; a value of 3,600,000 yields a Time
        // showing 01:00 local.
        return value.isNull () ? null : new Time (localMillis (DbsVariant.FIRST_MILLISECOND_OF_1970 + value.getTime ()));
    }
    public Timestamp getTimestamp (int columnIndex) throws SQLException
    {
        DbsVariant value = value (columnIndex);
        // No zone shift is applied here, only the epoch rebase, so the Timestamp is the stored
        // instant, unlike getDate and getTime.
        return value.isNull () ? null : new Timestamp (value.getDateTime () - DbsVariant.FIRST_MILLISECOND_OF_1970);
    }
    public InputStream getAsciiStream (int columnIndex) throws SQLException
    {
        String value = getString (columnIndex);
        // String.getBytes without a charset encodes with the platform default charset.
        return value == null ? null : new ByteArrayInputStream (value.getBytes ());
    }
    public InputStream getUnicodeStream (int columnIndex) throws SQLException
    {
        // Unsupported; the label form below also throws, after resolving the label.
        throw new NotImplementedException ();
    }
    public InputStream getBinaryStream (int columnIndex) throws SQLException
    {
        byte[] value = getBytes (columnIndex);
        // NULL gives null; otherwise the result is a stream over the byte array from getBytes.
        return value == null ? null : new ByteArrayInputStream (value);
    }
    public Reader getCharacterStream (int columnIndex) throws SQLException
    {
        String value = getString (columnIndex);
        // The whole string is read through getString first and then wrapped in a reader.
        return value == null ? null : new StringReader (value);
    }
    /**
     * The Java class follows the column's JDBC type, as DbsType.getJavaType gives it.
     */
    public Object getObject (int columnIndex) throws SQLException
    {
        DbsVariant value = value (columnIndex);
        if (value.isNull ())
            return null;
        // Chooses the branch by value.type's JDBC code. Each branch re-reads the column through
        // its typed getter, which repeats the checks and sets wasNull again.
        switch (value.type.getJavaType ())
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                // TINYINT and SMALLINT are widened to Integer, and a value outside int range is
                // cut by the cast in getInt.
                return Integer.valueOf (getInt (columnIndex));
            case Types.BIGINT:
                return Long.valueOf (getLong (columnIndex));
            case Types.NUMERIC:
                return getBigDecimal (columnIndex);
            // FLOAT is returned as a Double, read with getDouble.
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf (getDouble (columnIndex));
            case Types.BOOLEAN:
                return Boolean.valueOf (getBoolean (columnIndex));
            case Types.VARBINARY:
                return getBytes (columnIndex);
            case Types.DATE:
                return getDate (columnIndex);
            case Types.TIME:
                return getTime (columnIndex);
            case Types.TIMESTAMP:
                return getTimestamp (columnIndex);
            // Any other code, such as VARCHAR, is returned in its string form.
            default:
                return getString (columnIndex);
        }
    }
    public Object getObject (int columnIndex, Map map) throws SQLException
    {
        // The type map is ignored, so custom mappings have no effect.
        return getObject (columnIndex);
    }
    /**
     * The calendar is ignored, as in the prepared statement's setters.
     */
    public Date getDate (int columnIndex, Calendar cal) throws SQLException
    {
        // A null calendar behaves the same, since the calendar is never read.
        return getDate (columnIndex);
    }
    public Time getTime (int columnIndex, Calendar cal) throws SQLException
    {
        return getTime (columnIndex);
    }
    public Timestamp getTimestamp (int columnIndex, Calendar cal) throws SQLException
    {
        return getTimestamp (columnIndex);
    }
    public String getString (String columnLabel) throws SQLException
    {
        // The label forms from here on call findColumn on every call, so a closed result set or an
        // unknown label throws before any value is read.
        return getString (findColumn (columnLabel));
    }
    public boolean getBoolean (String columnLabel) throws SQLException
    {
        return getBoolean (findColumn (columnLabel));
    }
    public byte getByte (String columnLabel) throws SQLException
    {
        return getByte (findColumn (columnLabel));
    }
    public short getShort (String columnLabel) throws SQLException
    {
        return getShort (findColumn (columnLabel));
    }
    public int getInt (String columnLabel) throws SQLException
    {
        return getInt (findColumn (columnLabel));
    }
    public long getLong (String columnLabel) throws SQLException
    {
        return getLong (findColumn (columnLabel));
    }
    public float getFloat (String columnLabel) throws SQLException
    {
        return getFloat (findColumn (columnLabel));
    }
    public double getDouble (String columnLabel) throws SQLException
    {
        return getDouble (findColumn (columnLabel));
    }
    public BigDecimal getBigDecimal (String columnLabel) throws SQLException
    {
        return getBigDecimal (findColumn (columnLabel));
    }
    public BigDecimal getBigDecimal (String columnLabel, int scale) throws SQLException
    {
        return getBigDecimal (findColumn (columnLabel), scale);
    }
    public byte[] getBytes (String columnLabel) throws SQLException
    {
        return getBytes (findColumn (columnLabel));
    }
    public Date getDate (String columnLabel) throws SQLException
    {
        return getDate (findColumn (columnLabel));
    }
    public Time getTime (String columnLabel) throws SQLException
    {
        return getTime (findColumn (columnLabel));
    }
    public Timestamp getTimestamp (String columnLabel) throws SQLException
    {
        return getTimestamp (findColumn (columnLabel));
    }
    public InputStream getAsciiStream (String columnLabel) throws SQLException
    {
        return getAsciiStream (findColumn (columnLabel));
    }
    public InputStream getUnicodeStream (String columnLabel) throws SQLException
    {
        // findColumn runs first, so an unknown label throws "Column not found" rather than
        // NotImplementedException.
        return getUnicodeStream (findColumn (columnLabel));
    }
    public InputStream getBinaryStream (String columnLabel) throws SQLException
    {
        return getBinaryStream (findColumn (columnLabel));
    }
    public Reader getCharacterStream (String columnLabel) throws SQLException
    {
        return getCharacterStream (findColumn (columnLabel));
    }
    public Object getObject (String columnLabel) throws SQLException
    {
        return getObject (findColumn (columnLabel));
    }
    public Object getObject (String columnLabel, Map map) throws SQLException
    {
        return getObject (findColumn (columnLabel), map);
    }
    public Date getDate (String columnLabel, Calendar cal) throws SQLException
    {
        return getDate (findColumn (columnLabel), cal);
    }
    public Time getTime (String columnLabel, Calendar cal) throws SQLException
    {
        return getTime (findColumn (columnLabel), cal);
    }
    public Timestamp getTimestamp (String columnLabel, Calendar cal) throws SQLException
    {
        return getTimestamp (findColumn (columnLabel), cal);
    }
    public Ref getRef (String columnLabel) throws SQLException
    {
        // The same order holds for these five: the label is resolved first, and then the index
        // form throws.
        return getRef (findColumn (columnLabel));
    }
    public Blob getBlob (String columnLabel) throws SQLException
    {
        return getBlob (findColumn (columnLabel));
    }
    public Clob getClob (String columnLabel) throws SQLException
    {
        return getClob (findColumn (columnLabel));
    }
    public Array getArray (String columnLabel) throws SQLException
    {
        return getArray (findColumn (columnLabel));
    }
    public URL getURL (String columnLabel) throws SQLException
    {
        return getURL (findColumn (columnLabel));
    }
    public Statement getStatement () throws SQLException
    {
        // Cast from the stored AbstractPreparedStatement30; a null preparedStatement gives null.
        return (Statement) preparedStatement;
    }
    public SQLWarning getWarnings () throws SQLException
    {
        // No warnings are kept, so this answers null and clearWarnings has nothing to clear.
        return null;
    }
    public void clearWarnings () throws SQLException
    {
    }
    public int getRow () throws SQLException
    {
        // Reads rowNo directly, so it answers 0 when no row is current.
        return rowNo;
    }
    public int getFetchDirection () throws SQLException
    {
        return ResultSet.FETCH_FORWARD;
    }
    /**
     * The hint is ignored; getFetchSize answers 1 whatever was set.
     */
    public void setFetchSize (int rows) throws SQLException
    {
    }
    public int getFetchSize () throws SQLException
    {
        return 1;
    }
    public int getType () throws SQLException
    {
        // Fixed at forward-only, read-only and FETCH_FORWARD, the only type, concurrency and
        // direction the metadata class reports.
        return ResultSet.TYPE_FORWARD_ONLY;
    }
    public int getConcurrency () throws SQLException
    {
        return ResultSet.CONCUR_READ_ONLY;
    }
    /**
     * Rows are never changed through the result set.
     */
    public boolean rowUpdated () throws SQLException
    {
        return false;
    }
    public boolean rowInserted () throws SQLException
    {
        return false;
    }
    public boolean rowDeleted () throws SQLException
    {
        return false;
    }
    /**
     * Lob, array, ref and URL values, cursor names, positioning and every update call are
     * unsupported.
     */
    public Ref getRef (int columnIndex) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public Blob getBlob (int columnIndex) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public Clob getClob (int columnIndex) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public Array getArray (int columnIndex) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public URL getURL (int columnIndex) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public String getCursorName () throws SQLException
    {
        throw new NotImplementedException ();
    }
    /**
     * Throws even for FETCH_FORWARD, the direction that getFetchDirection reports.
     */
    public void setFetchDirection (int direction) throws SQLException
    {
        throw new NotImplementedException ();
    }
    /**
     * The position queries throw instead of deriving an answer from rowNo and afterLast.
     */
    public boolean isBeforeFirst () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public boolean isAfterLast () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public boolean isFirst () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public boolean isLast () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void beforeFirst () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void afterLast () throws SQLException
    {
        throw new NotImplementedException ();
    }
    /**
     * Every move other than next throws, including first on a result set still before its first
     * row.
     */
    public boolean first () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public boolean last () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public boolean absolute (int row) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public boolean relative (int rows) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public boolean previous () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void insertRow () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateRow () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void deleteRow () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void refreshRow () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void cancelRowUpdates () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void moveToInsertRow () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void moveToCurrentRow () throws SQLException
    {
        throw new NotImplementedException ();
    }
    /**
     * The index update forms throw before any check of closed state or column bounds.
     */
    public void updateNull (int columnIndex) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBoolean (int columnIndex, boolean x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateByte (int columnIndex, byte x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateShort (int columnIndex, short x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateInt (int columnIndex, int x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateLong (int columnIndex, long x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateFloat (int columnIndex, float x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateDouble (int columnIndex, double x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBigDecimal (int columnIndex, BigDecimal x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateString (int columnIndex, String x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBytes (int columnIndex, byte[] x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateDate (int columnIndex, Date x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateTime (int columnIndex, Time x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateTimestamp (int columnIndex, Timestamp x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateAsciiStream (int columnIndex, InputStream x, int length) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBinaryStream (int columnIndex, InputStream x, int length) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateCharacterStream (int columnIndex, Reader x, int length) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateObject (int columnIndex, Object x, int scaleOrLength) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateObject (int columnIndex, Object x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateRef (int columnIndex, Ref x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBlob (int columnIndex, Blob x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateClob (int columnIndex, Clob x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateArray (int columnIndex, Array x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    /**
     * The label update forms throw without calling findColumn, so an unknown label is not reported
     * here.
     */
    public void updateNull (String columnLabel) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBoolean (String columnLabel, boolean x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateByte (String columnLabel, byte x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateShort (String columnLabel, short x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateInt (String columnLabel, int x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateLong (String columnLabel, long x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateFloat (String columnLabel, float x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateDouble (String columnLabel, double x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBigDecimal (String columnLabel, BigDecimal x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateString (String columnLabel, String x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBytes (String columnLabel, byte[] x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateDate (String columnLabel, Date x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateTime (String columnLabel, Time x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateTimestamp (String columnLabel, Timestamp x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateAsciiStream (String columnLabel, InputStream x, int length) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBinaryStream (String columnLabel, InputStream x, int length) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateCharacterStream (String columnLabel, Reader x, int length) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateObject (String columnLabel, Object x, int scaleOrLength) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateObject (String columnLabel, Object x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateRef (String columnLabel, Ref x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateBlob (String columnLabel, Blob x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateClob (String columnLabel, Clob x) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public void updateArray (String columnLabel, Array x) throws SQLException
    {
        throw new NotImplementedException ();
    }
}
