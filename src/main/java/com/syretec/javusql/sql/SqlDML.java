package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.ExpParameter;
import com.syretec.javusql.query.DbsDMLStatement;
import com.syretec.javusql.query.DbsDeleteQuery;
import com.syretec.javusql.query.DbsInsertQuery;
import com.syretec.javusql.query.DbsJoinQuery;
import com.syretec.javusql.query.DbsQuery;
import com.syretec.javusql.query.DbsStatement;
import com.syretec.javusql.query.DbsTableQuery;
import com.syretec.javusql.query.DbsTopLevelQuery;
import com.syretec.javusql.query.DbsUnionQuery;
import com.syretec.javusql.query.DbsUpdateQuery;

import java.util.Vector;

/** SQL parser for DML statements.
*/
public abstract class SqlDML extends SqlDMLExpressions {

    protected DbsStatement parseDML() throws DbsException {
        DbsDMLStatement stm = null;
        if (t.id == 1265) {
            stm = new DbsDMLStatement();
            stm.sql = t.getText();
            // stm stays null when the current token starts no known statement, and extra text is
            // still checked.
            stm.type = 66560;
            stm.tlq = getInsertQuery();
        } else if (t.id == 1370) {
            stm = new DbsDMLStatement();
            stm.sql = t.getText();
            stm.type = 69648;
            stm.tlq = getSelectQuery();
        } else if (t.id == 1130) {
            stm = new DbsDMLStatement();
            stm.sql = t.getText();
            stm.type = 65808;
            stm.tlq = getDeleteQuery();
        } else if (t.id == 1450) {
            stm = new DbsDMLStatement();
            stm.sql = t.getText();
            stm.type = 66064;
            stm.tlq = getUpdateQuery();
        }
        checkExtraText();
        return stm;
    }

    private String[] getColumnNameList() throws DbsException {
        // t: (column.names)
        Vector<String> setColNamesVec = new Vector<String>();
        do {
            if (t.getToken() != 2020)
                t.throwSyntaxError(12200, 1001);
            setColNamesVec.addElement(t.token.toString());
            t.getToken();
        } while (t.id == 3070); // ,
        // t: )
        t.ungetToken();  // push back )
        String[] setColNames = new String[setColNamesVec.size()];
        setColNamesVec.copyInto(setColNames);
        return setColNames;
    }

    private DbsTopLevelQuery getSelectQueryU() throws DbsException {

        DbsTopLevelQuery q = new DbsTopLevelQuery();
        // t: [DISTINCT|ALL]
        t.getToken();
        if (t.id == 1140)
            q.distinct = true;
        else if (t.id != 41603) t.ungetToken();

        // result and resultNames grow together; resultNames holds null where no alias was given.
        do {    // expression = t
            q.result.addElement(getExpression(1));
            t.getToken();
            if (t.id == 1035) {  // optional AS
                t.getToken();
                if (t.id != 2020)
                    t.throwSyntaxError(12200, 1002);
                q.resultNames.addElement(t.token.toString());
                t.getToken();
            } else
                q.resultNames.addElement(null);
        } while (t.id == 3070); // ,
        // FROM
        if (t.id == 1180) {
            do {
                q.from.addElement(getTableReference());
            } while (t.getToken() == 3070); // ,
        }
        // WHERE
        if (t.id == 1480) {
            q.where.addElement(getExpression(2));
            t.getToken();
        }
        // GROUP BY
        if (t.id == 1190) {
            // groupBy and groupAscVector grow together, one direction per expression, ascending
            // unless 1133 follows.
            do {
                q.groupBy.addElement(getExpression(6));
                t.getToken();
                if (t.id == 1133) {
                    q.groupAscVector.addElement(new Boolean(false));
                    t.getToken();
                } else {
                    q.groupAscVector.addElement(new Boolean(true));
                    if (t.id == 1037) t.getToken();
                }
            } while (t.id == 3070);  // , t
        }
        // HAVING
        if (t.id == 1200) {
            q.having.addElement(getExpression(5));
            t.getToken();
        }
        // ORDER BY
        if (t.id == 1340) {
            do {
                q.orderBy.addElement(getExpression(6));
                t.getToken();
                if (t.id == 1133) {
                    q.orderAscVector.addElement(new Boolean(false));
                    t.getToken();
                } else {
                    q.orderAscVector.addElement(new Boolean(true));
                    if (t.id == 1037) t.getToken();
                }
            } while (t.id == 3070);  // , t
        }

        t.ungetToken();  // push back end or ' or )
        return q;
    }

    protected DbsTopLevelQuery getSelectQuery() throws DbsException {
        DbsUnionQuery uq = null;
        DbsTopLevelQuery q2 = getSelectQueryU();
        DbsQuery q1 = q2;
        for (;;) {
            t.getToken();
            if (t.id == 1430) {
                uq = new DbsUnionQuery();
                t.getToken();
                // Token 41603 after the union keyword turns off duplicate removal for this union
                // only.
                if (t.id == 41603) {
                    uq.distinct = false;
                    t.getToken();
                }
                if (t.id != 1370)
                    t.throwSyntaxError(12200, 1003);
                // Unions chain to the left: a UNION b UNION c becomes (a UNION b) UNION c.
                uq.left = q1;
                q2 = getSelectQueryU();
                uq.right = q2;
                q1 = uq;
                continue;
            } else t.ungetToken();  // push back end or ) or ' or ;
            break;
        }
        if (uq == null) return q2;
        // wrap the union so that the trailing ORDER BY applies to the whole result
        DbsTopLevelQuery q3 = new DbsTopLevelQuery();
        // The wrapper selects every column from the union, with no alias.
        q3.result.addElement(new ExpParameter(null,"*"));
        q3.resultNames.addElement(null);
        q3.orderBy.addAll(q2.orderBy);
        q3.orderAscVector.addAll(q2.orderAscVector);
        // The trailing ORDER BY was parsed as part of the last SELECT; moving it to the wrapper
        // makes it sort the whole union instead.
        q2.orderBy.removeAllElements();
        q2.orderAscVector.removeAllElements();
        q3.from.addElement(uq);
        return q3;
    }

    private DbsTopLevelQuery getDeleteQuery() throws DbsException {
        // t: delete
        DbsDeleteQuery dq = new DbsDeleteQuery();
        if (t.getToken() == 1180) {
            // Delete takes a single table with no joins and requires token 1180 before it.
            dq.from.addElement(getTableRefSrc(false));
        } else t.throwSyntaxError(12200, 1004);

        if (t.getToken() == 1480) {
            dq.where.addElement(getExpression(2));
        } else t.ungetToken(); // push back 'name' or end or (
        return dq;
    }

    private DbsTopLevelQuery getUpdateQuery() throws DbsException {
        // t: update
        DbsUpdateQuery uq = new DbsUpdateQuery();
        uq.from.addElement(getTableRefSrc(false));
        if (t.getToken() != 1380)
            t.throwSyntaxError(12200, 1005);
        do {
            if (t.getToken() != 2020)
                t.throwSyntaxError(12200, 1006);
            uq.uNames.addElement(t.token.toString());
            // The mode argument 64 lets the assignment token 43601 be recognised; uNames, result
            // and resultNames stay index-aligned.
            if (t.getToken(64) != 43601)
                t.throwSyntaxError(12200, 1007);
            uq.result.addElement(getExpression(1));
            uq.resultNames.addElement(null);
            t.getToken();
        } while (t.id == 3070); // ,
        if (t.id == 1480) {
            uq.where.addElement(getExpression(2));
        } else t.ungetToken();
        return uq;
    }

    private DbsTopLevelQuery getInsertQuery() throws DbsException {
        DbsInsertQuery iq = new DbsInsertQuery();
        // t: Insert_into
        iq.dest = (DbsTableQuery) getTableRefSrc(false);
        t.getToken();
        if (t.id == 3010) {  // optional (column.names)
            iq.setColNames = getColumnNameList();
            if (t.getToken() != 3020) // t: )
                t.throwSyntaxError(12200, 8);
        } else t.ungetToken();

        t.getToken();
        if (t.id == 1470) {   //  VALUES (expression.list ) ...
            // At least one "(" row must follow VALUES; it is pushed back so the loop below reads
            // it.
            if (t.getToken() != 3010)
                t.throwSyntaxError(12200, 1009);
            t.ungetToken();  // push back (
            // Each parenthesised row becomes one expression vector; rows continue while the next
            // token is "(".
            while (t.getToken() == 3010) {
                // t: (
                DbsExpressionVector expressions = new DbsExpressionVector();
                do {
                    expressions.addElement(getExpression(7));
                    t.getToken();
                } while (t.id == 3070); // ,
                if (t.id != 3020)
                    t.throwSyntaxError(12200, 1010);
                iq.valueTable.addElement(expressions);
            }
            t.ungetToken();  // push back the token after the last row

        } else if (t.id == 1370) {
            iq.select = getSelectQuery();

        } else
            t.ungetToken();  // push back final name or )

        return iq;
    }

    protected DbsQuery getTableRefSrc(boolean allowJoin) throws DbsException {
        DbsQuery res = null;
        // Only a join source may be parenthesised; otherwise "(" is pushed back and read as the
        // start of a qualified name.
        if (t.getToken() == 3010 && allowJoin) {
            if (t.getToken() == 1370)
                res = getSelectQuery();
            else {
                t.ungetToken(); // push back name or (
                res = getTableReference();
            }
            if (t.getToken() != 3020)
                t.throwSyntaxError(12200, 1011);
        } else {
            t.ungetToken();  // push back name
            DbsTableQuery tbq = new DbsTableQuery();
            QualifiedName qname = getQualifiedName();
            tbq.tbPrefix = qname.prefix;
            tbq.tbName = qname.name;
            // The correlation name defaults to the table name, so an unaliased table can be
            // referenced by its own name.
            tbq.corName = tbq.tbName;  // default correlation name
            res = tbq;
        }
        t.getToken();  // AS ?
        // After AS a name is required; without AS, a name right after the source is still taken as
        // its alias.
        boolean needCN = t.id == 1035;
        if (needCN) t.getToken(); // AS
        if (t.id == 2020) {
            res.corName = t.token.toString();
        } else {
            if (needCN)
                t.throwSyntaxError(12200, 1012);
            t.ungetToken();  // push back name or end or * or JOIN etc
        }
        return res;
    }

    private DbsQuery getTableReference() throws DbsException {

        DbsQuery res = null;
        DbsJoinQuery jq = null;
        int joinMode = 0;
        boolean joinFlag = false;
        boolean onFlag = false;
        boolean naturalFlag = false;

        for (;;) {
            DbsQuery tr2 = getTableRefSrc(true);
            if (joinFlag) {
                // Joins build to the left: each new source becomes the right side of a join whose
                // left side is everything so far.
                res = jq = new DbsJoinQuery(joinMode, res, tr2);
                if (naturalFlag)
                    jq.mode = 7;
            } else res = tr2;

            // JOIN type specialisation
            if (onFlag) {   // need ON/USING specialisation
                t.getToken();
                if (t.id == 1310) {
                    jq.joinWhere.addElement(getExpression(4));
                } else if (t.id == 1465) {
                    if (t.getToken() != 3010)
                        t.throwSyntaxError(12200, 1013);
                    jq.joinColumns = getColumnNameList();
                    jq.mode = 6;
                    if (t.getToken() != 3020) // t: )
                        t.throwSyntaxError(12200, 1014);
                } else
                    t.throwSyntaxError(12200, 1015);
            }

            t.getToken();
            naturalFlag = (t.id == 1295);
            if (naturalFlag)
                t.getToken();

            if (t.id == 1115 || t.id == 1255 ||
                    t.id == 1280 || t.id == 1365) {
                joinFlag = true;
                // Token 1115 cannot be natural, and it never takes an ON or USING clause.
                if (t.id == 1115 && naturalFlag)
                    t.throwSyntaxError(12200, 1016);
                // Only non-natural 1255, 1280 and 1365 joins need ON or USING; 1280 gives mode 2,
                // 1365 mode 3, others mode 1.
                onFlag = (t.id == 1255 || t.id == 1280 || t.id == 1365)
                        && ! naturalFlag;
                joinMode = t.id == 1280 ? 2 :
                           t.id == 1365 ? 3 :
                           1;

            } else if (t.id == 1275) {
                joinFlag = true;
                onFlag = ! naturalFlag;
                joinMode = 1;

            } else {  // regular end of table references
                t.ungetToken();
                // Only the outermost join is marked, since jq always refers to the last join
                // built.
                if (jq != null) jq.ownNamespace = true;
                return res;
            }
        }

    }
}
