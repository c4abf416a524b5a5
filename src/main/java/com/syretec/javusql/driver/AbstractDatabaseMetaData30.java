/*
 * Answers JDBC metadata questions for an AbstractConnection30 held from construction. The tables,
 * columns and best row identifier listings each build a LIKE or equality query against the
 * engine's dbs_get_ pseudo tables and run it through query. query checks that the connection is
 * open and binds each argument as a string, turning null into the match-all pattern "%".
 * getTableTypes goes through the connection's directQuery instead. Version answers come from
 * JavuSqlVersion and Driver.JDBC_VERSION, and the remaining methods return fixed values, grouped
 * as limits, supported and unsupported features, visibility, and listings that throw
 * NotImplementedException. The catalog and schema arguments are ignored by all three listing
 * queries.
 */
package com.syretec.javusql.driver;

import com.syretec.javusql.Driver;
import com.syretec.javusql.JavuSqlVersion;
import com.syretec.javusql.NotImplementedException;
import com.syretec.javusql.dbms.DbsLocalDC;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Shared JDBC 3.0 database metadata. Tables, columns and best row identifiers come from the
 * engine's dbs_get_ pseudo tables; capability questions answer what the engine does.
 */
public abstract class AbstractDatabaseMetaData30
{
    /**
     * The connection whose checkClosed, prepareStatement, directQuery, url and session this
     * metadata uses. It is set once by the constructor and shared with subclasses, and it is
     * dereferenced without a null check.
     */
    protected AbstractConnection30 connection;

    /**
     * Stores the connection without checking it; a closed connection is only detected later, by
     * query or getUserName.
     */
    public AbstractDatabaseMetaData30 (AbstractConnection30 connection)
    {
        this.connection = connection;
    }

    /**
     * Runs a pseudo table query; each argument fills one parameter, and a null pattern matches
     * all.
     */
    ResultSet query (String sql, String[] args) throws SQLException
    {
        // Runs first, so a closed connection is reported before any statement is prepared.
        connection.checkClosed ();
        PreparedStatement statement = connection.prepareStatement (sql);
        // Parameters are 1-based, so args[i] fills placeholder i + 1. The array length must equal
        // the number of ? marks in sql; for example, getColumns passes two values for its two LIKE
        // placeholders.
        for (int i = 0; i < args.length; i++)
            statement.setString (i + 1, args[i] == null ? "%" : args[i]);
        return statement.executeQuery ();
    }
    /**
     * Every table of the database is of type TABLE; types, when given, must name it.
     */
    public ResultSet getTables (String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
    {
        String sql = "SELECT * FROM dbs_get_tables WHERE TABLE_NAME LIKE ?";
        // One slot holds the name pattern, plus one slot per requested type. With types null only
        // the pattern slot exists and no type filter is added.
        String[] args = new String[1 + (types == null ? 0 : types.length)];
        args[0] = tableNamePattern;
        if (types != null)
        {
            // Adds one placeholder per type. For example, types {"TABLE", "VIEW"} gives " AND
            // TABLE_TYPE IN (?, ?)" with args {pattern, "TABLE", "VIEW"}.
            sql += " AND TABLE_TYPE IN (";
            for (int i = 0; i < types.length; i++)
            {
                sql += i == 0 ? "?" : ", ?";
                args[i + 1] = types[i];
            }
            // An empty types array still closes the list, producing IN (NULL), so the statement
            // parses and, under SQL null comparison, selects no row.
            sql += types.length == 0 ? "NULL)" : ")";
        }
        // Rows are sorted by type, then by name.
        return query (sql + " ORDER BY TABLE_TYPE, TABLE_NAME", args);
    }
    public ResultSet getColumns (String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
    {
        // Both patterns go through LIKE, so a null table or column pattern becomes "%" in query
        // and lists every table or column. Rows come table by table, in column position order.
        return query ("SELECT * FROM dbs_get_columns WHERE TABLE_NAME LIKE ? AND COLUMN_NAME LIKE ?"
            + " ORDER BY TABLE_NAME, ORDINAL_POSITION", new String[] {tableNamePattern, columnNamePattern});
    }
    public ResultSet getBestRowIdentifier (String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
    {
        // The table name is matched exactly rather than as a pattern, and scope and nullable do
        // not filter the rows.
        return query ("SELECT * FROM dbs_get_best_row_identifier WHERE TABLE_NAME = ?", new String[] {table});
    }
    public ResultSet getTableTypes () throws SQLException
    {
        // Bypasses query and its explicit checkClosed call. DISTINCT leaves one row per type found
        // in dbs_get_tables.
        return connection.directQuery ("SELECT DISTINCT TABLE_TYPE FROM dbs_get_tables");
    }
    public Connection getConnection () throws SQLException
    {
        // The field is typed as the abstract base, so it is cast to the JDBC interface; the cast
        // succeeds only when the connection object also implements Connection.
        return (Connection) connection;
    }
    public String getURL () throws SQLException
    {
        // Returns the connection's url field unchanged.
        return connection.url;
    }
    /**
     * Null when the database has no users.
     */
    public String getUserName () throws SQLException
    {
        connection.checkClosed ();
        // Asks the session for a connection with a null argument; the cast requires the result to
        // be a DbsLocalDC.
        DbsLocalDC dc = (DbsLocalDC) connection.session.getConnection (null);
        // auth.user is dereferenced without a check, so whenever auth is set, its user must be set
        // too.
        return dc.auth == null ? null : dc.auth.user.id;
    }
    public String getDatabaseProductName () throws SQLException
    {
        return JavuSqlVersion.productName;
    }
    public String getDatabaseProductVersion () throws SQLException
    {
        return JavuSqlVersion.productVersion;
    }
    public int getDatabaseMajorVersion () throws SQLException
    {
        return JavuSqlVersion.majorVersion;
    }
    public int getDatabaseMinorVersion () throws SQLException
    {
        return JavuSqlVersion.minorVersion;
    }
    public String getDriverName () throws SQLException
    {
        // Built from the product name, so renaming the product also renames the driver; a product
        // name "X" gives "X JDBC Driver".
        return JavuSqlVersion.productName + " JDBC Driver";
    }
    public String getDriverVersion () throws SQLException
    {
        return JavuSqlVersion.APP_VERSION;
    }
    public int getDriverMajorVersion ()
    {
        return JavuSqlVersion.majorVersion;
    }
    public int getDriverMinorVersion ()
    {
        return JavuSqlVersion.minorVersion;
    }
    public int getJDBCMajorVersion () throws SQLException
    {
        // Driver.JDBC_VERSION holds major and minor as tens and units: 30 splits into major 3 by
        // division and minor 0 by the remainder below, so minors from 0 to 9 fit.
        return Driver.JDBC_VERSION / 10;
    }
    public int getJDBCMinorVersion () throws SQLException
    {
        return Driver.JDBC_VERSION % 10;
    }
    /**
     * Double quotes enclose string literals, so identifiers cannot be quoted.
     */
    public String getIdentifierQuoteString () throws SQLException
    {
        // A single space is the JDBC answer for unsupported identifier quoting, which agrees with
        // the false answers for quoted identifier case handling further on.
        return " ";
    }
    public String getSQLKeywords () throws SQLException
    {
        // Comma-separated with no spaces, as JDBC expects for this and the function lists below;
        // callers split on the commas.
        return "AUTOINCREMENT,BLOCK,DATETIME,DISCONNECT,ROWNUM,SHUTDOWN";
    }
    public String getNumericFunctions () throws SQLException
    {
        return "ABS,ACOS,ASIN,ATAN,ATAN2,CEILING,COS,EXP,FLOOR,PI,POWER,ROUND,SIGN,SIN,SQRT,TAN";
    }
    public String getStringFunctions () throws SQLException
    {
        return "ASCII,LEFT,LENGTH,LTRIM,REPLACE,RIGHT,RTRIM,SUBSTRING";
    }
    public String getSystemFunctions () throws SQLException
    {
        // An empty string, rather than null, reports that no system functions are listed.
        return "";
    }
    public String getTimeDateFunctions () throws SQLException
    {
        return "HOUR,MINUTE,MONTH,NOW,SECOND,YEAR";
    }
    /**
     * The metadata patterns are matched by LIKE without an ESCAPE clause.
     */
    public String getSearchStringEscape () throws SQLException
    {
        // With no escape character, callers cannot match a literal "%" or "_" in a table or column
        // name through these patterns.
        return "";
    }
    public String getExtraNameCharacters () throws SQLException
    {
        return "";
    }
    public String getSchemaTerm () throws SQLException
    {
        // These terms are returned even though the schema, procedure and catalog questions below
        // answer false and their listings throw.
        return "schema";
    }
    public String getProcedureTerm () throws SQLException
    {
        return "procedure";
    }
    public String getCatalogTerm () throws SQLException
    {
        return "catalog";
    }
    public String getCatalogSeparator () throws SQLException
    {
        // Empty because no catalogs are supported; isCatalogAtStart answers false to match.
        return "";
    }
    public int getDefaultTransactionIsolation () throws SQLException
    {
        // Reported as the default; supportsTransactionIsolationLevel accepts this level, while
        // supportsTransactions answers false.
        return Connection.TRANSACTION_READ_COMMITTED;
    }
    public int getResultSetHoldability () throws SQLException
    {
        // The same constant that supportsResultSetHoldability accepts, so the two answers agree.
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }
    public int getSQLStateType () throws SQLException
    {
        // Declares SQLSTATE codes in the SQL standard form rather than the X/Open form.
        return DatabaseMetaData.sqlStateSQL;
    }
    /**
     * No limit is known for any of these; 0 says so.
     */
    public int getMaxBinaryLiteralLength () throws SQLException
    {
        return 0;
    }
    public int getMaxCatalogNameLength () throws SQLException
    {
        return 0;
    }
    public int getMaxCharLiteralLength () throws SQLException
    {
        return 0;
    }
    public int getMaxColumnNameLength () throws SQLException
    {
        return 0;
    }
    public int getMaxColumnsInGroupBy () throws SQLException
    {
        return 0;
    }
    public int getMaxColumnsInIndex () throws SQLException
    {
        return 0;
    }
    public int getMaxColumnsInOrderBy () throws SQLException
    {
        return 0;
    }
    public int getMaxColumnsInSelect () throws SQLException
    {
        return 0;
    }
    public int getMaxColumnsInTable () throws SQLException
    {
        return 0;
    }
    public int getMaxConnections () throws SQLException
    {
        return 0;
    }
    public int getMaxCursorNameLength () throws SQLException
    {
        return 0;
    }
    public int getMaxIndexLength () throws SQLException
    {
        return 0;
    }
    public int getMaxProcedureNameLength () throws SQLException
    {
        return 0;
    }
    public int getMaxRowSize () throws SQLException
    {
        return 0;
    }
    public int getMaxSchemaNameLength () throws SQLException
    {
        return 0;
    }
    public int getMaxStatementLength () throws SQLException
    {
        return 0;
    }
    public int getMaxStatements () throws SQLException
    {
        return 0;
    }
    public int getMaxTableNameLength () throws SQLException
    {
        return 0;
    }
    public int getMaxTablesInSelect () throws SQLException
    {
        return 0;
    }
    public int getMaxUserNameLength () throws SQLException
    {
        return 0;
    }
    /**
     * What the engine supports.
     */
    public boolean allTablesAreSelectable () throws SQLException
    {
        // Each answer in this group is a constant; none of them consults the engine or the
        // connection.
        return true;
    }
    public boolean nullPlusNonNullIsNull () throws SQLException
    {
        return true;
    }
    public boolean usesLocalFiles () throws SQLException
    {
        // Paired with usesLocalFilePerTable answering false, this reports local file storage that
        // is not split one file per table.
        return true;
    }
    public boolean storesLowerCaseIdentifiers () throws SQLException
    {
        // Among the questions about unquoted identifiers, only the lower-case answer is true; the
        // mixed-case and upper-case answers below are false.
        return true;
    }
    public boolean supportsAlterTableWithAddColumn () throws SQLException
    {
        return true;
    }
    public boolean supportsAlterTableWithDropColumn () throws SQLException
    {
        return true;
    }
    public boolean supportsColumnAliasing () throws SQLException
    {
        return true;
    }
    public boolean supportsTableCorrelationNames () throws SQLException
    {
        return true;
    }
    public boolean supportsExpressionsInOrderBy () throws SQLException
    {
        return true;
    }
    public boolean supportsOrderByUnrelated () throws SQLException
    {
        return true;
    }
    public boolean supportsGroupBy () throws SQLException
    {
        return true;
    }
    public boolean supportsGroupByUnrelated () throws SQLException
    {
        return true;
    }
    public boolean supportsGroupByBeyondSelect () throws SQLException
    {
        return true;
    }
    public boolean supportsLikeEscapeClause () throws SQLException
    {
        // This concerns ESCAPE in queries the user writes; the metadata calls above send their
        // patterns without an ESCAPE clause.
        return true;
    }
    public boolean supportsMultipleTransactions () throws SQLException
    {
        return true;
    }
    public boolean supportsNonNullableColumns () throws SQLException
    {
        return true;
    }
    public boolean supportsMinimumSQLGrammar () throws SQLException
    {
        return true;
    }
    /**
     * Outer joins and limited outer joins are claimed, while supportsFullOuterJoins answers false.
     */
    public boolean supportsOuterJoins () throws SQLException
    {
        return true;
    }
    public boolean supportsLimitedOuterJoins () throws SQLException
    {
        return true;
    }
    public boolean supportsSubqueriesInComparisons () throws SQLException
    {
        return true;
    }
    public boolean supportsSubqueriesInExists () throws SQLException
    {
        return true;
    }
    public boolean supportsSubqueriesInIns () throws SQLException
    {
        return true;
    }
    public boolean supportsSubqueriesInQuantifieds () throws SQLException
    {
        return true;
    }
    public boolean supportsCorrelatedSubqueries () throws SQLException
    {
        return true;
    }
    public boolean supportsUnion () throws SQLException
    {
        return true;
    }
    public boolean supportsUnionAll () throws SQLException
    {
        return true;
    }
    public boolean supportsBatchUpdates () throws SQLException
    {
        return true;
    }
    /**
     * These four answers agree with HOLD_CURSORS_OVER_COMMIT from getResultSetHoldability.
     */
    public boolean supportsOpenCursorsAcrossCommit () throws SQLException
    {
        return true;
    }
    public boolean supportsOpenCursorsAcrossRollback () throws SQLException
    {
        return true;
    }
    public boolean supportsOpenStatementsAcrossCommit () throws SQLException
    {
        return true;
    }
    public boolean supportsOpenStatementsAcrossRollback () throws SQLException
    {
        return true;
    }
    /**
     * What the engine does not support. Rollback does nothing and commit only flushes the file, so
     * there are no transactions.
     */
    public boolean allProceduresAreCallable () throws SQLException
    {
        return false;
    }
    public boolean isReadOnly () throws SQLException
    {
        return false;
    }
    public boolean nullsAreSortedHigh () throws SQLException
    {
        return false;
    }
    public boolean nullsAreSortedAtStart () throws SQLException
    {
        return false;
    }
    public boolean nullsAreSortedAtEnd () throws SQLException
    {
        // The one true answer in this group: nulls sort last in either direction, so
        // nullsAreSortedHigh, nullsAreSortedLow and nullsAreSortedAtStart all answer false.
        return true;
    }
    public boolean usesLocalFilePerTable () throws SQLException
    {
        return false;
    }
    public boolean supportsMixedCaseIdentifiers () throws SQLException
    {
        return false;
    }
    public boolean storesUpperCaseIdentifiers () throws SQLException
    {
        return false;
    }
    public boolean storesMixedCaseIdentifiers () throws SQLException
    {
        return false;
    }
    public boolean supportsMixedCaseQuotedIdentifiers () throws SQLException
    {
        // With no identifier quote string, every question about quoted identifiers answers false.
        return false;
    }
    public boolean storesUpperCaseQuotedIdentifiers () throws SQLException
    {
        return false;
    }
    public boolean storesLowerCaseQuotedIdentifiers () throws SQLException
    {
        return false;
    }
    public boolean storesMixedCaseQuotedIdentifiers () throws SQLException
    {
        return false;
    }
    public boolean supportsConvert () throws SQLException
    {
        return false;
    }
    public boolean supportsDifferentTableCorrelationNames () throws SQLException
    {
        return false;
    }
    public boolean supportsCoreSQLGrammar () throws SQLException
    {
        return false;
    }
    public boolean supportsExtendedSQLGrammar () throws SQLException
    {
        return false;
    }
    public boolean supportsANSI92EntryLevelSQL () throws SQLException
    {
        return false;
    }
    public boolean supportsANSI92IntermediateSQL () throws SQLException
    {
        return false;
    }
    public boolean supportsANSI92FullSQL () throws SQLException
    {
        return false;
    }
    public boolean supportsIntegrityEnhancementFacility () throws SQLException
    {
        return false;
    }
    /**
     * Only full outer joins are refused; the other outer join answers above are true.
     */
    public boolean supportsFullOuterJoins () throws SQLException
    {
        return false;
    }
    public boolean isCatalogAtStart () throws SQLException
    {
        return false;
    }
    public boolean supportsSchemasInDataManipulation () throws SQLException
    {
        return false;
    }
    public boolean supportsSchemasInProcedureCalls () throws SQLException
    {
        return false;
    }
    public boolean supportsSchemasInTableDefinitions () throws SQLException
    {
        return false;
    }
    public boolean supportsSchemasInIndexDefinitions () throws SQLException
    {
        return false;
    }
    public boolean supportsSchemasInPrivilegeDefinitions () throws SQLException
    {
        return false;
    }
    public boolean supportsCatalogsInDataManipulation () throws SQLException
    {
        return false;
    }
    public boolean supportsCatalogsInProcedureCalls () throws SQLException
    {
        return false;
    }
    public boolean supportsCatalogsInTableDefinitions () throws SQLException
    {
        return false;
    }
    public boolean supportsCatalogsInIndexDefinitions () throws SQLException
    {
        return false;
    }
    public boolean supportsCatalogsInPrivilegeDefinitions () throws SQLException
    {
        return false;
    }
    public boolean supportsPositionedDelete () throws SQLException
    {
        return false;
    }
    public boolean supportsPositionedUpdate () throws SQLException
    {
        return false;
    }
    public boolean supportsSelectForUpdate () throws SQLException
    {
        return false;
    }
    public boolean supportsStoredProcedures () throws SQLException
    {
        return false;
    }
    public boolean supportsMultipleResultSets () throws SQLException
    {
        return false;
    }
    public boolean supportsTransactions () throws SQLException
    {
        // Together with this false answer, the data definition and data manipulation transaction
        // questions that follow also answer false.
        return false;
    }
    public boolean supportsDataDefinitionAndDataManipulationTransactions () throws SQLException
    {
        return false;
    }
    public boolean supportsDataManipulationTransactionsOnly () throws SQLException
    {
        return false;
    }
    public boolean dataDefinitionCausesTransactionCommit () throws SQLException
    {
        return false;
    }
    public boolean dataDefinitionIgnoredInTransactions () throws SQLException
    {
        return false;
    }
    public boolean doesMaxRowSizeIncludeBlobs () throws SQLException
    {
        return false;
    }
    public boolean supportsSavepoints () throws SQLException
    {
        return false;
    }
    public boolean supportsNamedParameters () throws SQLException
    {
        return false;
    }
    public boolean supportsMultipleOpenResults () throws SQLException
    {
        return false;
    }
    /**
     * With this false, generated keys have to be read back by a query, as the example program does
     * with SELECT MAX(id) before its insert.
     */
    public boolean supportsGetGeneratedKeys () throws SQLException
    {
        return false;
    }
    public boolean locatorsUpdateCopy () throws SQLException
    {
        return false;
    }
    public boolean supportsStatementPooling () throws SQLException
    {
        return false;
    }
    public boolean nullsAreSortedLow () throws SQLException
    {
        return false;
    }
    /**
     * Every conversion pair is refused, matching the no-argument supportsConvert.
     */
    public boolean supportsConvert (int fromType, int toType) throws SQLException
    {
        return false;
    }
    public boolean supportsTransactionIsolationLevel (int level) throws SQLException
    {
        // Two levels are accepted; TRANSACTION_NONE, READ_UNCOMMITTED and REPEATABLE_READ answer
        // false.
        return level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_SERIALIZABLE;
    }
    public boolean supportsResultSetType (int type) throws SQLException
    {
        // Only TYPE_FORWARD_ONLY is accepted; scroll-insensitive and scroll-sensitive types answer
        // false.
        return type == ResultSet.TYPE_FORWARD_ONLY;
    }
    public boolean supportsResultSetConcurrency (int type, int concurrency) throws SQLException
    {
        // Both conditions must hold; for example, TYPE_FORWARD_ONLY with CONCUR_UPDATABLE answers
        // false.
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }
    public boolean supportsResultSetHoldability (int holdability) throws SQLException
    {
        // CLOSE_CURSORS_AT_COMMIT answers false.
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }
    /**
     * A forward-only, read-only result set sees no changes.
     */
    public boolean ownUpdatesAreVisible (int type) throws SQLException
    {
        // These answers ignore the type argument, so they are false for scrollable types as well.
        return false;
    }
    public boolean ownDeletesAreVisible (int type) throws SQLException
    {
        return false;
    }
    public boolean ownInsertsAreVisible (int type) throws SQLException
    {
        return false;
    }
    public boolean othersUpdatesAreVisible (int type) throws SQLException
    {
        return false;
    }
    public boolean othersDeletesAreVisible (int type) throws SQLException
    {
        return false;
    }
    public boolean othersInsertsAreVisible (int type) throws SQLException
    {
        return false;
    }
    public boolean updatesAreDetected (int type) throws SQLException
    {
        return false;
    }
    public boolean deletesAreDetected (int type) throws SQLException
    {
        return false;
    }
    public boolean insertsAreDetected (int type) throws SQLException
    {
        return false;
    }
    /**
     * The engine keeps no catalogs, schemas, procedures, privileges, keys, indexes or types to list.
     */
    public ResultSet getProcedures (String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
    {
        // The listing calls throw NotImplementedException instead of returning an empty result
        // set, so generic tools that call, for example, getPrimaryKeys or getTypeInfo get the
        // exception.
        throw new NotImplementedException ();
    }
    public ResultSet getProcedureColumns (String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getSchemas () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getCatalogs () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getColumnPrivileges (String catalog, String schema, String table, String columnNamePattern) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getTablePrivileges (String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getVersionColumns (String catalog, String schema, String table) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getPrimaryKeys (String catalog, String schema, String table) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getImportedKeys (String catalog, String schema, String table) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getExportedKeys (String catalog, String schema, String table) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getCrossReference (String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getTypeInfo () throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getIndexInfo (String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getUDTs (String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getSuperTypes (String catalog, String schemaPattern, String typeNamePattern) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getSuperTables (String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        throw new NotImplementedException ();
    }
    public ResultSet getAttributes (String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
    {
        throw new NotImplementedException ();
    }
}
