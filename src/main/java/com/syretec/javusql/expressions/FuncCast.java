/*
 * Implements cast and the to_char, to_date, to_integer and to_timestamp functions as one
 * expression over a single argument. prepareType fixes the result type from id, and plain cast
 * uses the type stored at construction. computeValue only copies the argument's value into the
 * result variant with setValue.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.sql.SqlConst;

public class FuncCast extends ExpArgFunction { 
    /**
     * Target type of a plain cast; the other ids ignore it and derive their type in prepareType.
     */
    DbsType t;
    
    public FuncCast(int id, DbsExpression arg, DbsType t)
    {
        super(DbsExpression.EXP_FUNC_CAST, id, arg, null, null);
        this.t = t;
    }
        
    /**
     * Two casts match only when the base comparison holds and their target types agree in type
     * code, length and scale, so distinct but equal DbsType objects still compare equal.
     */
    public boolean isEqual(DbsExpression expr) throws DbsException { 
        if (!super.isEqual(expr)) { 
            return false;
        }
        DbsType tp = ((FuncCast)expr).t;
        if (t == tp) { 
            // same type object or both null
            return true;
        }
        if (t == null || tp == null) { 
            return false;
        }
        return t.type == tp.type && t.length == tp.length && t.scale == tp.scale;
    }
    
    public DbsType prepareType() throws DbsException { 
        if (id == SqlConst.IDF_CAST) { 
            return t;
        } else if (id == SqlConst.IDF_CAST_TO_CHAR) { 
            // to_char yields a VARCHAR as wide as the argument type's display size.
            return new DbsType(DbsType.VARCHAR, arg1.getType().getDisplaySize());
        } else if (id == SqlConst.IDF_CAST_TO_DATE) { 
            return DbsType.dateType;
        } else if (id == SqlConst.IDF_CAST_TO_INTEGER) { 
            return DbsType.integerType;
        } else if (id == SqlConst.IDF_CAST_TO_TIMESTAMP) { 
            return DbsType.datetimeType;
        } else { 
            return null;
        }
    } 
    
    public void computeValue() throws DbsException { 
        value.setValue(arg1.getValue()); 
    }

    public String getFuncName() { 
        if (id == SqlConst.IDF_CAST) { 
            return "cast";
        } else if (id == SqlConst.IDF_CAST_TO_CHAR) { 
            return "to_char";
        } else if (id == SqlConst.IDF_CAST_TO_DATE) { 
            return "to_date";
        } else if (id == SqlConst.IDF_CAST_TO_INTEGER) { 
            return "to_integer";
        } else if (id == SqlConst.IDF_CAST_TO_TIMESTAMP) { 
            return "to_timestamp";
        } else { 
            return null;
        }
    }
}
