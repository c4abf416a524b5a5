package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.query.DbsDMLStatement;
import com.syretec.javusql.sql.SqlConst;

import java.math.BigDecimal;
import java.util.Vector;

// function ids: 23010 avg, 23020 count, 23030 max, 23040 min, 23060 stddev, 23070 sum
public
class FuncAggregate extends ExpArgExpression implements SqlConst {

    /**
     * denominator counts rows taken in; sumOfSq holds the sum of squares for stddev only.
     */
    boolean distinct;
    boolean asterisk;
    long denominator;
    ExpDistinct expDistinct;

    double sumOfSq;

    public FuncAggregate (int type, DbsExpression expr, boolean distinct,
			  boolean asterisk) {
        super (10, type, expr, null, null);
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
     * Type 10 returns only this aggregate and not the aggregates nested inside it; 5010 returns
     * the argument; 5020 returns aggregates nested in the argument.
     */
    public void getAll (int type, Vector v) {
	if (type == 10) {
	    v.addElement (this);
	} else if (type == 5010) {
	    if (arg1 != null) {
		v.addElement (arg1);
	    }
	} else if (type == 5020) {
	    if (argnum > 0) {
                arg1.getAll(10, v);
	    }
	}
	else {
	    super.getAll(type, v);
	}
    }
    
    public DbsType prepareType () throws DbsException {
        DbsType type, d1;

        if (id == 23020) {
            return DbsType.bigintType;
        }

        d1 = null;
        type = arg1.getType ();

        // max and min keep the argument type, and so does avg but for numerics, so avg of
        // integers is truncated.
        if (id == 23030 || id == 23040 || (id == 23010 && type.type != 2)) {
            d1 = type;
        } else if (id == 23060) {
	    d1 = DbsType.doubleType;
	} else if (type.type == 1) {
            d1 = DbsType.bigintType;
        } else if (type.type == 2) {
            // Sum of numerics, and the sum behind avg, gets ten more digits of length to hold the
            // growing total.
            d1 = new DbsType (2, type.length + 10,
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
        // With DISTINCT, a value already seen is skipped and is not counted.
        if (expDistinct != null && !expDistinct.checkDistinct()) {
            // not distinct and already calculated
            return;
        }
        // COUNT(*) counts every row, nulls included; the other forms skip nulls.
        if (id == 23020 && asterisk) {
            denominator++;
            return;
        }
        DbsVariant val = arg1.getValue ();
        if (val.isNull ()) {
            return;
        }
        denominator++;
        if (id == 23030) {
	    if (value.isNull() || DbsVariant.compare (val, value) > 0) {
		value.setValue (val);
	    }
        } else if (id == 23040) {
            if (value.isNull () || DbsVariant.compare (val, value) < 0) {
		value.setValue (val);
	    }
        } else if (id == 23060 || id == 23010 || id == 23070) {
	    // The first value is copied in as it is; later values are added in the type of the stored
	    // value.
	    if (value.isNull()) {
		value.setValue(val);
	    } else {
		if (value.type.type == 1) {
                    value.setInteger (value.getInteger () + val.getInteger ());
		} else if (value.type.type == 4) {
                    value.setFloat (value.getFloat () + val.getFloat ());
		} else if (value.type.type == 8) {
                    value.setDouble (value.getDouble () + val.getDouble ());
		} else if (value.type.type == 2) {
                    value.setNumeric (value.getNumeric ().add (val.getNumeric ()));
		}
	    }
	    if (id == 23060) {
		double dval = val.getDouble ();
		sumOfSq += dval * dval;
	    }
	}
    }

    // compute value -- after aggregation call this method
    public void computeValue () throws DbsException {
        // For sum, max and min the accumulated value is already the result.
        if (id == 23020) {
	    value.setInteger (denominator);
	} else if (id == 23010) {
	    if (denominator > 0) {
		if (value.type.type == 1) {
		    value.setInteger(value.getInteger() / denominator);
		} else if (value.type.type == 4) {
		    value.setFloat(value.getFloat() / denominator);
		} else if (value.type.type == 8) {
		    value.setDouble(value.getDouble() / denominator);
		} else if (value.type.type == 2) {
		    BigDecimal bd = value.getNumeric();
		    // The quotient keeps the scale of the sum and truncates.
		    bd = bd.divide(BigDecimal.valueOf(denominator), BigDecimal.ROUND_DOWN);
		    value.setNumeric(bd);
		} else {
		    value.setNull();
		}
	    } else {
		value.setNull();
	    }
	} else if (id == 23060) {
	    if (denominator > 1) {
		double a = denominator;
		double b = value.getDouble();
		// Sample standard deviation from n, sum and sum of squares; for example 1, 2, 3 gives
		// sqrt((3*14-36)/(3*2)) = 1.
		double stddev = Math.sqrt(((a * sumOfSq) - (b * b)) / (a * (a - 1)));
		value.setDouble(stddev);
	    } else {
		value.setNull();
	    }
	}
    }

    /**
     * Does nothing without DISTINCT; with it, a filter is built over the single argument.
     */
    public void prepareDistinct (DbsDMLStatement s) throws DbsException {
        if (!distinct) {
            return;
        }
        DbsExpressionVector v = new DbsExpressionVector ();
        v.addElement (arg1);
	expDistinct = new ExpDistinct(v);
	expDistinct.prepareDistinct(s);
    }

    public String getTmpName () {
	String funcName = getFuncName();
	if (arg1 != null && arg1.isParameter()) {
	    funcName += "_" + arg1.getTmpName();
	}
	return funcName;
    }

    public String getFuncName () {
        if (id == 23010) {
	    return "avg";
	}
        if (id == 23020) {
	    return "count";
	}
        if (id == 23030) {
	    return "max";
	}
        if (id == 23040) {
	    return "min";
	}
        if (id == 23060) {
	    return "stddev";
	}
        if (id == 23070) {
	    return "sum";
	}
	return null;
    }
}
