/*
 * Binds the shared metadata logic of AbstractDatabaseMetaData30 to a Connection30 so it can serve
 * java.sql.DatabaseMetaData.
 */
package com.syretec.javusql.driver.jdbc30;

import com.syretec.javusql.driver.AbstractDatabaseMetaData30;

import java.sql.DatabaseMetaData;

public class DatabaseMetaData30 extends AbstractDatabaseMetaData30 implements DatabaseMetaData
{
    public DatabaseMetaData30 (Connection30 connection)
    {
        super (connection);
    }
}
