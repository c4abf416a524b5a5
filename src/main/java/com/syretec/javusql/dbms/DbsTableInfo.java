/*
 * Plain holder of a table's name, columns and constraints.
 */
package com.syretec.javusql.dbms;

import java.util.Vector;

public class DbsTableInfo {
   public String  name;
   public Vector  columns = new Vector();
   public Vector  constraints = new Vector();
}
