package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;

// implements AND operator (logical expression) 
public class ExpLogicalAND extends ExpLogicalExpression { 
    public ExpLogicalAND(DbsExpression left, DbsExpression right) {
        super(80, 0, left, right, null);
    }

    /**
     * Three-valued AND: any false operand gives false, otherwise any NULL gives NULL.
     */
    public int getBool() throws DbsException {
        int arg1 = this.arg1.getBool();
        // Short-circuits, so arg2 is not evaluated when arg1 is false.
        if (arg1 == 0) { 
            return 0;
        }
        int arg2 = this.arg2.getBool();
        if (arg2 == 0) { 
            return 0;
        } else if (arg1 == 1 && arg2 == 1) { 
            return 1;
        } else { 
            return -1;
        }            
    }

    public boolean is(int kind, Object info) { 
        // Marks this expression as a conjunction for callers that test is(2).
        if (kind == 2) { 
            return true;
        }
        return super.is(kind, info);
    }
}
