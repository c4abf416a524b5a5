package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.EX;
import com.syretec.javusql.query.DbsQuery;
import com.syretec.javusql.query.DbsTopLevelQuery;

import java.util.Vector;

/**
 * Subquery used in an expression: as a boolean test of whether it returns a row, or as a single
 * scalar value.
 */
public class DbsSubQueryExpression extends ExpArgExpression
{
   public DbsTopLevelQuery query;
   boolean isBool;
   int cmp;
   ExpComparison moved;
   
   public DbsSubQueryExpression (DbsTopLevelQuery query, boolean isBool, int cmp, DbsExpression arg)
   {
      super (DbsExpression.EXP_SUBQUERYEXPRESSION, 0, arg, null, null);
      this.query = query;
      this.isBool = isBool;
      this.cmp = cmp;
   }

   /**
    * The left operand moved into the subquery still belongs to the enclosing query, so it is
    * found here, though not its subqueries, which the subquery now holds.
    */
   public void getAll (int expType, Vector v)
   {
      super.getAll (expType, v);
      if (moved != null && expType != EXP_SUBQUERYEXPRESSION) moved.arg1.getAll (expType, v);
   }

   public void replaceAll (DbsExpression from, DbsExpression to) throws DbsException
   {
      super.replaceAll (from, to);
      if (moved != null)
         if (moved.arg1.isEqual (from)) moved.arg1 = to; else moved.arg1.replaceAll (from, to);
   }

   /**
    * Equal only to itself, so two textually identical subqueries are never merged or replaced as
    * one.
    */
   public boolean isEqual (DbsExpression source)
   {
      if (source == this) return true;
      return false;
   }

   /**
    * The query is reset on every call, so it is re-run for the current outer row; TRUE when at
    * least one row comes back.
    */
   public int getBool() throws DbsException
   {
      if (!isBool)
         return DbsExpression.BOOL_UNKNOWN;

      query.reset();
      return query.next()? DbsExpression.BOOL_TRUE : DbsExpression.BOOL_FALSE;
   }

   /**
    * Scalar case: no row gives NULL, more than one row raises error 5500/1001.
    */
   public void computeValue() throws DbsException
   {
      if (isBool)
      {
         int res = getBool();
         if (res != DbsExpression.BOOL_UNKNOWN)
            value.setBoolean (res == DbsExpression.BOOL_TRUE);
      }
      else
      {
         query.reset();
         if (!query.next())
            value.setNull();
         else
         {
            value.setValue ( query.result.firstElement().getValue());
            if (query.next())
               throw new DbsException (EX.SUBQUERY, 1001, "Not single row subquery.");
         }
      }
   }

   public DbsType prepareType()
   {
      if (isBool) return DbsType.booleanType;
      return query.row.colValues[0].type;
   }

   /**
    * Moves the comparison "arg1 cmp first result column" into the subquery's where clause, or
    * into its having clause when the subquery groups or aggregates, so that it compares groups.
    * Clearing arg1 and argnum stops it from being added twice; getAll and replaceAll reach it
    * through the moved comparison.
    */
   public void prepareAfterRefs() throws DbsException
   {
      if (arg1 == null)
         return;

      arg1.prepareAfterRefs();
      DbsExpression resarg = query.result.firstElement();

      moved = new ExpComparison (cmp, arg1, resarg);
      if (query.groupBy.size() > 0 || query.result.getAllAggregates().size() > 0)
         query.having.addElement (moved);
      else
         query.where.addElement (moved);
      arg1 = null;
      argnum = 0;

   }


   /**
    * Argument properties are not consulted; only subquery dependence is reported.
    */
   public boolean is (int property, Object arg)
   {
      if (property == DbsExpression.IS_DEP_SUBQUERY)
         return true;
      return false;
   }

   public String getQueryString (DbsQuery parent) throws DbsException
   {
      throw new DbsException (EX.SUBQUERY, 1002, "Query processing error.");
   }
}
