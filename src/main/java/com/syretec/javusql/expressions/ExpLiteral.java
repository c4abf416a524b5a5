package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.query.DbsQuery;

/** 
 * This class implements expression returning constant value.
 */ 

public class ExpLiteral extends DbsExpression { 
    DbsVariant value;

    /** 
     * Create expression with specified value.
     */ 
    public ExpLiteral(DbsVariant value) 
         throws DbsException 
    {
        super(DbsExpression.EXP_LITERAL);
        this.value = value;
    }

    /** 
     * Create integer literal with value 1.
     */ 
    public static ExpLiteral createIntegerOne() throws DbsException { 
        DbsVariant value = new DbsVariant(new DbsType(DbsType.INTEGER, 4));
        value.setInteger(1L);
        return new ExpLiteral(value);
    }

    /**
     * Check that this and specified expression represent the same constant value
     * @param expr expression ot compare with
     * @return <code>true</code> if constants represented by this and specified expression are the same
     */
    public boolean isEqual(DbsExpression expr) throws DbsException { 
        // Two different literals are equal only when their types match and their values compare as
        // equal.
        if (expr == this) { 
            return true;
        } else if (expType != expr.expType) { 
            return false;
        } else { 
            // The cast holds because a matching expType identifies the other expression as a
            // literal.
            ExpLiteral ex = (ExpLiteral)expr;
            return DbsVariant.compare(value, ex.value) == 0;
        }
    }

    /**
     * Calculate expression as logical value
     * @return (-1) if expression return <code>null</code>, (1) if expression return <code>true</code> else (0)
     */ 
    public int getBool() throws DbsException { 
        // Only type 16 with a non-NULL value yields a truth value; every other type gives -1.
        return (value.type.type == DbsType.BOOLEAN && !value.isNull()) 
            ? (value.getBoolean() ? 1 : 0) : -1;
    }

    /**
     * Calculate expression value
     * @return expression value
     */ 
    public DbsVariant getValue() throws DbsException {
        return value;
    }

    /**
     * Get expression type.
     * @return expression value type
     */ 
    public DbsType getType() { 
        return value.type;
    }

    public boolean is(int type, Object arg) { 
        if (type == IS_CONST) {
            return true;
        } else if (type == IS_CONST_INT) { 
            return value.type.type == DbsType.INTEGER;
        } else if (type == IS_CONST_NUM) { 
            // Reports true when any of the lowest four type bits is set.
            return (value.type.type & DbsType.NUMBER_KIND) != 0;
        }
        return false;
    }
   
    /**
     * Get query string for this expression. Query string is used to replace expressions
     * in query.
     * @return String representing this expression in query
     * @param query query for which query string is generated  
     */
    public String getQueryString(DbsQuery query) { 
        String prefix = "";
        // Date and time values get a keyword prefix, and interval types get a unit suffix, so the
        // query text reads as a typed literal.
        if (value.type.type == DbsType.DATE) { 
            prefix = "date ";
        } else if (value.type.type == DbsType.DATETIME) { 
            prefix = "timestamp ";
        } else if (value.type.type == DbsType.TIME) { 
            prefix = "time ";
        } else if ((value.type.type & DbsType.INTERVAL_KIND) != 0) { 
            prefix = "interval ";               
        }
        String s = prefix + value.getQueryString(); 
        if (value.type.type == DbsType.INTERVAL_SECOND) { 
            s += " second";
        } else if (value.type.type == DbsType.INTERVAL_DAY) { 
            s += " day";
        }
        return s;
    }            
        
}
