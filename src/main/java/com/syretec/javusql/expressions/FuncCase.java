/*
 * Evaluates the CASE family of SQL expressions (nullif, coalesce, decode, simple case and searched
 * case) over one flat argument vector, with the variant chosen by id. prepareType finds the result
 * type by folding DbsType.preceding over the argument slots that can be returned. computeValue
 * walks the same layout at run time, starting from null and copying the first result that matches.
 * getFuncName and getTmpName give the SQL name of each variant.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.sql.SqlConst;

public class FuncCase extends ExpVarArgExpression {

    public FuncCase(int id, DbsExpressionVector args) {
        super(DbsExpression.EXP_FUNC_CASE, id, args);
    }
    
    /**
     * Result slots differ per variant. Coalesce can return any argument. Decode and simple case
     * return every second argument from index 2, since index 0 is the tested value and odd indexes
     * hold the compared values. Searched case returns every second argument from index 1, each
     * following its condition. Nullif returns the first argument or null.
     */
    public DbsType prepareType() throws DbsException { 
        if (id == SqlConst.IDF_CASE_NULLIF) {
            // nullif: type of the first argument
            return arg.elementAt(0).getType();
        } else { 
            DbsType   type = null;
            int       from = 0; 
            int       step = 1;
            if (id == SqlConst.IDF_CASE_COALESCE) {
                from = 0;
                step = 1;
            } else if (id == SqlConst.IDF_CASE_DECODE) {
                from = 2;
                step = 2;
            } else if (id == SqlConst.IDF_CASE_SIMPLE) {
                from = 2;
                step = 2;
            } else if (id == SqlConst.IDF_CASE_SEARCHED) {
                from = 1;
                step = 2;
            }
            type = arg.elementAt(from).getType();
            for (int i = from + step; i < arg.size(); i += step) {
                type = DbsType.preceding(type, arg.elementAt(i).getType());
            }
            // the last argument may be the default value
            type = DbsType.preceding(type, arg.elementAt(arg.size() - 1).getType());
            return type;
        }    
    }
    
    public void computeValue() throws DbsException { 
        int    i;
        // Starting from null makes these cases return null: nullif with equal arguments, coalesce
        // with all nulls, and a case with no match and no default.
        value.setNull();
        if (id == SqlConst.IDF_CASE_NULLIF) {
            DbsVariant src = arg.elementAt(0).getValue();
            if (DbsVariant.compare(src, arg.elementAt(1).getValue()) != 0) { 
                value.setValue(src);
            }
        } else if (id == SqlConst.IDF_CASE_COALESCE) {
            for (i = 0; i < arg.size(); i++) {
                DbsVariant vp = arg.elementAt(i).getValue();
                if (!vp.isNull()) { 
                    value.setValue(vp);
                    return;
                }
            }
        } else if (id == SqlConst.IDF_CASE_DECODE || id == SqlConst.IDF_CASE_SIMPLE) { 
            DbsVariant src = arg.elementAt(0).getValue();
            // Pairs are read as (compare, result) at (i, i+1), and the bound size - 1 keeps i+1 in
            // range. Example with [x, 1, 'a', 'z']: i=1 compares 1; on no match i becomes 3, the
            // loop stops, and index 3 is the default.
            for (i = 1; i < arg.size() - 1; i+=2) { 
                if (DbsVariant.compare(src, arg.elementAt(i).getValue()) == 0) {
                    value.setValue(arg.elementAt(i+1).getValue()); 
                    return;
                }
            }
            // An unpaired trailing argument is the default. With [x, 1, 'a'] i ends at 3, past the
            // end, so the result stays null.
            if (i < arg.size()) {
                value.setValue(arg.elementAt(i).getValue());
            }
        } else {
            // Conditions sit at even indexes and count as true only when getBool returns 1; each
            // result is at the odd index after its condition.
            for (i = 0; i < arg.size() - 1; i+=2) { 
                if (arg.elementAt(i).getBool() == 1) {
                    value.setValue(arg.elementAt(i+1).getValue()); 
                    return;
                }                
            }
            if (i < arg.size()) {
                value.setValue(arg.elementAt(i).getValue()); 
            }
        }
    }
    
    public String getTmpName() { 
        return getFuncName();
    }
    
    String getFuncName() {
        if (id == SqlConst.IDF_CASE_SEARCHED) { 
            return "case";
        } else if (id == SqlConst.IDF_CASE_SIMPLE) { 
            return "case";
        } else if (id == SqlConst.IDF_CASE_COALESCE) { 
            return "coalesce";
        } else if (id == SqlConst.IDF_CASE_DECODE) { 
            return "decode";
        } else if (id == SqlConst.IDF_CASE_NULLIF){
            return "nullif";
        } else { 
            return null;
        }
    }
}
