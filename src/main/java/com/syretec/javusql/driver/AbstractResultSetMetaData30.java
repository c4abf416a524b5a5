/*
 * Answers JDBC result set metadata from the current result row of the statement held in ds. The
 * column count comes from the length of colValues, names come from colNames, and type, precision,
 * scale and display size come from each column value's DbsType. Most per-column methods go through
 * type(), which checks the 1-based index before any array is read, so a bad column raises
 * SQLException. Facts the row does not hold get fixed answers, and those methods accept any column
 * number without checking it.
 */
package com.syretec.javusql.driver;

import com.syretec.javusql.DbsType;
import com.syretec.javusql.query.DbsDMLStatement;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Shared JDBC 3.0 result set metadata, read from the statement's result row: names from colNames,
 * types from the column values' DbsType.
 */
public abstract class AbstractResultSetMetaData30
{
    /**
     * Read again on every call, so each answer reflects whatever result row the statement holds at
     * that moment.
     */
    protected DbsDMLStatement ds;

    public AbstractResultSetMetaData30 (DbsDMLStatement statement)
    {
        this.ds = statement;
    }

    /**
     * Takes a 1-based index and reads the 0-based slot: with 3 columns, 0 and 4 throw, while 3
     * reads colValues[2].
     */
    DbsType type (int column) throws SQLException
    {
        if (column < 1 || column > ds.resultRow.colValues.length)
            throw new SQLException ("Column index out of bounds");
        return ds.resultRow.colValues[column - 1].type;
    }
    public int getColumnCount () throws SQLException
    {
        // Checks no index; it assumes colNames has as many entries as colValues.
        return ds.resultRow.colValues.length;
    }
    public String getColumnLabel (int column) throws SQLException
    {
        return getColumnName (column);
    }
    public String getColumnName (int column) throws SQLException
    {
        // Called only for its bounds check, with the result discarded, so colNames is indexed only
        // after the index has been checked against colValues.
        type (column);
        return ds.resultRow.colNames[column - 1];
    }
    public int getColumnType (int column) throws SQLException
    {
        return type (column).getJavaType ();
    }
    public String getColumnTypeName (int column) throws SQLException
    {
        return type (column).typeName ();
    }
    public int getPrecision (int column) throws SQLException
    {
        return type (column).length;
    }
    public int getScale (int column) throws SQLException
    {
        return type (column).scale;
    }
    public int getColumnDisplaySize (int column) throws SQLException
    {
        return type (column).getDisplaySize ();
    }
    /**
     * The class that the result set's getObject returns for the column.
     */
    public String getColumnClassName (int column) throws SQLException
    {
        // Switches on the JDBC code from getJavaType, so TINYINT and SMALLINT both report Integer,
        // byte arrays use the JVM class name "[B", and any code not listed, including the
        // character types, falls back to String.
        switch (getColumnType (column))
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return "java.lang.Integer";
            case Types.BIGINT:
                return "java.lang.Long";
            case Types.NUMERIC:
                return "java.math.BigDecimal";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "java.lang.Double";
            case Types.BOOLEAN:
                return "java.lang.Boolean";
            case Types.VARBINARY:
                return "[B";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            default:
                return "java.lang.String";
        }
    }
    public boolean isCaseSensitive (int column) throws SQLException
    {
        // Bit test on the type field: a column counts as case sensitive if its type shares any bit
        // with CHAR_KIND.
        return (type (column).type & DbsType.CHAR_KIND) != 0;
    }
    public boolean isSigned (int column) throws SQLException
    {
        return (type (column).type & DbsType.NUMBER_KIND) != 0;
    }
    /**
     * The result row does not carry the column's constraints.
     */
    public int isNullable (int column) throws SQLException
    {
        // Calls type() only so that an out-of-range column still throws, even though the answer is
        // fixed.
        type (column);
        return ResultSetMetaData.columnNullableUnknown;
    }
    public boolean isAutoIncrement (int column) throws SQLException
    {
        // Like the fixed answers after it, this checks no column index, so any int gets the same
        // result.
        return false;
    }
    public boolean isSearchable (int column) throws SQLException
    {
        return true;
    }
    public boolean isCurrency (int column) throws SQLException
    {
        return false;
    }
    /**
     * Table, schema and catalog are not known for a result column.
     */
    public String getTableName (int column) throws SQLException
    {
        return "";
    }
    public String getSchemaName (int column) throws SQLException
    {
        return "";
    }
    public String getCatalogName (int column) throws SQLException
    {
        return "";
    }
    public boolean isReadOnly (int column) throws SQLException
    {
        // Kept consistent with isWritable and isDefinitelyWritable, which both report false.
        return true;
    }
    public boolean isWritable (int column) throws SQLException
    {
        return false;
    }
    public boolean isDefinitelyWritable (int column) throws SQLException
    {
        return false;
    }
}
