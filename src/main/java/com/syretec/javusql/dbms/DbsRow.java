/*
 * Holds one row as parallel arrays of column names and DbsVariant values, both indexed by column
 * number. Constructors build it from column metas, from an existing name and value set, or from
 * vectors. setDefaults prepares values for an insert, and getLength computes how many bytes the
 * values need in a stored record.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

import java.util.Vector;

/**
 * The current row state of the cursor <pre>DbsLocalTI</pre>
 */
public class DbsRow {
  
  public String[] colNames;
  public DbsVariant[] colValues;

  public DbsRow(DbsColumn.Meta[] metas) {
    colNames = new String[metas.length];
    colValues = new DbsVariant[metas.length];
    for (int i = 0; i < metas.length; i++) {
      colNames[i] = metas[i].name;
      colValues[i] = new DbsVariant(metas[i].type);
    }
  }

  /**
   * Shares the given names array and creates empty values of the same types; the source values
   * themselves are not copied.
   */
  public DbsRow(String[] colNames, DbsVariant[] colValues) {
    this.colNames = colNames;
    this.colValues = new DbsVariant[colValues .length];
    for (int i = 0; i < colValues.length; i++) {
      this.colValues[i] = new DbsVariant(colValues [i].type);
    }
  }

  public DbsRow(Vector names, Vector types) {
    int i;
    colNames = new String[names.size()];
    colValues = new DbsVariant[types.size()];
    names.copyInto(colNames);
    for (i = 0; i < types.size(); i++) {
      colValues[i] = new DbsVariant((DbsType) types.elementAt(i));
    }
  }

  /**
   * Every value slot stays null until the caller fills it.
   */
  public DbsRow(Vector names) {
    colNames = new String[names.size()];
    colValues = new DbsVariant[names.size()];
    names.copyInto(colNames);
  }

  public int colCount() {
    return colNames .length;
  }

  /**
   * meta.columns must line up with colValues by position. Each autoincrement column draws a new
   * value from the sequence named after the table, consuming one value per call. A column without
   * a default becomes null.
   */
  public void setDefaults(DbsTableMeta meta, DbsDatabase database) throws DbsException {
    int ix;
    for (ix = 0; ix < meta.columns.length; ix++) {
      if (meta.columns[ix].autoincrement) {
        colValues[ix].setInteger(database.sequenceNext(meta.name));
      } else {
        if (meta.columns[ix].def == null) {
          colValues[ix].setNull();
        } else {
          colValues[ix].setValue(meta.columns[ix].def);
        }
      }
    }
  }

  /**
   * Sets every value to SQL null, keeping the existing variant objects and their types.
   */
  public void setOuter() {
    for (int i = 0; i < colValues .length; i++) {
      colValues[i].setNull();
    }
  }

  /**
   * Returns row record length
   * @param cols
   *          if null count for all columns, else for cols only
   */
  public int getLength(int[] cols,
                       int linkLen, String charset) throws DbsException {
    int ix;
    int len = 0;
    boolean varyingFlag = false;
    if (cols == null) {
      for (ix = 0; ix < colValues.length; ix++) {
        len += colValues[ix].type.getConstLength(linkLen);
        if (colValues[ix].type.isVarying()) {
          varyingFlag = true;
          len += colValues[ix].type.getVarLength(colValues[ix], charset);
        }
      }
      // Adds one bit per column, rounded up to whole bytes. For example, 10 columns give 10/8 = 1
      // plus 1 for the remainder, so 2 bytes.
      len += colValues.length / 8 + (colValues.length % 8 == 0 ? 0 : 1);
    } else {
      for (ix = 0; ix < cols.length; ix++) {
        len += colValues[cols[ix]].type.getConstLength(linkLen);
        if (colValues[cols[ix]].type.isVarying()) {
          varyingFlag = true;
          len += colValues[cols[ix]].type.getVarLength(colValues[cols[ix]], charset);
        }
      }
      len += cols.length / 8 + (cols.length % 8 == 0 ? 0 : 1);
    }
    // One extra linkLen is added once when any counted column is varying, however many there are.
    if (varyingFlag) len += linkLen;
    return len;
  }

  /**
   * The comparison ignores case, the first match wins and -1 means no such column.
   */
  public int findColumn(String colName) {
      for (int i = 0; i < colNames.length; i++) {
          if (colNames[i].equalsIgnoreCase(colName)) return i;
      }
      return -1;
  }
  

}
