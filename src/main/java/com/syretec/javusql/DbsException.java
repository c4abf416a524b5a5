/*
 * SQLException whose messages take the form "Error N. text".
 */
package com.syretec.javusql;

import java.sql.SQLException;

public class DbsException extends SQLException {
  public DbsException (String s) {
    super (s);
  }

  /**
   * N is part1 + part2 - 1000; for example, 2000 and 1003 give "Error 2003."
   */
  public DbsException (int part1, int part2, String s) {
    super ("Error " + String.valueOf (part1 + part2 - 1000) + ". " +  s);
  }
}
