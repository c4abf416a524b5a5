/*
 * Computes one aggregate (count, sum, avg, min, max or stddev) over the rows of a group. For each
 * group the caller runs agtReset, then aggregate once per row, then computeValue once. Between
 * calls, value holds the running sum, minimum or maximum, denominator counts the rows taken, and
 * sumOfSq collects the squares for stddev. With distinct, prepareDistinct sets up an ExpDistinct
 * over the argument, and aggregate skips rows it reports as already seen.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.query.DbsDMLStatement;
import com.syretec.javusql.sql.SqlConst;

import java.math.BigDecimal;
import java.util.Vector;

public
class FuncAggregate extends ExpArgExpression implements SqlConst {

    boolean distinct;
    boolean asterisk;
    /**
     * Rows counted since the last reset: every row for count(*), otherwise only rows whose
     * argument is not null.
     */
    long denominator;
    /**
     * Null unless distinct was requested and prepareDistinct has run.
     */
    ExpDistinct expDistinct;

    /**
     * Sum of the squared argument values, used only by stddev.
     */
    double sumOfSq;

    public FuncAggregate (int type, DbsExpression expr, boolean distinct,
			  boolean asterisk) {
        super (DbsExpression.EXP_AGGREGATE, type, expr, null, null);
        this.distinct = distinct;
        this.asterisk = asterisk;
        sumOfSq = 0D;
        denominator = 0;
    }

    public boolean isEqual(DbsExpression e) throws DbsException {
	if (!super.isEqual(e)) {
	    return false;
	}
	FuncAggregate fa = (FuncAggregate) e;
	return distinct == fa.distinct && asterisk == fa.asterisk;
    }

    /**
     * EXP_AGGREGATE returns only this aggregate and not the aggregates nested inside it;
     * GET_AGTARGS returns the argument; GET_L2AGT returns aggregates nested in the argument.

     */
    public void getAll (int type, Vector v) {
	if (type == EXP_AGGREGATE) {
	    v.addElement (this);
	} else if (type == GET_AGTARGS) {
	    if (arg1 != null) {
		v.addElement (arg1);
	    }
	} else if (type == GET_L2AGT) {
	    if (argnum > 0) {
                arg1.getAll(EXP_AGGREGATE, v);
	    }
	}
	else {
	    super.getAll(type, v);
	}
    }
    
    public DbsType prepareType () throws DbsException {
        DbsType type, d1;

        // count always gives a bigint without looking at the argument, so count(*) needs no typed
        // argument.
        if (id == IDF_COUNT) {
            return DbsType.bigintType;
        }

        d1 = null;
        type = arg1.getType ();

        // max and min keep the argument type, and so does avg but for numerics, so avg of
        // integers is truncated.
        if (id == IDF_MAX || id == IDF_MIN || (id == IDF_AVG && type.type != DbsType.NUMERIC)) {
            d1 = type;
        } else if (id == IDF_STDDEV) {
	    // stddev accumulates its sum in a double, so the final formula works in floating point.
	    d1 = DbsType.doubleType;
	} else if (type.type == DbsType.INTEGER) {
            d1 = DbsType.bigintType;
        } else if (type.type == DbsType.NUMERIC) {
            // Sum of numerics, and the sum behind avg, gets ten more digits of length to hold the
            // growing total.
            d1 = new DbsType (DbsType.NUMERIC, type.length + 10,
			      type.scale);
        } else {
            d1 = DbsType.doubleType;
        }
        return d1;
    }

    // resets the accumulated state before a new group
    public void agtReset () throws DbsException {
	denominator = 0;
        // set value to null
	value.setNull();
	sumOfSq = 0D;
	if (expDistinct != null) {
	    expDistinct.resetDistinct();
	}
    }

    public void aggregate () throws DbsException {
        // With distinct, a repeated argument value adds nothing, so count(distinct x) counts each
        // value once.
        if (expDistinct != null && !expDistinct.checkDistinct()) {
            // not distinct and already calculated
            return;
        }
        // count(*) counts the row before the argument is read, so rows with nulls are counted too.
        if (id == IDF_COUNT && asterisk) {
            denominator++;
            return;
        }
        DbsVariant val = arg1.getValue ();
        // Null arguments are skipped entirely and not counted, so avg and stddev divide by the
        // non-null rows only.
        if (val.isNull ()) {
            return;
        }
        denominator++;
        if (id == IDF_MAX) {
	    if (value.isNull() || DbsVariant.compare (val, value) > 0) {
		value.setValue (val);
	    }
        } else if (id == IDF_MIN) {
            if (value.isNull () || DbsVariant.compare (val, value) < 0) {
		value.setValue (val);
	    }
        } else if (id == IDF_STDDEV || id == IDF_AVG || id == IDF_SUM) {
	    // The first value is copied into value, and later values are added in the result type; an
	    // integer sum over 2, 5 and 7 runs 2, 7, 14.
	    if (value.isNull()) {
		value.setValue(val);
	    } else {
		if (value.type.type == DbsType.INTEGER) {
                    value.setInteger (value.getInteger () + val.getInteger ());
		} else if (value.type.type == DbsType.FLOAT) {
                    value.setFloat (value.getFloat () + val.getFloat ());
		} else if (value.type.type == DbsType.DOUBLE) {
                    value.setDouble (value.getDouble () + val.getDouble ());
		} else if (value.type.type == DbsType.NUMERIC) {
                    value.setNumeric (value.getNumeric ().add (val.getNumeric ()));
		}
	    }
	    if (id == IDF_STDDEV) {
		double dval = val.getDouble ();
		sumOfSq += dval * dval;
	    }
	}
    }

    // compute value -- after aggregation call this method
    public void computeValue () throws DbsException {
        // count, avg and stddev finish here, while sum, min and max already hold their result in
        // value. Because avg and stddev overwrite value, this must run once per group, after the
        // last aggregate call.
        if (id == IDF_COUNT) {
	    value.setInteger (denominator);
	} else if (id == IDF_AVG) {
	    if (denominator > 0) {
		// Integer averages truncate: 1 and 2 sum to 3, which gives 1.
		if (value.type.type == DbsType.INTEGER) {
		    value.setInteger(value.getInteger() / denominator);
		} else if (value.type.type == DbsType.FLOAT) {
		    value.setFloat(value.getFloat() / denominator);
		} else if (value.type.type == DbsType.DOUBLE) {
		    value.setDouble(value.getDouble() / denominator);
		} else if (value.type.type == DbsType.NUMERIC) {
		    BigDecimal bd = value.getNumeric();
		    // The division keeps the sum's scale and truncates, so 10.00 over 3 rows gives 3.33.
		    bd = bd.divide(BigDecimal.valueOf(denominator), BigDecimal.ROUND_DOWN);
		    value.setNumeric(bd);
		} else {
		    value.setNull();
		}
	    } else {
		// A group with no non-null rows gives null.
		value.setNull();
	    }
	} else if (id == IDF_STDDEV) {
	    if (denominator > 1) {
		double a = denominator;
		double b = value.getDouble();
		// Sample standard deviation from n, the sum and the sum of squares: for 1, 2 and 3, n=3,
		// the sum is 6 and the squares total 14, so (42 - 36) / 6 = 1 and the result is 1.0.
		double stddev = Math.sqrt(((a * sumOfSq) - (b * b)) / (a * (a - 1)));
		value.setDouble(stddev);
	    } else {
		// Fewer than two rows gives null.
		value.setNull();
	    }
	}
    }

    public void prepareDistinct (DbsDMLStatement s) throws DbsException {
        if (!distinct) {
            return;
        }
        // Distinctness is tracked over the single argument, wrapped in a one-element list.
        DbsExpressionVector v = new DbsExpressionVector ();
        v.addElement (arg1);
	expDistinct = new ExpDistinct(v);
	expDistinct.prepareDistinct(s);
    }

    /**
     * Names a temporary column after the function and adds the argument's name when isParameter
     * holds for it, as in sum_price.
     */
    public String getTmpName () {
	String funcName = getFuncName();
	if (arg1 != null && arg1.isParameter()) {
	    funcName += "_" + arg1.getTmpName();
	}
	return funcName;
    }

    public String getFuncName () {
        if (id == IDF_AVG) {
	    return "avg";
	}
        if (id == IDF_COUNT) {
	    return "count";
	}
        if (id == IDF_MAX) {
	    return "max";
	}
        if (id == IDF_MIN) {
	    return "min";
	}
        if (id == IDF_STDDEV) {
	    return "stddev";
	}
        if (id == IDF_SUM) {
	    return "sum";
	}
	// An unknown id gives null.
	return null;
    }
}
