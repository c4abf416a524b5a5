/*
 * Evaluates x BETWEEN low AND high, or its negation, under SQL NULL rules. It offers itself for
 * index access only in the plain form, when arg1 matches the given field and neither bound depends
 * on that query.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.query.DbsQuery;

public class ExpBetween extends ExpIndexComparison
{
   boolean negation;

   public ExpBetween (boolean negation, DbsExpression arg1, DbsExpression arg2, DbsExpression arg3)
   {
      super (DbsExpression.EXP_BETWEEN, negation ? 0 : 1, arg1, arg2, arg3);
      this.negation = negation;
   }

   /**
    * Bounds are inclusive, so 5 between 5 and 10 is true. A NULL in any operand gives unknown
    * before any comparison is made. Bounds are not reordered, so a low bound above the high bound
    * makes BETWEEN false for every x.
    */
   public int getBool() throws DbsException
   {
      DbsVariant x, c1, c2;
      x  = arg1.getValue();
      if (x.isNull()) return DbsExpression.BOOL_UNKNOWN;
      c1 = arg2.getValue();
      if (c1.isNull()) return DbsExpression.BOOL_UNKNOWN;
      c2 = arg3.getValue();
      if (c2.isNull()) return DbsExpression.BOOL_UNKNOWN;

      if (!negation)
      {
         if (DbsVariant.compare (x, c1) < 0) return DbsExpression.BOOL_FALSE;
         if (DbsVariant.compare (x, c2) > 0) return DbsExpression.BOOL_FALSE;
         return DbsExpression.BOOL_TRUE;
      }
      else
      {
         if (DbsVariant.compare (x, c1) < 0) return DbsExpression.BOOL_TRUE;
         if (DbsVariant.compare (x, c2) > 0) return DbsExpression.BOOL_TRUE;
         return DbsExpression.BOOL_FALSE;
      }
   }

   /**
    * NOT BETWEEN always gives IC_NONE; plain BETWEEN gives IC_BOTH_FINAL only on the match
    * described below.
    */
   public int isIndexComp (DbsQuery relative, int fieldNo, boolean swapped)
   {
      if (negation) return IC_NONE;
      if (    equalParam (arg1, relative, fieldNo)
           && !arg2.isQueryDependent (relative)
           && !arg3.isQueryDependent (relative) )
         return IC_BOTH_FINAL;
      return IC_NONE;
   }


   public boolean paramIsNull() throws DbsException
   {
      return arg2.getValue().isNull() || arg3.getValue().isNull();
   }

   public boolean keyIsNull() throws DbsException
   {
      return arg1.getValue().isNull();
   }

   /**
    * Returns -1 below the low bound, 1 above the high bound and 0 inside; with bounds 5 to 10, 3
    * gives -1, 12 gives 1 and 7 gives 0.
    */
   public int indexCompare() throws DbsException
   {
      DbsVariant x = arg1.getValue();
      if (DbsVariant.compare (x, arg2.getValue()) < 0) return -1;
      if (DbsVariant.compare (x, arg3.getValue()) > 0) return 1;
      return 0;
   }

   /**
    * Copy whose tested value reads column p.srcColumn of r while keeping the same bounds; arg1
    * must be an ExpParameter for the cast to succeed.
    */
   public ExpIndexComparison getCommitCopy (DbsRow r)
   {
      ExpParameter p = (ExpParameter) arg1;
      ExpCommitParam cp = new ExpCommitParam (r, p.srcColumn);
      return new ExpBetween (negation, cp, arg2, arg3);
   }
}
