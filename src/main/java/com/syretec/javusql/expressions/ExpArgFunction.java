/*
 * Base for function-call nodes with up to three arguments, whose temporary name is the function
 * name each subclass supplies.
 */
package com.syretec.javusql.expressions;

public abstract class ExpArgFunction extends ExpArgExpression
{
   public ExpArgFunction (int expType, int propFlags, DbsExpression arg1, DbsExpression arg2, DbsExpression arg3)
   {
      super (expType, propFlags, arg1, arg2, arg3);
   }

   public String getTmpName()
   {
      return getFuncName();
   }

   public abstract String getFuncName();

}
