/*
 * Evaluates value IN (list) with SQL three-valued logic, comparing the first argument with each
 * later one through DbsVariant.compare, and exposes the outcome as a boolean value.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

// value IN (list): the first argument is the value, the rest is the list

public
class ExpScalarIn extends ExpVarArgExpression {

    public ExpScalarIn (DbsExpressionVector scalarValues) {
        super (DbsExpression.EXP_SCALARINEXP, 0, scalarValues);
    }

    public int getBool () throws DbsException {
        // Stays false unless a match or a null element is seen. A match returns true at once, even
        // after a null, while a null only turns a final false into unknown: 3 IN (1, NULL, 3) is
        // true, 3 IN (1, NULL) is unknown, and 3 IN (1, 2) is false.
        int result = BOOL_FALSE;
        DbsVariant value = null;
        value = arg.firstElement ().getValue ();
        if (value.isNull ()) {
            return BOOL_UNKNOWN;
        }

        // first element is already processed
        for (int i = 1; i < arg.size (); i++) {
            DbsVariant temp;
            temp = arg.elementAt (i).getValue ();
            if (temp.isNull ()) {
                result = BOOL_UNKNOWN;
            } else if (DbsVariant.compare (value, temp) == 0) {
                result = BOOL_TRUE;
                break;
            }
        }
        return result;
    }

    public void computeValue () throws DbsException {
        int result = getBool ();
        // -1 becomes SQL null, 1 becomes true, and any other result becomes false.
        if (result == -1) {
            value.setNull ();
        } else {
            value.setBoolean (result == 1);
        }
    }

    public DbsType prepareType () throws DbsException {
        return DbsType.booleanType;
    }

}
