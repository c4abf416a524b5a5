/*
 * Base of the expression tree, where each node carries an integer kind in expType and can report
 * its value, its type and a three-valued truth result. All the isXxx helpers route into the single
 * is(property, arg) hook, so a subclass reports its properties by overriding that one method, and
 * the default answers false for every property. getAll, replaceAll, getHeight and prepareAfterRefs
 * are tree walks whose defaults treat the node as a leaf. Nodes that hold arguments override these
 * walks to recurse into them.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.query.DbsQuery;
import com.syretec.javusql.query.DbsQueryVector;

import java.util.Vector;

public abstract class DbsExpression
{
   /**
    * Kind code taken from the EXP_ or GET_ constants; getAll matches it by plain equality, so
    * nodes that share a code are collected together.
    */
   public int expType;

   /**
    * Truth results returned by getBool; BOOL_UNKNOWN covers SQL NULL and expressions that are not
    * boolean.
    */
   static final int BOOL_TRUE = 1, BOOL_FALSE = 0, BOOL_UNKNOWN = -1;
   /**
    * High bits of a property code that tell argument-holding nodes how to combine their children's
    * answers. PROP_AND needs every argument to have the property, PROP_OR needs at least one, and
    * PROP is both bits together.
    */
   static final int PROP_AND = 0x10000000, PROP_OR = 0x20000000, PROP = 0x30000000;
   static final int IS_ASTERISK = 1;
   static final int IS_AND = 2;
   static final int IS_PARAMETER = 3;
   static final int IS_CONST_INT = 4;
   /**
    * IS_CONST carries PROP_AND, so a node with arguments is constant only when all of its
    * arguments are constant.
    */
   static final int IS_CONST = 5 | PROP_AND;
   static final int IS_CONST_NUM = 6;
   static final int IS_INDEX_COMP = 7;
   /**
    * The dependency properties carry PROP_OR, so a single dependent argument makes the whole node
    * dependent.
    */
   static final int IS_DEP_ROWNUM = 13 | PROP_OR;
   static final int IS_DEP_QUERY = 14 | PROP_OR;
   static final int IS_DEP_OUTER = 15 | PROP_OR;
   static final int IS_DEP_SUBQUERY = 16 | PROP_OR;

   protected static DbsType rowPtrType = new DbsType (DbsType.VARCHAR, 16);

   /**
    * Kind codes stored in expType and matched by getAll; each value must stay unique.
    */
   static final int EXP_AGGREGATE = 10;
   static final int EXP_BETWEEN = 15;
   static final int EXP_CONCATENATION = 20;
   static final int EXP_COMPARISON = 30;
   static final int EXP_COMPARISONIS = 40;
   static final int EXP_DISTINCT = 50;
   static final int EXP_LIKE = 60;
   static final int EXP_LITERAL = 70;
   static final int EXP_LOGICALAND = 80;
   static final int EXP_LOGICALNOT = 90;
   static final int EXP_LOGICALOR = 100;
   static final int EXP_MATHEXP = 110;
   public static final int EXP_PARAMETER = 120;
   static final int EXP_SCALARINEXP = 130;
   static final int EXP_STRFUNC1 = 140;
   static final int EXP_SUBQUERYEXPRESSION = 150;
   static final int EXP_SYSCOLS = 160;
   static final int EXP_ROWNUM = 170;
   static final int EXP_COMMIT_PARAM = 180;
   static final int EXP_UNARY_MINUS = 190;
   static final int EXP_FUNC_MATH = 200;
   static final int EXP_FUNC_ROUND = 210;
   static final int EXP_FUNC_TEXT = 220;
   static final int EXP_FUNC_CASE = 230;
   static final int EXP_FUNC_GROUP_NUM = 240;
   static final int EXP_TIMECOLS = 250;
   static final int EXP_FUNC_DATETIME = 260;
   static final int EXP_FUNC_CAST = 270;
   static final int EXP_FUNC_SEQ = 280;

   // pseudo expression types used only as getAll() selectors
   static final int GET_AGTARGS = 5010;
   static final int GET_L2AGT = 5020;

   public DbsExpression (int expType)
   {
      this.expType = expType;
   }

   /**
    * Equality used by replaceAll and DbsExpressionVector.xjoin to find a matching expression.
    */
   public abstract boolean isEqual (DbsExpression source) throws DbsException;
   
   /**
    * Leaf behaviour: adds this node when its kind matches. Nodes with children extend this to
    * visit them, which gives a preorder collection.
    */
   public void getAll (int expType, Vector v)
   {
      if (expType == this.expType) v.addElement (this);
   }

   public abstract DbsType getType() throws DbsException;

   /**
    * Default has no value; subclasses that can produce one override this.
    */
   public DbsVariant getValue() throws DbsException
   {
      return null;
   }

   /**
    * A BOOLEAN value, such as a column's or a function's, is its own truth value; NULL and other
    * types answer BOOL_UNKNOWN unless the expression overrides this.
    */
   public int getBool() throws DbsException
   {
      // Checked first, so an expression that is not boolean is never evaluated here.
      if (getType().type != DbsType.BOOLEAN)
         return BOOL_UNKNOWN;
      DbsVariant value = getValue();
      return value.isNull() ? BOOL_UNKNOWN : value.getBoolean() ? BOOL_TRUE : BOOL_FALSE;
   }


   /**
    * Property hook behind every isXxx helper. property is one of the IS_ codes, and arg is the
    * query for the query and outer dependency checks, otherwise null.
    */
   public boolean is (int property, Object arg)
   {
      return false;
   }

   public boolean isAnd()
   {
      return is (IS_AND, null);
   }

   public boolean isConst()
   {
      return is (IS_CONST, null);
   }

   public boolean isConstIntLiteral()
   {
      return is (IS_CONST_INT, null);
   }

   public boolean isConstNumLiteral()
   {
      return is (IS_CONST_NUM, null);
   }

   public boolean isAsterisk()
   {
      return is (IS_ASTERISK, null);
   }

   public boolean isParameter()
   {
      return is (IS_PARAMETER, null);
   }

   public boolean isRownumDependent()
   {
      return is (IS_DEP_ROWNUM, null);
   }

   public boolean isQueryDependent (DbsQuery query)
   {
      return is (IS_DEP_QUERY, query);
   }

   public boolean isOuterDependent (DbsQuery query)
   {
      return is (IS_DEP_OUTER, query);
   }

   public boolean isSubQueryDependent()
   {
      return is (IS_DEP_SUBQUERY, null);
   }

   public boolean isIndexComparison()
   {
      return is (IS_INDEX_COMP, null);
   }

   /**
    * True when the expression depends on any query in v; an empty vector gives false.
    */
   public boolean isQueryDependentV (DbsQueryVector v)
   {
      for (int i = 0; i < v.size(); i++)
         if (isQueryDependent (v.elementAt (i))) return true;

      return false;
   }

   /**
    * Same scan as isQueryDependentV, using the outer dependency check.
    */
   public boolean isOuterDependentV (DbsQueryVector v)
   {
      for (int i = 0; i < v.size(); i++)
         if (isOuterDependent (v.elementAt (i))) return true;

      return false;
   }

   /**
    * A leaf counts as height 1. ExpArgExpression adds one to its tallest argument, and
    * DbsExpressionVector.replaceAll uses heights to replace larger trees first.
    */
   public int getHeight()
   {
      return 1;
   }

   /**
    * Empty for leaves; nodes with arguments override it to prepare them.
    */
   public void prepareAfterRefs() throws DbsException { }

   public void replaceAll (DbsExpression from, DbsExpression to) throws DbsException  { }

   /**
    * Fallback temporary name; ExpArgFunction returns its function name instead.
    */
   public String getTmpName()
   {
      return "exp";
   }

}
