/*
 * Holds a list of expression trees and applies tree operations to every element. splitAnds
 * flattens AND trees into separate conjuncts, so checkWhere can require each one to be true. xjoin
 * merges lists without duplicates and reports where each entry landed. prepareSetRefs binds
 * parameters, system columns and sequence functions found anywhere in the trees, sometimes
 * substituting a source expression through replaceAll, which rewrites the trees in place.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.query.DbsNamespace;
import com.syretec.javusql.query.DbsNamespaceVector;
import com.syretec.javusql.query.DbsQuery;

import java.util.Vector;

public class DbsExpressionVector
{
   /**
    * When set, replaceAll no longer swaps top-level elements and only rewrites inside them.
    */
   public boolean replaceLock;

   /**
    * Untyped Vector of DbsExpression; getAllAggregates and its siblings fill it directly through
    * getAll.
    */
   public Vector v;

   public DbsExpressionVector()
   {
      v = new Vector();
      replaceLock = false;
   }

   public DbsExpressionVector (DbsExpressionVector v)
   {
      // Shallow copy: the list is new but the expression objects are shared, so a change to a node
      // shows in both lists.
      this.v = (Vector) v.v.clone();
      replaceLock = false;
   }


   /**
    * Replaces each AND node by its two arguments in place, then steps back one slot so that nested
    * ANDs are split again. For example, [(a AND b) AND c] becomes [a AND b, c] and then [a, b, c].
    */
   public void splitAnds()
   {
      for (int i = 0; i < v.size(); i++)
      {
         DbsExpression exp = (DbsExpression) v.elementAt (i);
         if (exp.isAnd())
         {
            ExpLogicalAND and = (ExpLogicalAND) exp;
            v.removeElementAt (i);
            v.insertElementAt (and.arg1, i);
            v.insertElementAt (and.arg2, i + 1);
            i--;
         }
      }
   }

   /**
    * Passes only when every conjunct is BOOL_TRUE. BOOL_UNKNOWN fails just like false, and an
    * empty list passes.
    */
   public boolean checkWhere() throws DbsException
   {
      for (int i = 0; i < v.size(); i++)
         if ( ((DbsExpression)v.elementAt(i)).getBool() != DbsExpression.BOOL_TRUE)
            return false;
      return true;
   }

   /**
    * For each expression of v, finds the first equal one in this list, appending it when none
    * exists; ret[j] is the position where it ended up. For example, this=[a,b] and v=[b,c] give
    * [1,2], and this becomes [a,b,c].
    */
   public int[] xjoin (DbsExpressionVector v) throws DbsException
   {
      int[] ret = new int[v.size()];

      for (int j = 0; j < v.size(); j++)
      {
         int i = 0;

         for (; i < this.v.size(); i++)
         {
            if (v.elementAt(j).isEqual ((DbsExpression) this.v.elementAt(i)))
                break;
         }
         ret[j] = i;
         if (i == this.v.size())
            this.v.addElement (v.elementAt(j));
      }

      return ret;
   }

   /**
    * Drops duplicates from this list, keeping first occurrences in order. The copy must be taken
    * before the list is emptied, because xjoin refills it from that copy.
    */
   public void xjoin() throws DbsException
   {
      DbsExpressionVector newv = new DbsExpressionVector ( this);
      removeAllElements();
      xjoin(newv);
   }

   public int size()
   {
      return v.size();
   }

   public DbsExpression elementAt (int index)
   {
      return (DbsExpression) v.elementAt (index);
   }

   public void addElement (DbsExpression exp)
   {
      v.addElement (exp);
   }

   public void removeElementAt (int index)
   {
      v.removeElementAt (index);
   }

   public void insertElementAt (DbsExpression exp, int index)
   {
      v.insertElementAt (exp, index);
   }

   public DbsExpression firstElement()
   {
      return (DbsExpression) v.firstElement();
   }

   public void removeAllElements()
   {
      v.removeAllElements();
   }

   public void setElementAt (DbsExpression exp, int index)
   {
      v.setElementAt (exp, index);
   }

   /**
    * Appends references to the same expression objects, not copies.
    */
   public void addAll (DbsExpressionVector v)
   {
      this.v.addAll (v.v);
   }


   /**
    * Collects matching nodes from every tree into v, in list order.
    */
   public void getAll (int expType, Vector v)
   {
      for (int i = 0; i < this.v.size(); i++)
         elementAt(i).getAll (expType, v);
   }

   public DbsExpressionVector getAllAggregates()
   {
      DbsExpressionVector v = new DbsExpressionVector();
      getAll (DbsExpression.EXP_AGGREGATE,  v.v);
      return v;
   }

   public DbsExpressionVector getLevel2Aggregates()
   {
      DbsExpressionVector v = new DbsExpressionVector();
      getAll (DbsExpression.GET_L2AGT, v.v);
      return v;
   }


   public DbsExpressionVector getAllAgtArgs()
   {
      DbsExpressionVector v = new DbsExpressionVector();
      getAll (DbsExpression.GET_AGTARGS, v.v);
      return v;
   }




   /**
    * Adds each subquery node's query, not the node itself, to v.
    */
   public void getAllSubQueries (Vector v)
   {
      Vector v1 = new Vector();
      getAll (DbsExpression.EXP_SUBQUERYEXPRESSION, v1);
      for (int i = 0; i < v1.size(); i++)
      {
         v.addElement ( ((DbsSubQueryExpression)v1.elementAt(i)).query);
      }
   }

   /**
    * Three passes over the trees: parameters, then system columns, then sequence functions. A
    * parameter is bound by the first namespace in v that resolves it. If that namespace is a semi
    * namespace, the parameter is replaced by the source expression it refers to. Nodes are
    * collected before any replacement, so parameters inside a substituted expression are not bound
    * by this call.
    */
   public void prepareSetRefs (DbsNamespaceVector v) throws DbsException
   {
      Vector nv = new Vector();
      DbsNamespace.ColumnInfo cinfo = null;
      getAll (DbsExpression.EXP_PARAMETER, nv);
      for (int i = 0; i < nv.size(); i++)
      {
         ExpParameter p = (ExpParameter) nv.elementAt(i);
         // Stays false when no namespace resolves the parameter, which leaves the outcome to
         // prepareCheckRef.
         boolean wasSemi = false;
         for (int j = 0; j < v.size(); j++)
         {
            DbsNamespace n = v.elementAt (j);
            if ( (cinfo = p.prepareSetRef (n)) != null)
            {
               wasSemi = n.isSemiNs;
               break;
            }
         }
         if (wasSemi) replaceAll (p, cinfo.srcExp.elementAt (cinfo.srcColumn));
         else p.prepareCheckRef();
      }

      nv.removeAllElements();
      getAll (DbsExpression.EXP_SYSCOLS, nv);
      for (int i = 0; i < nv.size(); i++)
      {
         FuncSysCols sc = (FuncSysCols) nv.elementAt(i);
         // Every namespace is offered to each system column, unlike parameters, which stop at the
         // first match.
         for (int j = 0; j < v.size(); j++)
         {
            DbsNamespace n = v.elementAt (j);
            sc.prepareSetRef (n);
         }
         sc.prepareCheckRef();
      }

      nv.removeAllElements();
      getAll (DbsExpression.EXP_FUNC_SEQ, nv);
      for (int i = 0; i < nv.size(); i++)
      {
         FuncSequence seq = (FuncSequence) nv.elementAt(i);
         // Sequence functions bind to v.ds rather than to a single namespace.
         seq.prepareSetRef (v.ds);
      }
   }

   /**
    * A top-level element equal to from is swapped for to unless replaceLock is set; any other
    * element is rewritten inside. The same to object can end up in several places.
    */
   public void replaceAll (DbsExpression from, DbsExpression to) throws DbsException
   {
      DbsExpression src;
      for (int i = 0; i < v.size(); i++)
      {
         src = elementAt(i);
         if (!replaceLock && src.isEqual (from))
            setElementAt (to, i);
         else
            src.replaceAll (from, to);
      }
   }

 
   /**
    * from and to are parallel lists, so the i-th of from is replaced by the i-th of to; to needs
    * at least as many elements as from.
    */
   public void replaceAll (DbsExpressionVector from, DbsExpressionVector to) throws DbsException
   {
      DbsExpressionVector fromRest = new DbsExpressionVector (from);
      DbsExpressionVector toRest   = new DbsExpressionVector (to);

      // replace the highest expressions first so that their subexpressions are not replaced before them
      while (fromRest.size() > 0)
      {
         // Heights are at least 1, so the first pass always picks an index, and the strict
         // comparison keeps the first of equal heights.
         int max_height = 0, max_height_i = 0;
         for (int i = 0; i < fromRest.size(); i++)
         {
            int cur_height = fromRest.elementAt(i).getHeight();
            if (cur_height > max_height)
            {
               max_height = cur_height;
               max_height_i = i;
            }
         }

         DbsExpression found   = fromRest.elementAt (max_height_i);
         fromRest.removeElementAt (max_height_i);

         DbsExpression replace = toRest.elementAt (max_height_i);

         // Removing the same index from both copies keeps the two lists paired.
         toRest.removeElementAt (max_height_i); 

         replaceAll (found, replace);
      }
   }


   public void prepareAfterRefs() throws DbsException
   {
      for (int i = 0; i < v.size(); i++)
         elementAt(i).prepareAfterRefs();
   }


   /**
    * Builds one parameter per column of r, each referring to src by column position.
    */
   public static DbsExpressionVector createParameters (DbsRow r, DbsQuery src)
   {
      DbsExpressionVector ev = new DbsExpressionVector();
      for (int i = 0; i < r.colCount(); i++)
      {
         ev.addElement ( new ExpParameter (null, r.colNames[i], src, i));
      }
      return ev;
   }

}
