/*
 * Computes the numeric SQL functions, split by id into three ranges. The first holds real
 * functions worked in double (trigonometry, exp, ln, pi, power, sqrt). The second holds bitwise
 * and, or and xor on two integers, and the third holds abs, ceiling, floor and sign, which keep
 * the argument's type. computeValue first reads up to argnum arguments and returns null if any is
 * null, then dispatches on the range. prepareType returns double, integer or arg1's type for the
 * same ranges, and the third range of computeValue branches on that result type.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.sql.SqlConst;

import java.math.BigDecimal;

public class FuncMath extends ExpArgFunction {
    
    public FuncMath(int id, DbsExpression arg1, DbsExpression arg2) {
        super(DbsExpression.EXP_FUNC_MATH, id, arg1, arg2, null);
    }
    
    public void computeValue() throws DbsException {
        DbsVariant   v1, v2 = null; 
        // Every early return below leaves this null: a null argument, a bitwise call with fewer
        // than two arguments, a third-range call without exactly one argument, or a result type no
        // branch handles.
        value.setNull();
        if (argnum > 0) { 
            v1 = arg1.getValue();
            if (v1.isNull()) { 
                return;
            }
        } else { 
            // Functions without arguments, such as pi, get no v1, and the real functions then use
            // 0 for any missing argument.
            v1 = null;
        }
        if (argnum > 1) { 
            v2 = arg2.getValue();
            if (v2.isNull()) { 
                return;
            }
        } else { 
            v2 = null;
        }
        // Results follow java.lang.Math, so input outside a function's domain yields NaN rather
        // than an error, for example sqrt(-1) or acos(2).
        if (id >= SqlConst.IDF_MATH_REAL_FIRST && id <= SqlConst.IDF_MATH_REAL_LAST) { 
            double result = 0;
            double a1 = 0;
            double a2 = 0;
            if (v1 != null)a1 = v1.getDouble();
            if (v2 != null)a2 = v2.getDouble();
            if (id == SqlConst.IDF_MATH_ACOS){
                result = Math.acos(a1);
            } else if (id == SqlConst.IDF_MATH_ASIN){
                result = Math.asin(a1);
            } else if (id == SqlConst.IDF_MATH_ATAN){
                result = Math.atan(a1);
            } else if (id == SqlConst.IDF_MATH_ATAN2){
                result = Math.atan2(a1,a2);
            } else if (id == SqlConst.IDF_MATH_COS){
                result = Math.cos(a1);
            } else if (id == SqlConst.IDF_MATH_EXP){
                result = Math.exp(a1);
            } else if (id == SqlConst.IDF_MATH_LN){
                result = Math.log(a1);
            } else if (id == SqlConst.IDF_MATH_PI){
                result = Math.PI;
            } else if (id == SqlConst.IDF_MATH_POWER){
                result = Math.pow(a1,a2);
            } else if (id == SqlConst.IDF_MATH_SIN){
                result = Math.sin(a1);
            } else if (id == SqlConst.IDF_MATH_SQRT){
                result = Math.sqrt(a1);
            } else if (id == SqlConst.IDF_MATH_TAN){
                result = Math.tan(a1);
            }
            value.setDouble(result);
        } else if (id >= SqlConst.IDF_MATH_BIT_FIRST && id <= SqlConst.IDF_MATH_BIT_LAST) {
            int result = 0;
            if (argnum < 2) { 
                return;
            }
            // Both operands are narrowed to int before the bit operation, so only their low 32
            // bits take part.
            int a1 = (int)v1.getInteger();
            int a2 = (int)v2.getInteger();
            if (id == SqlConst.IDF_MATH_BITAND) {
                result = a1 & a2;
            } else if (id == SqlConst.IDF_MATH_BITOR) {
                result = a1 | a2;
            } else if (id == SqlConst.IDF_MATH_BITXOR) {
                result = a1 ^ a2;
            }
            value.setInteger(result);
        } else if (id >= SqlConst.IDF_MATH_N_FIRST && id <= SqlConst.IDF_MATH_N_LAST) {
            if (argnum != 1) { 
                return;
            }
            // The result type equals arg1's type, so the branch follows the argument: integer,
            // float, double or numeric.
            if (value.type.type == DbsType.INTEGER) { 
                // Starting from the argument makes ceiling and floor return integers unchanged,
                // and abs likewise for a non-negative value.
                long result = v1.getInteger();
                long a1 = result;
                if (id == SqlConst.IDF_MATH_ABS && a1 < 0){
                    result = -a1;
                } else if (id == SqlConst.IDF_MATH_SIGN){
                    result = a1 < 0 ? -1 : a1 > 0 ? 1 : 0;
                }
                value.setInteger(result);
            } else if (value.type.type == DbsType.FLOAT) {
                float result = 0;
                float a1 = (float)v1.getFloat();
                if (id == SqlConst.IDF_MATH_ABS){
                    result = (float)Math.abs(a1);
                } else if (id == SqlConst.IDF_MATH_CEILING){
                    result = (float)Math.ceil(a1);
                } else if (id == SqlConst.IDF_MATH_FLOOR){
                    result = (float)Math.floor(a1);
                } else if (id == SqlConst.IDF_MATH_SIGN){
                    result = a1 < 0 ? -1 : a1 > 0 ? 1 : 0;
                }
                value.setFloat(result);
            } else if (value.type.type == DbsType.DOUBLE) { 
                double result = 0;
                double a1 = v1.getDouble();
                if (id == SqlConst.IDF_MATH_ABS){
                    result = Math.abs(a1);
                } else if (id == SqlConst.IDF_MATH_CEILING){
                    result = Math.ceil(a1);
                } else if (id == SqlConst.IDF_MATH_FLOOR){
                    result = Math.floor(a1);
                } else if (id == SqlConst.IDF_MATH_SIGN){
                    result = a1 < 0 ? -1 : a1 > 0 ? 1 : 0;
                }
                value.setDouble(result);
            }
            // Numeric ceiling and floor drop the fraction with the matching rounding mode: 2.1
            // gives 3 and 2, and -2.1 gives -2 and -3. sign gives -1, 0 or 1 from signum.
            if (value.type.type == DbsType.NUMERIC) { 
                BigDecimal result = null;
                BigDecimal a1 = v1.getNumeric();
                if (id == SqlConst.IDF_MATH_ABS){
                    result = a1.abs();
                } else if (id == SqlConst.IDF_MATH_CEILING){
                    result = a1.setScale(0, BigDecimal.ROUND_CEILING);
                } else if (id == SqlConst.IDF_MATH_FLOOR){
                    result = a1.setScale(0, BigDecimal.ROUND_FLOOR);
                } else if (id == SqlConst.IDF_MATH_SIGN){
                    result = new BigDecimal(a1.signum());
                }
                value.setNumeric(result);
            }
        }
    }
    
    /**
     * Real functions give double and bitwise ones give integer. abs, ceiling, floor and sign keep
     * arg1's type, which computeValue then reads back as value.type.
     */
    public DbsType prepareType() throws DbsException {
        if (id >= SqlConst.IDF_MATH_REAL_FIRST && id <= SqlConst.IDF_MATH_REAL_LAST) {
            return DbsType.doubleType;
        } else if (id >= SqlConst.IDF_MATH_BIT_FIRST && id <= SqlConst.IDF_MATH_BIT_LAST) {
            return DbsType.integerType;
        } else {
            DbsType t = arg1.getType();
            return t;
        }
    }
    
    public String getFuncName() { 
        if (id == SqlConst.IDF_MATH_ACOS) { 
            return "acos";
        } else if (id == SqlConst.IDF_MATH_ABS) { 
            return "abs";
        } else if (id == SqlConst.IDF_MATH_ASIN) { 
            return "asin";
        } else if (id == SqlConst.IDF_MATH_ATAN) { 
            return "atan";
        } else if (id == SqlConst.IDF_MATH_ATAN2) { 
            return "atan2";
        } else if (id == SqlConst.IDF_MATH_BITAND) { 
            return "bitand";
        } else if (id == SqlConst.IDF_MATH_BITOR) { 
            return "bitor";
        } else if (id == SqlConst.IDF_MATH_BITXOR) { 
            return "bitxor";
        } else if (id == SqlConst.IDF_MATH_CEILING) { 
            return "ceiling";
        } else if (id == SqlConst.IDF_MATH_COS) { 
            return "cos";
        } else if (id == SqlConst.IDF_MATH_EXP) { 
            return "exp";
        } else if (id == SqlConst.IDF_MATH_FLOOR) { 
            return "floor";
        } else if (id == SqlConst.IDF_MATH_LN) { 
            return "ln";
        } else if (id == SqlConst.IDF_MATH_PI) { 
            return "pi";
        } else if (id == SqlConst.IDF_MATH_POWER) { 
            return "power";
        } else if (id == SqlConst.IDF_MATH_SIGN) { 
            return "sign";
        } else if (id == SqlConst.IDF_MATH_SIN) { 
            return "sin";
        } else if (id == SqlConst.IDF_MATH_SQRT) { 
            return "sqrt";
        } else if (id == SqlConst.IDF_MATH_TAN) { 
            return "tan";
        } else { 
            return null;
        }
    }
}
