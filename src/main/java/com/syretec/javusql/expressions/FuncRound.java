/*
 * Implements round and trunc with an optional count of decimal places, where a negative count acts
 * left of the decimal point. prepareType keeps the argument's type and adjusts numeric scale when
 * the count is known at prepare time. computeValue branches on that result type, using integer
 * arithmetic, scaled double arithmetic or BigDecimal scale changes. round takes halves away from
 * zero and trunc moves toward zero in each branch.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.sql.SqlConst;

import java.math.BigDecimal;

public class FuncRound extends ExpArgFunction { 

    public FuncRound(int id, DbsExpression self, DbsExpression arg2)
    {
        super(DbsExpression.EXP_FUNC_ROUND, id, self, arg2, null);
    }
    
    public void computeValue() throws DbsException {         
        double      d = 0;
        long        l = 0;
        BigDecimal  bd = null;
        // The place count is read from arg2 only when the result type has the NUMBER_KIND bit;
        // otherwise it stays 0.
        boolean     isInt = (value.type.type & DbsType.NUMBER_KIND) != 0;
        int         i = 0;

        value.setNull();
        
        DbsVariant  v = arg1.getValue();
        if (v.isNull()) return;
        if (argnum > 1) { 
            DbsVariant v2 = arg2.getValue(); 
            if ( v2.isNull() ) return;
            i = isInt 
                ? (int)v2.getInteger()
                : 0;
        }
        if (value.type.type == DbsType.INTEGER) {
            long nl = v.getInteger();
            long dl;
            // More than 20 places to the left gives 0 outright.
            if (i < 0 && i < -20) { 
                nl = 0;
            }
            else if (i < 0) { 
                if (id == SqlConst.IDF_TRUNC) { 
                    // Example trunc(1789, -2): dl is 100, 1789 / 100 = 17, and times 100 gives
                    // 1700.
                    dl = (long)Math.pow(10, -i);
                    if (dl != 0) { 
                        nl /= dl;
                        nl *= dl;
                    }
                } else { 
                    // count half-units, round an odd count away from zero
                    dl = (long)Math.pow(10, -i)/2;
                    if (dl != 0) { 
                        // Example round(1750, -2): dl is 50 and 1750 / 50 = 35 half-units. The odd
                        // count moves to 37, halving and doubling gives 36, and 36 * 50 = 1800. By
                        // the same steps 1749 gives 34 and then 1700.
                        nl /= dl;
                        if ((nl & 1) != 0) { 
                            nl += (nl > 0) ? 2 : -2;
                        }
                        nl /= 2;
                        nl *= 2;
                        nl *= dl;
                    }
                }
            }
            l = nl;      
            value.setInteger(l);
        } else if (value.type.type == DbsType.FLOAT || value.type.type == DbsType.DOUBLE) {
            d = v.getDouble();
            // Scaling by 10^i moves the rounding point to the units, so round(2.345, 2) works on
            // 234.5, although the binary value may lie slightly off the decimal one.
            double p10i = Math.pow(10, i);
            d *= p10i;
            if (id == SqlConst.IDF_ROUND) {
                // Halves round away from zero, as in the integer and numeric branches. A value
                // past the long range is whole already and is kept as it is.
                if (Math.abs(d) < Long.MAX_VALUE)
                    d = d < 0.0 ? -Math.round(-d) : Math.round(d);
            } else {
                // trunc moves toward zero, using ceil for negatives and floor for positives.
                d = d < 0.0 ? Math.ceil(d) : Math.floor(d);
            }
            d = d/p10i;
            if (value.type.type == DbsType.DOUBLE) { 
                value.setDouble(d);
            } else { 
                value.setFloat((float)d);
            }
        } 
        if (value.type.type == DbsType.NUMERIC) { 
            bd = v.getNumeric();
            // Holds the rounding mode: half up for round, down for trunc.
            int scale = id == SqlConst.IDF_ROUND 
                ? BigDecimal.ROUND_HALF_UP 
                : BigDecimal.ROUND_DOWN;
            // For negative places the point moves left, the value is rounded to a whole number,
            // and the point moves back. round(1750.00, -2) gives 17.5000, then 18, then 1800.
            bd = i >= 0 
                ? bd.setScale(i, scale)
                : bd.movePointLeft(-i).setScale(0, scale).movePointRight(-i);
            value.setNumeric(bd);
        }  
    }
    
    public DbsType prepareType() throws DbsException { 
        DbsType type = arg1.getType();
        if (type.type == DbsType.NUMERIC) {
            // The scale can only be fixed at prepare time when the precision is a constant
            // literal or missing (0); otherwise the argument's type is kept.
            int prec = argnum > 1 ? type.scale : 0;
            if (argnum > 1 && arg2.isConstNumLiteral()) { 
                prec = (int)arg2.getValue().getInteger();
            }
            // A NUMERIC(10,4) rounded to 2 places becomes NUMERIC(8,2), keeping 6 integer digits.
            // Without a second argument it becomes NUMERIC(6,0), and a negative constant leaves
            // the type as it is.
            if (prec >= 0 && prec != type.scale) { 
                type = new DbsType(DbsType.NUMERIC, type.length - type.scale + prec, prec);
            }
        }    
        return type;
    }
    
    public String getFuncName() { 
        if (id == SqlConst.IDF_ROUND) { 
            return "round";
        } else if (id == SqlConst.IDF_TRUNC) {
            return "trunc";
        } else { 
            return null;
        }
    }
}
