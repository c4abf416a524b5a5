/*
 * Evaluates the sequence functions currval, nextval and setval by passing a sequence name, a first
 * value and an increment to the statement's main data connection. prepareSetRef must run first: it
 * binds dc and rejects a missing connection or one whose type is not 0. The result type is bigint.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsDataConnection;
import com.syretec.javusql.query.DbsDMLStatement;
import com.syretec.javusql.sql.SqlConst;

public class FuncSequence extends ExpArgFunction {
    DbsDataConnection dc;

    public FuncSequence(int id, DbsExpression arg1, DbsExpression arg2, DbsExpression arg3)
    {
        super(DbsExpression.EXP_FUNC_SEQ, id, arg1, arg2, arg3);
    }
    
    public DbsType prepareType() throws DbsException {
        return DbsType.bigintType;
    }
    
    public void computeValue() throws DbsException {
        // nextval is evaluated every time, the others only once
        if (id != SqlConst.IDF_SEQ_NEXTVAL && ! value.isNull()) { 
            return;
        } 
        // Arguments are the name, then an optional first value and an optional increment, each
        // defaulting to 1. The id tells dc.sequence which operation to perform.
        String name = arg1.getValue().getString();
        long firstValue = 1;
        if (argnum >= 2) { 
            firstValue = arg2.getValue().getInteger();
        }
        long increment = 1;
        if (argnum >= 3) { 
            increment = arg3.getValue().getInteger();
        } 
        value.setInteger(dc.sequence(id, name, firstValue, increment));
    }

    public String getFuncName() { 
        if (id == SqlConst.IDF_SEQ_CURRVAL) { 
            return "currval";
        } else if (id == SqlConst.IDF_SEQ_NEXTVAL) { 
            return "nextval";
        } else if (id == SqlConst.IDF_SEQ_SETVAL) { 
            return "setval";
        } else { 
            return null;
        }
    }

    public void prepareSetRef(DbsDMLStatement stmt) throws DbsException {
        dc = stmt.mainDC;
        // Failing here stops preparation with error 1001 before any sequence is read or changed.
        if (dc == null || dc.type != 0) { 
            throw new DbsException(EX.FUNC_SEQ, 1001, 
                                   "Wrong sequence use.");
        }
    }
}
