/*
 * Base for expressions that hold their result in one reusable DbsVariant. getType builds that
 * variant once from the subclass's prepareType and keeps it. getValue makes sure the variant
 * exists, then runs computeValue on every call and returns the same object, so callers see its
 * contents change from row to row.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

public abstract
class ExpValueExpression extends DbsExpression {

    protected int id;
    protected DbsVariant value;

    public ExpValueExpression (int type, int id) {
        super (type);
	this.id = id;
    }

    public boolean isEqual (DbsExpression e) throws DbsException {
	if (e == this) {
	    return true;
	}
	if (expType != e.expType) {
	    return false;
	}
	// Beyond the expression kind, only id is compared; ExpVarArgExpression adds its argument list
	// to this test.
	return id == ((ExpValueExpression) e).id;
    }

    public DbsVariant getValue () throws DbsException {
        if (value == null) {
            getType ();
        }
	computeValue ();
        return value;
    }

    public DbsType getType () throws DbsException {
        if (value == null) {
            value = new DbsVariant (prepareType ());
        }
        return value.type;
    }

    public abstract DbsType prepareType () throws DbsException;

    public abstract void computeValue () throws DbsException;
}
