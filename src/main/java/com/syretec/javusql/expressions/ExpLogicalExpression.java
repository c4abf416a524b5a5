/*
 * Base for expressions with a three-valued boolean result. Subclasses override getBool,
 * computeValue stores that result into value, and prepareType fixes the type as boolean.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;

public abstract class ExpLogicalExpression extends ExpArgExpression { 
    public ExpLogicalExpression(int expType, int op, 
                                DbsExpression arg1, 
                                DbsExpression arg2, 
                                DbsExpression arg3) 
    {
        super(expType, op, arg1, arg2, arg3);
    }

    // expression value calculation routings
    public int getBool() throws DbsException {
        // Without an override the result is unknown.
        return BOOL_UNKNOWN;
    }

    public void computeValue() throws DbsException { 
        int b = getBool();
        // The code -1 is read as NULL and 1 as true; any other code becomes false.
        if (b == -1) { 
           value.setNull();
        } else { 
            value.setBoolean(b == 1);
        }        
    }
    public DbsType prepareType() { 
        return DbsType.booleanType;
    } 
}
