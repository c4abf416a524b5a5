/*
 * Parses DML from the shared tokenizer t into query trees: SELECT, INSERT INTO, DELETE and UPDATE
 * each become a DbsDMLStatement holding the parsed query in tlq. getSelectQuery joins the single
 * SELECT blocks parsed by getSelectQueryU through UNION. FROM lists go through getTableReference,
 * which builds left-nested joins from sources read by getTableRefSrc. When a sub-parser stops on a
 * token it does not own, it pushes that token back, so the caller's next getToken sees it.
 */
package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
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

    /**
     * The keyword is already current. For any other keyword stm stays null and checkExtraText
     * still runs.
     */
    protected DbsStatement parseDML() throws DbsException {
        DbsDMLStatement stm = null;
        if (t.id == IDK_INSERT_INTO) {
            stm = new DbsDMLStatement();
            stm.sql = t.getText();
            stm.type = DbsStatement.TYPE_INSERT;
            stm.tlq = getInsertQuery();
        } else if (t.id == IDK_SELECT) {
            stm = new DbsDMLStatement();
            stm.sql = t.getText();
            stm.type = DbsStatement.TYPE_SELECT;
            stm.tlq = getSelectQuery();
        } else if (t.id == IDK_DELETE) {
            stm = new DbsDMLStatement();
            stm.sql = t.getText();
            stm.type = DbsStatement.TYPE_DELETE;
            stm.tlq = getDeleteQuery();
        } else if (t.id == IDK_UPDATE) {
            stm = new DbsDMLStatement();
            stm.sql = t.getText();
            stm.type = DbsStatement.TYPE_UPDATE;
            stm.tlq = getUpdateQuery();
        }
        checkExtraText();
        return stm;
    }

    /**
     * Reads word[, word ...] after a ( the caller has consumed, then pushes back the ending token
     * so the caller can check for ). Example: (a, b) gives {"a", "b"}.
     */
    private String[] getColumnNameList() throws DbsException {
        // t: (column.names)
        Vector<String> setColNamesVec = new Vector<String>();
        do {
            if (t.getToken() != ID_WORD)
                t.throwSyntaxError(EX.S_SQLDML, 1001);
            setColNamesVec.addElement(t.token.toString());
            t.getToken();
        } while (t.id == IDO_COMMA); // ,
        // t: )
        t.ungetToken();  // push back )
        String[] setColNames = new String[setColNamesVec.size()];
        setColNamesVec.copyInto(setColNames);
        return setColNames;
    }

    /**
     * Parses one SELECT block without UNION, with its clauses in the fixed order FROM, WHERE,
     * GROUP BY, HAVING, ORDER BY. A clause out of that order is left unconsumed. result and
     * resultNames stay index-aligned, with null where no alias is given.
     */
    private DbsTopLevelQuery getSelectQueryU() throws DbsException {

        DbsTopLevelQuery q = new DbsTopLevelQuery();
        // t: [DISTINCT|ALL]
        t.getToken();
        // ALL is consumed and leaves distinct unchanged; any other token begins the select list
        // and is pushed back.
        if (t.id == IDK_DISTINCT)
            q.distinct = true;
        else if (t.id != IDO_ALL) t.ungetToken();

        do {    // expression = t
            q.result.addElement(getExpression(EXP_SELECT));
            t.getToken();
            if (t.id == IDK_AS) {  // optional AS
                t.getToken();
                if (t.id != ID_WORD)
                    t.throwSyntaxError(EX.S_SQLDML, 1002);
                q.resultNames.addElement(t.token.toString());
                t.getToken();
            } else
                q.resultNames.addElement(null);
        } while (t.id == IDO_COMMA); // ,
        // FROM
        if (t.id == IDK_FROM) {
            // getTableReference pushes back its ending token, so the loop condition reads it;
            // after the loop that token is current for the WHERE test.
            do {
                q.from.addElement(getTableReference());
            } while (t.getToken() == IDO_COMMA); // ,
        }
        // WHERE
        if (t.id == IDK_WHERE) {
            q.where.addElement(getExpression(EXP_WHERE));
            t.getToken();
        }
        // GROUP BY
        if (t.id == IDK_GROUP_BY) {
            // groupBy and groupAscVector grow together, one direction per expression, ascending
            // unless DESC follows.
            do {
                q.groupBy.addElement(getExpression(EXP_ORDER));
                t.getToken();
                if (t.id == IDK_DESC) {
                    q.groupAscVector.addElement(new Boolean(false));
                    t.getToken();
                } else {
                    q.groupAscVector.addElement(new Boolean(true));
                    if (t.id == IDK_ASC) t.getToken();
                }
            } while (t.id == IDO_COMMA);  // , t
        }
        // HAVING
        if (t.id == IDK_HAVING) {
            q.having.addElement(getExpression(EXP_HAVING));
            t.getToken();
        }
        // ORDER BY
        if (t.id == IDK_ORDER_BY) {
            do {
                q.orderBy.addElement(getExpression(EXP_ORDER));
                t.getToken();
                if (t.id == IDK_DESC) {
                    q.orderAscVector.addElement(new Boolean(false));
                    t.getToken();
                } else {
                    q.orderAscVector.addElement(new Boolean(true));
                    if (t.id == IDK_ASC) t.getToken();
                }
            } while (t.id == IDO_COMMA);  // , t
        }

        t.ungetToken();  // push back end or ' or )
        return q;
    }

    /**
     * Builds a left-nested union tree: a UNION b UNION ALL c becomes union(union(a, b), c), and
     * ALL turns off distinct on the outer union only. A single block is returned as it is.
     */
    protected DbsTopLevelQuery getSelectQuery() throws DbsException {
        DbsUnionQuery uq = null;
        DbsTopLevelQuery q2 = getSelectQueryU();
        DbsQuery q1 = q2;
        for (;;) {
            t.getToken();
            if (t.id == IDK_UNION) {
                uq = new DbsUnionQuery();
                t.getToken();
                // ALL after the union keyword turns off duplicate removal for this union
                // only.
                if (t.id == IDO_ALL) {
                    uq.distinct = false;
                    t.getToken();
                }
                if (t.id != IDK_SELECT)
                    t.throwSyntaxError(EX.S_SQLDML, 1003);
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
        q3.result.addElement(new ExpParameter(null,"*"));
        q3.resultNames.addElement(null);
        // The ORDER BY parsed with the last block q2 moves to the wrapper, which selects * from
        // the union. Example: SELECT a FROM t UNION SELECT a FROM u ORDER BY a sorts the whole
        // union, not only u.
        q3.orderBy.addAll(q2.orderBy);
        q3.orderAscVector.addAll(q2.orderAscVector);
        q2.orderBy.removeAllElements();
        q2.orderAscVector.removeAllElements();
        q3.from.addElement(uq);
        return q3;
    }

    /**
     * Accepts DELETE FROM name [alias] [WHERE condition]; a missing FROM gives error 1004.
     */
    private DbsTopLevelQuery getDeleteQuery() throws DbsException {
        // t: delete
        DbsDeleteQuery dq = new DbsDeleteQuery();
        if (t.getToken() == IDK_FROM) {
            // Delete takes a single table with no joins and requires FROM before it.
            dq.from.addElement(getTableRefSrc(false));
        } else t.throwSyntaxError(EX.S_SQLDML, 1004);

        if (t.getToken() == IDK_WHERE) {
            dq.where.addElement(getExpression(EXP_WHERE));
        } else t.ungetToken(); // push back 'name' or end or (
        return dq;
    }

    /**
     * Accepts UPDATE name [alias] SET col = expr, ... [WHERE condition]. Any token other than
     * WHERE is pushed back.
     */
    private DbsTopLevelQuery getUpdateQuery() throws DbsException {
        // t: update
        DbsUpdateQuery uq = new DbsUpdateQuery();
        uq.from.addElement(getTableRefSrc(false));
        if (t.getToken() != IDK_SET)
            t.throwSyntaxError(EX.S_SQLDML, 1005);
        do {
            if (t.getToken() != ID_WORD)
                t.throwSyntaxError(EX.S_SQLDML, 1006);
            uq.uNames.addElement(t.token.toString());
            // TYPE_LEFT_OPERATOR lets the assignment token IDO_EQUAL be recognised; uNames, result
            // and resultNames stay index-aligned.
            if (t.getToken(TYPE_LEFT_OPERATOR) != IDO_EQUAL)
                t.throwSyntaxError(EX.S_SQLDML, 1007);
            uq.result.addElement(getExpression(EXP_SELECT));
            uq.resultNames.addElement(null);
            t.getToken();
        } while (t.id == IDO_COMMA); // ,
        if (t.id == IDK_WHERE) {
            uq.where.addElement(getExpression(EXP_WHERE));
        } else t.ungetToken();
        return uq;
    }

    /**
     * Accepts INSERT INTO name [(cols)] followed by VALUES rows, a SELECT, or nothing. The VALUES
     * rows are parenthesised lists read back to back, each one DbsExpressionVector; reading stops
     * at the first token that is not (. Example: VALUES (1, 2) (3, 4) gives two rows.
     */
    private DbsTopLevelQuery getInsertQuery() throws DbsException {
        DbsInsertQuery iq = new DbsInsertQuery();
        // t: Insert_into
        iq.dest = (DbsTableQuery) getTableRefSrc(false);
        t.getToken();
        if (t.id == IDO_LPARENTHESIS) {  // optional (column.names)
            iq.setColNames = getColumnNameList();
            if (t.getToken() != IDO_RPARENTHESIS) // t: )
                t.throwSyntaxError(EX.S_SQLDML, 8);
        } else t.ungetToken();

        t.getToken();
        if (t.id == IDK_VALUES) {   //  VALUES (expression.list ) ...
            if (t.getToken() != IDO_LPARENTHESIS)
                t.throwSyntaxError(EX.S_SQLDML, 1009);
            // The checked ( is pushed back so that the while condition reads it as the start of
            // the first row.
            t.ungetToken();  // push back (
            while (t.getToken() == IDO_LPARENTHESIS) {
                // t: (
                DbsExpressionVector expressions = new DbsExpressionVector();
                do {
                    expressions.addElement(getExpression(EXP_VALUES));
                    t.getToken();
                } while (t.id == IDO_COMMA); // ,
                if (t.id != IDO_RPARENTHESIS)
                    t.throwSyntaxError(EX.S_SQLDML, 1010);
                iq.valueTable.addElement(expressions);
            }
            t.ungetToken();  // push back the token after the last row

        } else if (t.id == IDK_SELECT) {
            iq.select = getSelectQuery();

        } else
            t.ungetToken();  // push back final name or )

        return iq;
    }

    /**
     * With allowJoin, a ( starts either a subquery or a nested table reference, which must close
     * with ). Otherwise the token is pushed back and a possibly prefixed table name is read; its
     * correlation name defaults to the table name.
     */
    protected DbsQuery getTableRefSrc(boolean allowJoin) throws DbsException {
        DbsQuery res = null;
        if (t.getToken() == IDO_LPARENTHESIS && allowJoin) {
            if (t.getToken() == IDK_SELECT)
                res = getSelectQuery();
            else {
                t.ungetToken(); // push back name or (
                res = getTableReference();
            }
            if (t.getToken() != IDO_RPARENTHESIS)
                t.throwSyntaxError(EX.S_SQLDML, 1011);
        } else {
            t.ungetToken();  // push back name
            DbsTableQuery tbq = new DbsTableQuery();
            QualifiedName qname = getQualifiedName();
            tbq.tbPrefix = qname.prefix;
            tbq.tbName = qname.name;
            tbq.corName = tbq.tbName;  // default correlation name
            res = tbq;
        }
        t.getToken();  // AS ?
        // AS must be followed by a word. A bare word is also taken as the correlation name, as in
        // FROM t x.
        boolean needCN = t.id == IDK_AS;
        if (needCN) t.getToken(); // AS
        if (t.id == ID_WORD) {
            res.corName = t.token.toString();
        } else {
            if (needCN)
                t.throwSyntaxError(EX.S_SQLDML, 1012);
            t.ungetToken();  // push back name or end or * or JOIN etc
        }
        return res;
    }

    /**
     * Builds a left-nested join tree: each join takes the result so far as its left side. Example:
     * a LEFT JOIN b ON p JOIN c USING (k) gives join(USING, join(LEFT, a, b), c). INNER and plain
     * JOIN keep JOIN_CROSS and put the ON condition in joinWhere, NATURAL sets JOIN_NATURAL, and
     * USING sets JOIN_USING.
     */
    private DbsQuery getTableReference() throws DbsException {

        DbsQuery res = null;
        DbsJoinQuery jq = null;
        // These flags are set from the keywords after one source and applied when the next loop
        // pass reads the following source.
        int joinMode = 0;
        boolean joinFlag = false;
        boolean onFlag = false;
        boolean naturalFlag = false;

        for (;;) {
            DbsQuery tr2 = getTableRefSrc(true);
            if (joinFlag) {
                res = jq = new DbsJoinQuery(joinMode, res, tr2);
                if (naturalFlag)
                    jq.mode = DbsJoinQuery.JOIN_NATURAL;
            } else res = tr2;

            // JOIN type specialisation
            if (onFlag) {   // need ON/USING specialisation
                t.getToken();
                if (t.id == IDK_ON) {
                    jq.joinWhere.addElement(getExpression(EXP_JOIN));
                } else if (t.id == IDK_USING) {
                    if (t.getToken() != IDO_LPARENTHESIS)
                        t.throwSyntaxError(EX.S_SQLDML, 1013);
                    jq.joinColumns = getColumnNameList();
                    jq.mode = DbsJoinQuery.JOIN_USING;
                    if (t.getToken() != IDO_RPARENTHESIS) // t: )
                        t.throwSyntaxError(EX.S_SQLDML, 1014);
                } else
                    t.throwSyntaxError(EX.S_SQLDML, 1015);
            }

            t.getToken();
            naturalFlag = (t.id == IDK_NATURAL);
            if (naturalFlag)
                t.getToken();

            if (t.id == IDK_CROSS_JOIN || t.id == IDK_INNER_JOIN ||
                    t.id == IDK_LEFT_JOIN || t.id == IDK_RIGHT_JOIN) {
                joinFlag = true;
                // CROSS JOIN cannot be natural, and it never takes an ON or USING clause.
                if (t.id == IDK_CROSS_JOIN && naturalFlag)
                    t.throwSyntaxError(EX.S_SQLDML, 1016);
                // Only non-natural INNER, LEFT and RIGHT joins need ON or USING.

                onFlag = (t.id == IDK_INNER_JOIN || t.id == IDK_LEFT_JOIN || t.id == IDK_RIGHT_JOIN)
                        && ! naturalFlag;
                joinMode = t.id == IDK_LEFT_JOIN ? DbsJoinQuery.JOIN_LEFT :
                           t.id == IDK_RIGHT_JOIN ? DbsJoinQuery.JOIN_RIGHT :
                           DbsJoinQuery.JOIN_CROSS;

            } else if (t.id == IDK_JOIN) {
                joinFlag = true;
                onFlag = ! naturalFlag;
                joinMode = DbsJoinQuery.JOIN_CROSS;


            } else {  // regular end of table references
                t.ungetToken();
                // Only the outermost join, the last one built, gets its own namespace; a single
                // source is returned unchanged.
                if (jq != null) jq.ownNamespace = true;
                return res;
            }
        }

    }
}
