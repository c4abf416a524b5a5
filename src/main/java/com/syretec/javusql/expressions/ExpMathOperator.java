/*
 * Evaluates the binary arithmetic operators ^, *, +, -, / and % over numbers, intervals, dates and
 * times. prepareType looks at both argument types and either picks a result type or rejects the
 * pair with error 1007. computeValue then branches on the result type held in value and converts
 * both arguments to that type before applying the operator. A null in either argument gives a null
 * result, and each division path reports a zero divisor with its own error code, 1001 to 1005.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.sql.SqlConst;

import java.math.BigDecimal;

// type codes: 1 integer, 2 numeric, 4 real, 8 double,
//             0x1000 date, 0x2000 time, 0x4000 datetime
public
class ExpMathOperator extends ExpArgExpression {

    public ExpMathOperator (int op, DbsExpression arg1, DbsExpression arg2) {
        super (DbsExpression.EXP_MATHEXP, op, arg1, arg2, null);
    }

    public void computeValue () throws DbsException {
        DbsVariant argval1, argval2;

        argval1 = arg1.getValue ();
        if (argval1.isNull ()) {
            value.setNull ();
            return;
        }
        // Reached only when arg1 is not null; a null left operand returns before arg2 is evaluated
        // at all.
        argval2 = arg2.getValue ();
        if (argval2.isNull ()) {
            value.setNull ();
            return;
        }

        // The branch follows the result type in value, not the argument types: when the result is
        // NUMERIC, both sides are read with getNumeric even if one of them is an integer.
        if (value.type.type == DbsType.DOUBLE) {
            // cast both arguments to double
            double a1 = argval1.getDouble ();
            double a2 = argval2.getDouble ();
            double res;
            // Only this double branch handles IDO_EXPONENT, because prepareType gives every
            // exponent a double result; for example 2 ^ 0.5 gives about 1.414.
            if (id == SqlConst.IDO_EXPONENT) {
                res = Math.pow (a1, a2);
            } else if (id == SqlConst.IDO_MULTIPLY) {
                res = a1 * a2;
            } else if (id == SqlConst.IDO_PLUS) {
                res = a1 + a2;
            } else if (id == SqlConst.IDO_MINUS) {
                res = a1 - a2;
            } else {
                // division or modulo
                if (a2 == 0) {
                    // Checked before either operator, so x % 0 fails here too; without the check,
                    // double division would give infinity or NaN instead of an error.
                    throw new DbsException (EX.MATH_EXP, 1001,
				            "Division by zero.");
                }
                if (id == SqlConst.IDO_DIVIDE) {
                    res = a1 / a2;
                } else if (id == SqlConst.IDO_REMAINDER) {
                    // The remainder keeps the sign of a1, as for integers: 5 % 3 gives 2.
                    res = a1 % a2;
                } else {
                    // Any other operator code yields 0 rather than an error.
                    res = 0;
                }
            }
            value.setDouble (res);
        } else if (value.type.type == DbsType.FLOAT) {
            // cast both arguments to float
            float a1 = argval1.getFloat ();
            float a2 = argval2.getFloat ();
            float res;
            // There is no exponent case here, since prepareType never gives a float result for ^.
            if (id == SqlConst.IDO_MULTIPLY) {
                res = a1 * a2;
            } else if (id == SqlConst.IDO_PLUS) {
                res = a1 + a2;
            } else if (id == SqlConst.IDO_MINUS) {
                res = a1 - a2;
            } else {
                // division or modulo
                if (a2 == 0) {
                    throw new DbsException (EX.MATH_EXP, 1002,
				            "Division by zero.");
                }
                if (id == SqlConst.IDO_DIVIDE) {
                    res = a1 / a2;
                } else if (id == SqlConst.IDO_REMAINDER) {
                    res = a1 % a2;
                } else {
                    res = 0;
                }
            }
            value.setFloat (res);
        } else if (value.type.type == DbsType.INTEGER) {
            // Integer results are computed in long: / truncates toward zero, so 7 / 2 gives 3 and
            // -7 / 2 gives -3, and % takes the dividend's sign, so -7 % 2 gives -1.
            long a1 = argval1.getInteger ();
            long a2 = argval2.getInteger ();
            long res;
            if (id == SqlConst.IDO_MULTIPLY) {
                res = a1 * a2;
            } else if (id == SqlConst.IDO_PLUS) {
                res = a1 + a2;
            } else if (id == SqlConst.IDO_MINUS) {
                res = a1 - a2;
            } else {
                // division or modulo
                if (a2 == 0) {
                    // Without this check, long division by zero would throw Java's
                    // ArithmeticException instead of a DbsException.
                    throw new DbsException (EX.MATH_EXP, 1003,
				            "Division by zero.");
                }
                if (id == SqlConst.IDO_DIVIDE) {
                    res = a1 / a2;
                } else if (id == SqlConst.IDO_REMAINDER) {
                    res = a1 % a2;
                } else {
                    res = 0;
                }
            }
            value.setInteger (res);
        } else if (value.type.type == DbsType.NUMERIC) {
            // Multiply, add and subtract keep the full BigDecimal precision, so 1.25 * 0.5 gives
            // 0.625.
            BigDecimal a1 = argval1.getNumeric ();
            BigDecimal a2 = argval2.getNumeric ();
            BigDecimal res;
            if (id == SqlConst.IDO_MULTIPLY) {
                res = a1.multiply (a2);
            } else if (id == SqlConst.IDO_PLUS) {
                res = a1.add (a2);
            } else if (id == SqlConst.IDO_MINUS) {
                res = a1.subtract (a2);
            } else {
                // division or modulo
                try {
                    if (id == SqlConst.IDO_DIVIDE) {
                        // The quotient is cut to the result type's scale, truncating toward zero:
                        // 1 / 3 at scale 2 gives 0.33, and -2 / 3 gives -0.66.
                        res = a1.divide (a2, value.type.scale, BigDecimal.ROUND_DOWN);
                    } else if (id == SqlConst.IDO_REMAINDER) {
                        // Modulo keeps fractions, so 7.9 % 2.5 gives 0.4.
                        res = a1.remainder (a2);
                    } else {
                        res = new BigDecimal (0);
                    }
                } catch (ArithmeticException ae) {
                    // BigDecimal reports a zero divisor with ArithmeticException for both divide
                    // and remainder, so this one catch covers both operators.
                    throw new DbsException (EX.MATH_EXP, 1004,
				            "Division by zero.");
                }
            }
            value.setNumeric (res);
        } else if ( (value.type.type & 0x7000) != 0) {
            // A date, time or datetime result (mask 0x7000, the sum of the three temporal codes
            // listed above): each side is read by its own type, and a side that is not temporal is
            // read through getInterval with the flag computed here.
            boolean interval_year = (value.type.type & DbsType.TIME_KIND) != 0;
            long a1, a2, res;
            if (argval1.type.type == DbsType.DATE) {
                a1 = argval1.getDate ();
            } else if (argval1.type.type == DbsType.TIME) {
                a1 = argval1.getTime ();
            } else if (argval1.type.type == DbsType.DATETIME) {
                a1 = argval1.getDateTime ();
            } else {
                a1 = argval1.getInterval (interval_year);
            }
            if (argval2.type.type == DbsType.DATE) {
                a2 = argval2.getDate ();
            } else if (argval2.type.type == DbsType.TIME) {
                a2 = argval2.getTime ();
            } else if (argval2.type.type == DbsType.DATETIME) {
                a2 = argval2.getDateTime ();
            } else {
                a2 = argval2.getInterval (interval_year);
            }
            // prepareType gives a temporal result only for + and -, so every operator other than +
            // is treated as subtraction.
            if (id == SqlConst.IDO_PLUS) {
                res = a1 + a2;
            } else {
                res = a1 - a2;
            }
            value.setDateTime (res);
        } else if ( (value.type.type & DbsType.INTERVAL_KIND) != 0) {
            // An interval result from two temporal values, which prepareType allows only for
            // subtraction: if either side is a datetime both are read as datetimes, otherwise as
            // dates if either is a date, otherwise as times.
            if ( (argval1.type.type & 0x7000) != 0) {
                if (( (argval1.type.type | argval2.type.type) &
                    DbsType.DATETIME) != 0) {
                    value.setInterval (argval1.getDateTime () -
                                       argval2.getDateTime ());
                } else if (( (argval1.type.type | argval2.type.type) &
                             DbsType.DATE) != 0) {
                    value.setInterval (argval1.getDate () - argval2.getDate ());
                } else {
                    value.setInterval (argval1.getTime () - argval2.getTime ());
                }
            } else {
                long a1, a2, res = 0, resd = 0, resh = 0;
                boolean interval_year = (value.type.type &
                                         DbsType.INTERVAL_SECOND) != 0;
                // A numeric argument is read as a whole count, not as an interval: the left side
                // only for *, the right side for * and /. An interval of 10 divided by 4 gives 2,
                // because the long division truncates.
                if ( (argval1.type.type & DbsType.NUMBER_KIND) != 0 &&
                    (id == SqlConst.IDO_MULTIPLY)) {
                    a1 = argval1.getInteger ();
                } else {
                    a1 = argval1.getInterval (interval_year);
                }
                if ( (argval2.type.type & DbsType.NUMBER_KIND) != 0 &&
                    (id == SqlConst.IDO_MULTIPLY || id == SqlConst.IDO_DIVIDE)) {
                    a2 = argval2.getInteger ();
                } else {
                    a2 = argval2.getInterval (interval_year);
                }
                if (id == SqlConst.IDO_PLUS) {
                    res = a1 + a2;
                } else if (id == SqlConst.IDO_MINUS) {
                    res = a1 - a2;
                } else if (id == SqlConst.IDO_MULTIPLY) {
                    res = a1 * a2;
                } else if (id == SqlConst.IDO_DIVIDE) {
                    if (a2 == 0) {
                        throw new DbsException (EX.MATH_EXP, 1005,
					            "Division by zero.");
                    }
                    res = a1 / a2;
                }
                // Operators other than + - * / would leave res at 0, but prepareType admits none
                // of them for an interval result.
                value.setInterval (res);
            }
        }
    }

    /**
     * The rules are tried in a fixed order: text, binary or boolean first, then temporal, then
     * interval, then numbers. So a date plus an interval is judged by the temporal rules, not the
     * interval ones.
     */
    public DbsType prepareType () throws DbsException {
        DbsType type1, type2;
        DbsType rtype = null;

        type1 = arg1.getType ();
        type2 = arg2.getType ();

        // OR of both type codes: a bit set here means at least one argument has that kind.
        int ormask = type1.type | type2.type;

        // Text, binary and boolean types never take part in arithmetic.
        if ( (ormask & (DbsType.BYTESTRING_KIND | DbsType.BOOLEAN)) != 0) {
            throwNotAllowed ();
        } else if ( (ormask & 0x7000) != 0) {
            // at least one is temporal
            DbsType left, right;
            // left is the temporal side and right is the other one, so date + interval and
            // interval + date are judged alike.
            if ( (type1.type & 0x7000) != 0) {
                left = type1;
                right = type2;
            } else {
                left = type2;
                right = type1;
            }
            // Two temporal values may only be subtracted; the difference is a seconds interval
            // when either has the time kind bit, and a day interval otherwise.
            if ( (right.type & 0x7000) != 0) {
                if (id != SqlConst.IDO_MINUS) {
                    throwNotAllowed ();
                } else if ( (ormask & DbsType.TIME_KIND) != 0) {
                    rtype = DbsType.intervalsecondType;
                } else {
                    rtype = DbsType.intervaldayType;
                }
            } else if ( (right.type & (DbsType.INTERVAL_KIND | DbsType.NUMBER_KIND)) != 0 &&

                       (id == SqlConst.IDO_MINUS || id == SqlConst.IDO_PLUS)) {
                // A temporal value plus or minus an interval or a number keeps the temporal side's
                // type; any other operator leaves rtype null and fails at the bottom.
                rtype = left;
            }
        } else if ( (ormask & DbsType.INTERVAL_KIND) != 0) {
            // An interval plus or minus an interval, and an interval times or divided by a number,
            // keep the interval's type; computeValue reads numbers as counts there.
            boolean interval1 = (type1.type & DbsType.INTERVAL_KIND) != 0;
            boolean interval2 = (type2.type & DbsType.INTERVAL_KIND) != 0;
            if (interval1 && interval2 && (id == SqlConst.IDO_PLUS || id == SqlConst.IDO_MINUS)) {
                rtype = DbsType.preceding (type1, type2);
            } else if (interval1 && (type2.type & DbsType.NUMBER_KIND) != 0 && (id == SqlConst.IDO_MULTIPLY || id == SqlConst.IDO_DIVIDE)) {
                rtype = type1;
            } else if (interval2 && (type1.type & DbsType.NUMBER_KIND) != 0 && id == SqlConst.IDO_MULTIPLY) {
                rtype = type2;
            }
        } else if ( (ormask & DbsType.NUMBER_KIND) != 0) {
            // Any double operand, or any exponent, gives double; otherwise float wins over
            // numeric, and numeric wins over integer.
            if ( (ormask & DbsType.DOUBLE) != 0 || id == SqlConst.IDO_EXPONENT) {
                rtype = DbsType.doubleType;
            } else if ( (ormask & DbsType.FLOAT) != 0) {
                rtype = DbsType.floatType;
            } else if ( (ormask & DbsType.NUMERIC) != 0) {
                // d = digits before the decimal point, s = scale
                int d1 = 0, s1 = 0, d2 = 0, s2 = 0;
                // Each side is reduced to d digits before the point and s after it; an integer
                // counts as its display size plus one digit, with scale 0.
                if (type1.type == DbsType.NUMERIC) {
                    s1 = type1.scale;
                    d1 = type1.length - s1;
                } else if (type1.type == DbsType.INTEGER) {
                    d1 = type1.getDisplaySize () + 1;
                } else {
                    throwNotAllowed ();
                }
                if (type2.type == DbsType.NUMERIC) {
                    s2 = type2.scale;
                    d2 = type2.length - s2;
                } else if (type2.type == DbsType.INTEGER) {
                    d2 = type2.getDisplaySize () + 1;
                } else {
                    throwNotAllowed ();
                }
                // Worked pair NUMERIC(5,2) and NUMERIC(7,3), so d1=3, s1=2, d2=4, s2=3: + and -
                // give NUMERIC(8,3), which is the longer integer part, the larger scale and one
                // digit for a carry.
                if (id == SqlConst.IDO_MINUS || id == SqlConst.IDO_PLUS) {
                    if (d1 < d2) {
                        d1 = d2;
                    }
                    if (s1 < s2) {
                        s1 = s2;
                    }
                    rtype = new DbsType (DbsType.NUMERIC, d1 + s1 + 1, s1);
                } else if (id == SqlConst.IDO_MULTIPLY) {
                    // For the same pair, * gives NUMERIC(12,5), because the digits and scales of
                    // both sides add up.
                    rtype = new DbsType (DbsType.NUMERIC, d1 + d2 + s1 + s2, s1 + s2);
                } else if (id == SqlConst.IDO_DIVIDE) {
                    // For the same pair, / gives l = 3 + 3 = 6 and scale 3, so NUMERIC(9,3).
                    int l = d1 + s2;
                    if (s1 < s2) {
                        s1 = s2;
                    }
                    rtype = new DbsType (DbsType.NUMERIC, l + s1, s1);
                } else if (id == SqlConst.IDO_REMAINDER) {
                    // The smaller integer part bounds a remainder's magnitude, so the smaller d is
                    // used; the same pair gives NUMERIC(6,3).
                    if (d1 > d2) {
                        d1 = d2;
                    }
                    if (s1 < s2) {
                        s1 = s2;
                    }
                    rtype = new DbsType (DbsType.NUMERIC, d1 + s1, s1);
                }
            } else if ( (type1.type & DbsType.INTEGER) != 0 &&
                       (type2.type & DbsType.INTEGER) != 0) {
                // Two integers give an integer as long as the longer input, so lengths 4 and 9
                // give 9.
                int length = (type1.length > type2.length) ? type1.length :
                    type2.length;
                rtype = new DbsType (DbsType.INTEGER, length);
            }
        }
        // Catches every combination no branch above accepted, such as number % interval or
        // interval ^ number.
        if (rtype == null) {
            throwNotAllowed ();
        }
        return rtype;
    }

    /**
     * Never returns normally: it throws error 1007, with both argument types in readable form
     * around the operator symbol.
     */
    private void throwNotAllowed () throws DbsException {
        throw new DbsException (EX.MATH_EXP, 1007,
		        "Data types not allowed: " +
		        arg1.getType ().getHrSchema () +
		        " " + getOpString () + " " +
		        arg2.getType ().getHrSchema ());
    }

    /**
     * Maps id to its SQL symbol for error messages; an unknown id throws error 1006 here, so
     * throwNotAllowed then reports 1006 instead of 1007.
     */
    private String getOpString () throws DbsException {
        String os;
        if (id == SqlConst.IDO_EXPONENT) {
            os = "^";
        } else if (id == SqlConst.IDO_MULTIPLY) {
            os = "*";
        } else if (id == SqlConst.IDO_PLUS) {
            os = "+";
        } else if (id == SqlConst.IDO_MINUS) {
            os = "-";
        } else if (id == SqlConst.IDO_DIVIDE) {
            os = "/";
        } else if (id == SqlConst.IDO_REMAINDER) {
            os = "%";
        } else {
            throw new DbsException (EX.MATH_EXP, 1006,
		            "Query processing error.");
        }
        return os;
    }
}
