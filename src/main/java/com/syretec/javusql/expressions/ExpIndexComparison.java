/*
 * Base for comparisons that can bound an index scan. Through isIndexComp, subclasses report which
 * kind of bound they supply as one of the IC_ codes, and through indexCompare they order the key
 * against their constant. The nested Set combines equality conditions on leading key columns with
 * an optional range condition on the next column, and reduces them to one ordering result for a
 * scan position. Every such expression answers true to IS_INDEX_COMP.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsIndex;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.query.DbsQuery;

public abstract class ExpIndexComparison extends ExpLogicalExpression { 
    public static int IC_NONE         = 0;
    public static int IC_START_FINAL  = 1;
    public static int IC_STOP_FINAL   = 2;
    public static int IC_BOTH_FINAL   = 3;
    public static int IC_BOTH_SERIAL  = 4;
    public static int IC_LIKE         = 5;
    

    public static class Set { 
        public ExpIndexComparison       exStartExp;        // (k > a); NULL = not specified
        public ExpIndexComparison       exStopExp;         // (k < a); NULL = not specified
        public ExpIndexComparison[]     equalExps;         // (k0 = a0), (k1 = a1),...

        /**
         * Equality columns are compared in key order and the first nonzero difference decides; a
         * descending column negates it. E.g. with key (a, b), a equal and b above its constant
         * gives a positive result, or a negative one if b is descending.
         */
        public int compare(DbsIndex index, boolean startIndex) throws DbsException { 
            int i = 0, diff = 0;
            while (equalExps != null && i < equalExps.length) { 
                // A NULL key in an equality column is reported as 1 without comparing.
                if (equalExps[i].keyIsNull()) { 
                    return 1;
                }
                diff = equalExps[i].indexCompare();
                if (!index.indexColumnIsAscending[i]) {
                    diff = -diff;
                }
                if (diff != 0) { 
                    return diff;
                }
                i += 1;
            }
            // After the equality columns, i indexes the column that carries the range bound. A
            // NULL key there sorts last and is out of range whichever bound is given.
            ExpIndexComparison rangeExp = exStartExp != null ? exStartExp : exStopExp;
            if (rangeExp != null && rangeExp.keyIsNull()) { 
                return 1;
            }
            // startIndex selects which range bound applies; with none given, diff is still 0 from
            // the equality loop.
            ExpIndexComparison gtExp = startIndex ? exStartExp : exStopExp;
            if (gtExp != null)  { 
                diff = gtExp.indexCompare();
                if (!index.indexColumnIsAscending[i]) {
                    diff = -diff;
                }
            }
            return diff;
        }

        /**
         * True if any constant side, equality or range, is NULL.
         */
        public boolean isParamNull() throws DbsException { 
            for (int i = 0; equalExps != null && i < equalExps.length; i++) { 
                if (equalExps[i].paramIsNull()) { 
                    return true;
                }
            }
            if (exStartExp != null && exStartExp.paramIsNull() 
                || exStopExp != null && exStopExp.paramIsNull()) 
            { 
                return true;
            } 
            return false;
        }
    }

    public abstract int isIndexComp(DbsQuery query, int parIndex, boolean startIndex);
    public abstract int indexCompare() throws DbsException;
    public abstract boolean paramIsNull() throws DbsException;
    public abstract boolean keyIsNull() throws DbsException;
    public abstract ExpIndexComparison getCommitCopy(DbsRow row); 

    public ExpIndexComparison(int id, int op, 
                              DbsExpression arg1, 
                              DbsExpression arg2, 
                              DbsExpression arg3)
    {
        super(id, op, arg1, arg2, arg3);
    }

    public boolean is(int type, Object arg) { 
        if (type == IS_INDEX_COMP) { 
            return true;
        };
        return super.is(type, arg);
    }

    /**
     * Only a parameter taken from the same query and column counts; any other expression returns
     * false before the cast.
     */
    protected boolean equalParam(DbsExpression arg, DbsQuery query, int parIndex) { 
        if (!arg.isParameter()) { 
            return false;
        }            
        ExpParameter p = (ExpParameter)arg;
        return p.srcQuery() == query && p.srcColumn == parIndex;
    }        
}
