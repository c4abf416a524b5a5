/*
 * Base for nodes with up to three argument expressions, filled from the first. argnum counts the
 * leading non-null arguments, and every walk touches only arg1 through that count. Equality,
 * height, collection, replacement, late preparation and property tests all recurse through the
 * arguments. The type is worked out once, after the arguments' types, and then kept in value.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

import java.util.Vector;

public abstract class ExpArgExpression extends ExpValueExpression
{
   public DbsExpression arg1, arg2, arg3;
   int argnum;


   public ExpArgExpression (int expType, int propFlags, DbsExpression arg1, DbsExpression arg2, DbsExpression arg3)
   {
      super (expType, propFlags);
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.arg3 = arg3;

      // Counts leading non-null arguments, so (a, null, c) gives 1 and c is ignored by every walk.
      argnum = arg1 == null ? 0 : (arg2 == null ? 1 : (arg3 == null ? 2 : 3));
   }

   /**
    * Arguments are compared pairwise in position order after the inherited check.
    */
   public boolean isEqual (DbsExpression source) throws DbsException
   {
      if (!super.isEqual (source))
         return false;

      ExpArgExpression src = (ExpArgExpression) source;
      if (argnum != src.argnum) return false;

      if (argnum > 0 && !arg1.isEqual (src.arg1)) return false;
      if (argnum > 1 && !arg2.isEqual (src.arg2)) return false;
      if (argnum > 2 && !arg3.isEqual (src.arg3)) return false;

      return true;
   }

   /**
    * The first call evaluates the argument types before prepareType; later calls reuse the type of
    * the stored value.
    */
   public DbsType getType() throws DbsException
   {
      if (value == null)
      {
         if (argnum > 0) arg1.getType();
         if (argnum > 1) arg2.getType();
         if (argnum > 2) arg3.getType();
         value = new DbsVariant (prepareType());
      }

      return value.type;
   }

   /**
    * Preorder: this node is added before its arguments.
    */
   public void getAll (int expType, Vector v)
   {
      super.getAll (expType, v);
      if (argnum > 0) arg1.getAll (expType, v);
      if (argnum > 1) arg2.getAll (expType, v);
      if (argnum > 2) arg3.getAll (expType, v);
   }

   public int getHeight()
   {
      int h1 = 0, h2 = 0, h3 = 0;
      if (argnum > 0) h1 = arg1.getHeight();
      if (argnum > 1) h2 = arg2.getHeight();
      if (argnum > 2) h3 = arg3.getHeight();
      if (h2 > h1) h1 = h2;
      if (h3 > h1) h1 = h3;
      return h1+1;
   }

   /**
    * An argument equal to from is replaced as a whole and not searched further; otherwise the
    * search goes into it.
    */
   public void replaceAll (DbsExpression from, DbsExpression to) throws DbsException
   {
      if (argnum > 0)
         if (arg1.isEqual (from)) arg1 = to; else arg1.replaceAll (from, to);
      if (argnum > 1)
         if (arg2.isEqual (from)) arg2 = to; else arg2.replaceAll (from, to);
      if (argnum > 2)
         if (arg3.isEqual (from)) arg3 = to; else arg3.replaceAll (from, to);
   }


   public void prepareAfterRefs() throws DbsException
   {
      if (argnum > 0) arg1.prepareAfterRefs();
      if (argnum > 1) arg2.prepareAfterRefs();
      if (argnum > 2) arg3.prepareAfterRefs();
   }

   /**
    * With PROP_AND, a node without arguments counts as having the property; with PROP_OR, it does
    * not. Codes that carry neither bit, such as IS_AND, give false here.
    */
   public boolean is (int property, Object arg)
   {
      if ( (property & DbsExpression.PROP_AND) != 0)
      {
         if (argnum > 0 && !arg1.is (property, arg)) return false;
         if (argnum > 1 && !arg2.is (property, arg)) return false;
         if (argnum > 2 && !arg3.is (property, arg)) return false;
         return true;
      }
      else if ( (property & DbsExpression.PROP_OR) != 0)
      {
         if (argnum > 0 && arg1.is (property, arg)) return true;
         if (argnum > 1 && arg2.is (property, arg)) return true;
         if (argnum > 2 && arg3.is (property, arg)) return true;
         return false;
      }
      else
         return false;


   }

}
