/*
 * Joins the string values of two argument expressions into this expression's own value, typed as
 * VARCHAR.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

public class ExpConcatenation extends ExpArgExpression { 
    public ExpConcatenation(DbsExpression left, DbsExpression right) {
        super(DbsExpression.EXP_CONCATENATION, 0, left, right, null);
    }

    public void computeValue() throws DbsException {
        DbsVariant.strConcat(arg1.getValue(), arg2.getValue(), value);
    }

    public DbsType prepareType() throws DbsException {
        // The declared width is the sum of both display sizes, e.g. widths 10 and 5 give VARCHAR
        // of 15.
        return new DbsType(DbsType.VARCHAR, arg1.getType().getDisplaySize() + arg2.getType().getDisplaySize());
    }
}
