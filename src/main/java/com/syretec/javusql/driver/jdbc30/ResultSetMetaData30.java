/*
 * Concrete jdbc30 column metadata; all behaviour is inherited from AbstractResultSetMetaData30,
 * which reads the DbsDMLStatement passed to the constructor.
 */
package com.syretec.javusql.driver.jdbc30;

import com.syretec.javusql.driver.AbstractResultSetMetaData30;
import com.syretec.javusql.query.DbsDMLStatement;

import java.sql.ResultSetMetaData;

public class ResultSetMetaData30 extends AbstractResultSetMetaData30 implements ResultSetMetaData
{
    public ResultSetMetaData30 (DbsDMLStatement statement)
    {
        super (statement);
    }
}
