/*
 * A leaf that takes its value and type directly from one column of a given row, so an expression
 * built on it sees whatever that row holds when it is evaluated. It reports itself as a parameter,
 * but it binds to no namespace and cannot be turned into query text.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.query.DbsNamespace;
import com.syretec.javusql.query.DbsQuery;

import java.util.Vector;

public class ExpCommitParam extends DbsExpression
{
   DbsRow srcRow;
   int srcColumn;

   public ExpCommitParam (DbsRow src, int column)
   {
      super (DbsExpression.EXP_COMMIT_PARAM);

      srcRow = src;
      srcColumn = column;
   }

   /**
    * Equal only to another commit parameter on the same row object and the same column.
    */
   public boolean isEqual (DbsExpression source)
   {
      if (source == this) return true;

      if (expType != source.expType) return false;
      ExpCommitParam fsc = (ExpCommitParam) source;
      return srcRow == fsc.srcRow && srcColumn == fsc.srcColumn;
   }

   public void getAll (int expType, Vector v)
   {
      if (this.expType == expType)
         v.addElement (this);
   }

   public String getTmpName()
   {
      return "";
   }

   public DbsNamespace.ColumnInfo prepareSetRef (DbsNamespace n) throws DbsException
   {
      return null;
   }

   public void prepareCheckRef() throws DbsException
   {
      return;
   }

   /**
    * Returns the row's own variant rather than a copy, so later changes to the row show through.
    */
   public DbsVariant getValue() throws DbsException
   {
      return srcRow.colValues[srcColumn];
   }

   public DbsType getType()
   {
      return srcRow.colValues[srcColumn].type;
   }

   public boolean is (int property, Object arg)
   {
      if (property == DbsExpression.IS_PARAMETER)
         return true;
      return false;
   }

   public String getQueryString (DbsQuery parent) throws DbsException
   {
      throw new DbsException (0, 0, "Query processing error.");
   }
}
