package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.query.DbsQuery;
import com.syretec.javusql.sql.SqlConst;

/**
 * Comparison of two operands whose operator is chosen by id; getBool returns 1 for true, 0 for
 * false and -1 when either operand is NULL.
 */
public class ExpComparison extends ExpIndexComparison { 
    public ExpComparison(int id, DbsExpression first, DbsExpression second) {
        super(DbsExpression.EXP_COMPARISON, id, first, second, null);  
    }

    public int getBool() throws DbsException {
        int result = BOOL_FALSE;
        DbsVariant left = null;
        DbsVariant right = arg1.getValue(); 
        if (right.isNull()) {
            return BOOL_UNKNOWN;
        }
        left = arg2.getValue();
        if (left.isNull()) {
            return BOOL_UNKNOWN;
        }
        // Operands are compared as arg1 against arg2, so a negative diff means arg1 sorts before
        // arg2.
        int diff = DbsVariant.compare(right, left);
        // Each operator id is listed under every sign of diff for which it yields true; any other
        // combination leaves the result at 0.
        if (diff == 0 
            && (id == SqlConst.IDO_EQUAL || id == SqlConst.IDO_GREATEREQUAL || id == SqlConst.IDO_LESSEQUAL))
        {
            result = BOOL_TRUE;
        } else if (diff < 0 
                   && (id == SqlConst.IDO_NOTEQUAL || id == SqlConst.IDO_LESS || id == SqlConst.IDO_LESSEQUAL))
        {
            result = BOOL_TRUE;
        } else if (diff > 0 
                   && (id == SqlConst.IDO_NOTEQUAL || id == SqlConst.IDO_GREATER || id == SqlConst.IDO_GREATEREQUAL))
        {
            result = BOOL_TRUE;
        }
        return result;
    }

    // if second argument is query dependent, then exchange the arguments    
    private boolean normalize(DbsQuery query) { 
        // Swapping operands reverses the sense of an ordering operator, so its id is toggled in
        // its lowest bit; = and <> are left unchanged by the swap.
        if (arg2.isQueryDependent(query)) { 
            if (id != SqlConst.IDO_EQUAL && id != SqlConst.IDO_NOTEQUAL) { 
                id ^= 1;
            }
            DbsExpression e = arg2;
            arg2 = arg1;
            arg1 = e;                    
        } 
        // Returns false when both operands depend on the query, because then neither side can
        // serve as a constant search bound.
        return !arg2.isQueryDependent(query); 
    }

    // check if this comparison can be used as index search condition
    public int isIndexComp(DbsQuery query, int column, boolean startIndex) {
        // after normalization argument 2 should not be query dependent
        if (!normalize(query)) { 
            return IC_NONE; 
        }
        if (!equalParam(arg1, query, column)) { 
            return IC_NONE; 
        }
        // Equality fixes both index bounds; the ordering ids fix only one side, and which side
        // depends on startIndex.
        if (id == SqlConst.IDO_EQUAL) { 
            return IC_BOTH_SERIAL;
        } else if (id == SqlConst.IDO_GREATER || id == SqlConst.IDO_GREATEREQUAL) { 
            return startIndex ? IC_START_FINAL : IC_STOP_FINAL;
        } else if (id == SqlConst.IDO_LESS || id == SqlConst.IDO_LESSEQUAL) {
            return startIndex ? IC_STOP_FINAL : IC_START_FINAL;
        } else {
            return IC_NONE;
        }
    }

    // check if constant (used in comparison) value is NULL
    public boolean paramIsNull() throws DbsException {
        return arg2.getValue().isNull();
    }
    // check if comparison expression argument is NULL
    public boolean keyIsNull() throws DbsException {
        return arg1.getValue().isNull();
    }

    // this method is assumed to be called only for 
    // key columns. It's result is used to compare 
    // index search boundaries. So range of index
    // search condition is [START-FINAL, STOP-FINAL]
    public int indexCompare() throws DbsException {
        // Result is 0 when the key lies inside the bound for this operator, and -1 or 1 when it
        // lies on the outside.
        int diff = DbsVariant.compare(arg1.getValue(), arg2.getValue());
        if (id == SqlConst.IDO_EQUAL) {
            return diff;
        } else if (id == SqlConst.IDO_GREATER) { 
            return diff > 0 ? 0 : -1;
        } else if (id == SqlConst.IDO_GREATEREQUAL) { 
            return diff >= 0 ? 0 : -1;
        } else if (id == SqlConst.IDO_LESSEQUAL) { 
            return diff > 0 ? 1 : 0;
        } else if (id == SqlConst.IDO_LESS) { 
            return diff >= 0 ? 1 : 0;
        } else {
            return 0;
        }
    }

    // get copy of this expression that can be used to check if commited row satisfies
    // search condition
    public ExpIndexComparison getCommitCopy(DbsRow row) {
        // Valid only after isIndexComp has accepted this comparison, because the cast requires
        // arg1 to be a parameter.
        ExpParameter p= (ExpParameter)arg1;
        ExpIndexComparison copy = new ExpComparison(id, 
                                                   new ExpCommitParam(row, p.srcColumn), 
                                                   arg2);
        return copy;                                                                               
    }


}
