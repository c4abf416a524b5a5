/*
 * Numbers rows by runs of equal argument values. group_num counts the runs seen so far, and
 * group_row gives the row's position inside its current run. State is kept in last and count
 * across calls. prepareType creates last and resets count, so it must run before the first
 * computeValue, and results depend on the order in which rows arrive.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.sql.SqlConst;

public class FuncGroupNum extends ExpArgFunction {
    DbsVariant last;
    int        count = 0;

    public FuncGroupNum(int id, DbsExpression arg1)
    {
        super(DbsExpression.EXP_FUNC_GROUP_NUM, id, arg1, null, null);
    }

    public DbsType prepareType() throws DbsException { 
        last = new DbsVariant(arg1.getType());
        count = 0;
        return DbsType.integerType;
    }

    public void computeValue() throws DbsException { 
        DbsVariant v = arg1.getValue();
        // count 0 marks the first row, which always starts a run. Inputs A, A, B give group_num 1,
        // 1, 2 and group_row 1, 2, 1.
        boolean    notEqual =  
            count == 0 
            || DbsVariant.compare(last, v) != 0;
        if (notEqual) { 
            last.setValue(v);
        }
        if (id == SqlConst.IDF_GROUP_NUM) {
            // On an equal value the result is not set again, so it keeps the previous run number.
            if (notEqual) { 
                count += 1;
                value.setInteger(count);
            }
        } else {
            if (notEqual) { 
                count = 1;
            } else { 
                count += 1;
            }
            value.setInteger(count);
        }
    }
        
    public String getFuncName() { 
        if (id == SqlConst.IDF_GROUP_NUM) {
            return "group_num";
        } else if (id == SqlConst.IDF_GROUP_ROW) { 
            return "group_row";
        }
        return null;
    }
}
