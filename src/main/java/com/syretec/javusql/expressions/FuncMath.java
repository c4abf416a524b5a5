package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;

import java.math.BigDecimal;

/**
 * Math functions; a null argument makes the result null.
 */
public class FuncMath extends ExpArgFunction {
    
    public FuncMath(int id, DbsExpression arg1, DbsExpression arg2) {
        super(200, id, arg1, arg2, null);
    }
    
    public void computeValue() throws DbsException {
        DbsVariant   v1, v2 = null; 
        // Cleared first so a null argument or an argument-count mismatch returns null.
        value.setNull();
        if (argnum > 0) { 
            v1 = arg1.getValue();
            if (v1.isNull()) { 
                return;
            }
        } else { 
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
        // This range computes in double whatever the argument type; missing arguments count as 0,
        // so pi needs none.
        if (id >= 26010 && id <= 26130) { 
            double result = 0;
            double a1 = 0;
            double a2 = 0;
            if (v1 != null)a1 = v1.getDouble();
            if (v2 != null)a2 = v2.getDouble();
            if (id == 26010){
                result = Math.acos(a1);
            } else if (id == 26020){
                result = Math.asin(a1);
            } else if (id == 26030){
                result = Math.atan(a1);
            } else if (id == 26040){
                result = Math.atan2(a1,a2);
            } else if (id == 26050){
                result = Math.cos(a1);
            } else if (id == 26060){
                result = Math.exp(a1);
            } else if (id == 26070){
                result = Math.log(a1);
            } else if (id == 26080){
                result = Math.PI;
            } else if (id == 26100){
                result = Math.pow(a1,a2);
            } else if (id == 26110){
                result = Math.sin(a1);
            } else if (id == 26120){
                result = Math.sqrt(a1);
            } else if (id == 26130){
                result = Math.tan(a1);
            }
            value.setDouble(result);
        } else if (id >= 26210 && id <= 26230) {
            int result = 0;
            // The bitwise functions need two arguments and narrow both to int, dropping the high
            // bits of a larger value.
            if (argnum < 2) { 
                return;
            }
            int a1 = (int)v1.getInteger();
            int a2 = (int)v2.getInteger();
            if (id == 26210) {
                result = a1 & a2;
            } else if (id == 26220) {
                result = a1 | a2;
            } else if (id == 26230) {
                result = a1 ^ a2;
            }
            value.setInteger(result);
        } else if (id >= 26310 && id <= 26350) {
            if (argnum != 1) { 
                return;
            }
            // Result type equals the argument type, so its kind picks the arithmetic: 1 integer, 4
            // float, 8 double, 2 numeric.
            if (value.type.type == 1) { 
                long result = v1.getInteger();
                long a1 = result;
                // Only abs and sign change an integer; ceiling and floor leave it unchanged.
                // Negating the most negative long gives the same value back.
                if (id == 26310 && a1 < 0){
                    result = -a1;
                } else if (id == 26350){
                    result = a1 < 0 ? -1 : a1 > 0 ? 1 : 0;
                }
                value.setInteger(result);
            } else if (value.type.type == 4) {
                float result = 0;
                float a1 = (float)v1.getFloat();
                if (id == 26310){
                    result = (float)Math.abs(a1);
                } else if (id == 26330){
                    result = (float)Math.ceil(a1);
                } else if (id == 26340){
                    result = (float)Math.floor(a1);
                } else if (id == 26350){
                    result = a1 < 0 ? -1 : a1 > 0 ? 1 : 0;
                }
                value.setFloat(result);
            } else if (value.type.type == 8) { 
                double result = 0;
                double a1 = v1.getDouble();
                if (id == 26310){
                    result = Math.abs(a1);
                } else if (id == 26330){
                    result = Math.ceil(a1);
                } else if (id == 26340){
                    result = Math.floor(a1);
                } else if (id == 26350){
                    result = a1 < 0 ? -1 : a1 > 0 ? 1 : 0;
                }
                value.setDouble(result);
            }
            // A separate if, not else if; only kind 2 reaches this block.
            if (value.type.type == 2) { 
                BigDecimal result = null;
                BigDecimal a1 = v1.getNumeric();
                if (id == 26310){
                    result = a1.abs();
                } else if (id == 26330){
                    result = a1.setScale(0, BigDecimal.ROUND_CEILING);
                } else if (id == 26340){
                    result = a1.setScale(0, BigDecimal.ROUND_FLOOR);
                } else if (id == 26350){
                    result = new BigDecimal(a1.signum());
                }
                value.setNumeric(result);
            }
        }
    }
    
    public DbsType prepareType() throws DbsException {
        if (id >= 26010 && id <= 26130) {
            return DbsType.doubleType;
        } else if (id >= 26210 && id <= 26230) {
            return DbsType.integerType;
        } else {
            DbsType t = arg1.getType();
            return t;
        }
    }
    
    public String getFuncName() { 
        if (id == 26010) { 
            return "acos";
        } else if (id == 26310) { 
            return "abs";
        } else if (id == 26020) { 
            return "asin";
        } else if (id == 26030) { 
            return "atan";
        } else if (id == 26040) { 
            return "atan2";
        } else if (id == 26210) { 
            return "bitand";
        } else if (id == 26220) { 
            return "bitor";
        } else if (id == 26230) { 
            return "bitxor";
        } else if (id == 26330) { 
            return "ceiling";
        } else if (id == 26050) { 
            return "cos";
        } else if (id == 26060) { 
            return "exp";
        } else if (id == 26340) { 
            return "floor";
        } else if (id == 26070) { 
            return "ln";
        } else if (id == 26080) { 
            return "pi";
        } else if (id == 26100) { 
            return "power";
        } else if (id == 26350) { 
            return "sign";
        } else if (id == 26110) { 
            return "sin";
        } else if (id == 26120) { 
            return "sqrt";
        } else if (id == 26130) { 
            return "tan";
        } else { 
            return null;
        }
    }
}
