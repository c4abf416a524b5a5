/*
 * Column metadata for one table, with lookup of a column's position by name.
 */
package com.syretec.javusql.dbms;

public class DbsTableMeta {
   String         name; 
   public DbsColumn.Meta columns[];

   /**
    * Linear, case-insensitive scan returning the first matching index, or -1 when none matches.
    */
   public int findColumn(String name) { 
      for (int i = 0; i < columns.length; i++) {
         if (columns[i].name.equalsIgnoreCase(name)) { 
            return i;
         }
      }
      return -1;
   }
}
