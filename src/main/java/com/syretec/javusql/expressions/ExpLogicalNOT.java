/*
 * Negates its argument's truth value and leaves unknown as unknown.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;

// implements "NOT" operator (logical expression) 
public class ExpLogicalNOT extends ExpLogicalExpression { 
    public ExpLogicalNOT(DbsExpression arg) {
        super(DbsExpression.EXP_LOGICALNOT, 0, arg, null, null);
    }

    public int getBool() throws DbsException {
        int b = arg1.getBool();
        if (b == BOOL_UNKNOWN) { 
            return b;
        } else { 
            // XOR with 1 swaps 1 and 0, the codes computeValue reads as true and false.
            return b ^ 1;
        }
    }
}
