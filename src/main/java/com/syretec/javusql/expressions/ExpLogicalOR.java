package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;

/**
 * Three-valued OR: any true operand gives true, both false give false, otherwise NULL.
 */
public class ExpLogicalOR extends ExpLogicalExpression { 
    public ExpLogicalOR(DbsExpression arg1, DbsExpression arg2) {
        super(100, 0, arg1, arg2, null);
    }

    public int getBool() throws DbsException {
        int arg1 = this.arg1.getBool();
        // Short-circuits, so arg2 is not evaluated when arg1 is true.
        if (arg1 == 1) { 
            return 1;
        }
        int arg2 = this.arg2.getBool();
        if (arg2 == 1) { 
            return 1;
        } else if (arg1 == 0 && arg2 == 0) {
            return 0;
        } else { 
            return -1;
        }   
    }

}
