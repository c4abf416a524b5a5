package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsTableInfo;
import com.syretec.javusql.query.DbsStatement;

/**
The DbsSql class parses SQL strings.
*/
public class DbsSql extends SqlASL {
  /**
  Parse the SQL statement, choosing the parser by the type of its first token.
  */
  public DbsStatement parseQuery(String str) throws DbsException {
    t.setText(str);
    t.getToken();
    // The first token's type picks the parser; any other type raises a syntax error.
    if (t.typeOf(TYPE_SCL))
      return parseSCL();
    else if (t.typeOf(TYPE_DDL))
      return parseDDL();
    else if (t.typeOf(TYPE_DML))
      return parseDML();
    else if (t.typeOf(TYPE_ASL))
      return parseASL();
    else
      t.throwSyntaxError(EX.S_SQL, 1001);
    // Reached only if throwSyntaxError returns without throwing.
    return null;
  }

  /**
  Parse a table definition.
  */
  public static DbsTableInfo parseTable(String str) throws DbsException {
    DbsSql sql = new DbsSql();
    // Only the text is set here; parseDDLTable reads the first token itself.
    sql.t.setText(str);
    return sql.parseDDLTable();
  }
}
