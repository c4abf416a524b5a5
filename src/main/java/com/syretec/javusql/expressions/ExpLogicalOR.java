/*
 * Evaluates OR in three-valued logic: true if either side is true, false only when both are false,
 * otherwise unknown.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;

public class ExpLogicalOR extends ExpLogicalExpression { 
    public ExpLogicalOR(DbsExpression arg1, DbsExpression arg2) {
        super(DbsExpression.EXP_LOGICALOR, 0, arg1, arg2, null);
    }

    public int getBool() throws DbsException {
        int arg1 = this.arg1.getBool();
        // A true left side settles the result, so the right argument is not evaluated.
        if (arg1 == BOOL_TRUE) { 
            return BOOL_TRUE;
        }
        int arg2 = this.arg2.getBool();
        if (arg2 == BOOL_TRUE) { 
            return BOOL_TRUE;
        } else if (arg1 == BOOL_FALSE && arg2 == BOOL_FALSE) {
            return BOOL_FALSE;
        } else { 
            return BOOL_UNKNOWN;
        }   
    }

}
