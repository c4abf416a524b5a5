/*
 * Evaluates AND in three-valued logic: false if either side is false, true only when both are
 * true, otherwise unknown.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;

// implements AND operator (logical expression) 
public class ExpLogicalAND extends ExpLogicalExpression { 
    public ExpLogicalAND(DbsExpression left, DbsExpression right) {
        super(DbsExpression.EXP_LOGICALAND, 0, left, right, null);
    }

    public int getBool() throws DbsException {
        int arg1 = this.arg1.getBool();
        // A false left side settles the result, so the right argument is not evaluated.
        if (arg1 == BOOL_FALSE) { 
            return BOOL_FALSE;
        }
        int arg2 = this.arg2.getBool();
        if (arg2 == BOOL_FALSE) { 
            return BOOL_FALSE;
        } else if (arg1 == BOOL_TRUE && arg2 == BOOL_TRUE) { 
            return BOOL_TRUE;
        } else { 
            return BOOL_UNKNOWN;
        }            
    }

    public boolean is(int kind, Object info) { 
        // Answers IS_AND itself and passes every other kind to the superclass.
        if (kind == IS_AND) { 
            return true;
        }
        return super.is(kind, info);
    }
}
