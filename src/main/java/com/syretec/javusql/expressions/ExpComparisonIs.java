/*
 * Evaluates an IS [NOT] test of one argument against an expected truth value; the result is always
 * true or false, never unknown.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;

public class ExpComparisonIs extends ExpLogicalExpression { 
    boolean negation;
    int     expected;

   
    public ExpComparisonIs(boolean negation, DbsExpression left, int expected) throws DbsException { 
        super(DbsExpression.EXP_COMPARISONIS, negation ? 0 : 1, left, null, null); 
        this.negation = negation;
        this.expected = expected;
    }    

    public int getBool() throws DbsException { 
        boolean result;
        // An expected unknown is checked by whether the argument's value is NULL; otherwise the
        // argument's three-valued result must equal expected. Negation flips either outcome, e.g.
        // IS NOT TRUE on an unknown argument gives true.
        if (expected == BOOL_UNKNOWN) { 
            result = arg1.getValue().isNull() != negation;
        } else {
            result = (arg1.getBool() == expected) != negation;
        }
        return result ? BOOL_TRUE : BOOL_FALSE;
    }

}
