/*
 * Negates its single argument and keeps the argument's type as the result type, passing nulls
 * through unchanged; DbsVariant.negate writes the negated value into this expression's own value.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

public
class ExpUnaryMinus extends ExpArgExpression {

    public ExpUnaryMinus (DbsExpression arg) {
        super (DbsExpression.EXP_UNARY_MINUS, 0, arg, null, null);
    }

    public DbsType prepareType () throws DbsException {
        return arg1.getType ();
    }

    public void computeValue () throws DbsException {
        DbsVariant argval = arg1.getValue ();
	if (argval.isNull ()) {
	    value.setNull();
	} else {
	    DbsVariant.negate (argval, value);
	}
    }

}
