/*
 * Base for value expressions over an argument list of any length. Typing, equality, collecting,
 * height, replacement and preparation each walk the list in order and delegate to every argument.
 * The result variant is created only after all arguments have been typed.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

import java.util.Vector;

public abstract
class ExpVarArgExpression extends ExpValueExpression {

    public DbsExpressionVector arg;
    
    public ExpVarArgExpression (int type, int id, DbsExpressionVector arg) {
        super (type, id);
        this.arg = arg;
    }

    public boolean isEqual (DbsExpression e) throws DbsException {
	if (!super.isEqual(e)) {
	    return false;
	}
	ExpVarArgExpression ea = (ExpVarArgExpression) e;
	// Equal only with the same number of arguments, each equal to the one at the same position.
	if (arg.size() != ea.arg.size()) {
	    return false;
	}
	for (int i = 0; i < arg.size(); i++) {
	    if (!arg.elementAt(i).isEqual(ea.arg.elementAt(i))) {
		return false;
	    }
	}
	return true;
    }

    public DbsType getType () throws DbsException {
        if (value == null) {
	    // Arguments are typed first so that their types are settled before prepareType reads them.
	    for (int i = 0; i < arg.size(); i++) {
		arg.elementAt(i).getType();
	    }
            value = new DbsVariant (prepareType ());
        }
        return value.type;
    }

    public void getAll (int type, Vector v) {
	super.getAll(type, v);
	for (int i = 0; i < arg.size(); i++) {
	    arg.elementAt(i).getAll(type, v);
	}
    }

    /**
     * Height is one more than the tallest argument; an empty list gives 1.
     */
    public int getHeight () {
	int max = 0;
	int th;
	for (int i = 0; i < arg.size(); i++) {
	    th = arg.elementAt(i).getHeight();
	    if (th > max) {
		max = th;
	    }
	}
	return max + 1;
    }

    public void replaceAll (DbsExpression src, DbsExpression dest) throws DbsException {
	for (int i = 0; i < arg.size(); i++) {
	    DbsExpression e = arg.elementAt(i);
	    // A matching argument is replaced and its replacement is not searched further; other
	    // arguments are searched recursively.
	    if (e.isEqual(src)) {
		arg.setElementAt(dest, i);
	    } else {
		e.replaceAll(src, dest);
	    }
	}
    }

    public void prepareAfterRefs () throws DbsException {
	for (int i = 0; i < arg.size(); i++) {
	    arg.elementAt(i).prepareAfterRefs();
	}
    }

    // PROP_AND: all arguments must match, PROP_OR: any argument may match

    public boolean is(int type, Object ctx) {
        // With PROP_AND the result starts true and every argument must agree; with PROP_OR it
        // starts false and one agreeing argument is enough. Every argument is still asked in both
        // modes. Without either flag the answer is false, and an empty list gives true only for
        // PROP_AND.
        boolean add = (type & PROP_AND) != 0;
        for (int i = 0; i < arg.size(); i++) {
            if ((type & PROP_AND) != 0) {
                add = arg.elementAt(i).is(type, ctx) && add;
            } else if ((type & PROP_OR) != 0) {
                add = arg.elementAt(i).is(type, ctx) || add;
            } else {
                return false;
            }
        }
        return add;
    }
}
