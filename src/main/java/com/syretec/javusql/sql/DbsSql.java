package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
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
    if (t.typeOf(4))
      return parseSCL();
    else if (t.typeOf(1))
      return parseDDL();
    else if (t.typeOf(2))
      return parseDML();
    else if (t.typeOf(33554432))
      return parseASL();
    else
      t.throwSyntaxError(12500, 1001);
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
