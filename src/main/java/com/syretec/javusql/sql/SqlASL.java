/*
 * Parses user and privilege statements into a DbsASLStatement, starting from the keyword token the
 * tokenizer already holds. CREATE USER and ALTER USER read a name, the word PASSWORD and a
 * password; DROP USER reads a name; GRANT and REVOKE read a privilege list, an optional ON clause,
 * the TO or FROM keyword, a grantee list and, for GRANT only, WITH GRANT OPTION. Every branch
 * reads names through getAuthIdentifier, and checkExtraText at the end rejects any token left
 * over.
 */
package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsAuth;
import com.syretec.javusql.query.DbsASLStatement;
import com.syretec.javusql.query.DbsStatement;

import java.util.Vector;

public class SqlASL extends SqlSCL {

    DbsStatement parseASL() throws DbsException {
        DbsASLStatement ret = new DbsASLStatement();
        ret.sql = t.getText();

        if (t.id == SqlConst.IDK_CREATE_USER || t.id == SqlConst.IDK_ALTER_USER) {
            ret.type = t.id == SqlConst.IDK_CREATE_USER ? DbsStatement.TYPE_CREATE_USER : DbsStatement.TYPE_ALTER_USER;
            ret.userName = getAuthIdentifier();

            t.getToken();
            // The word is matched case-insensitively, so "Password" passes. The password then goes
            // through getAuthIdentifier, so a 32-character string lands in hashId instead of id.
            if (t.id != SqlConst.ID_WORD || !t.token.toString().equalsIgnoreCase("password"))
                t.throwSyntaxError(EX.S_SQLASL, 1002);
            ret.password = getAuthIdentifier();
        }
        else if (t.id == SqlConst.IDK_DROP_USER) {
            ret.type = DbsStatement.TYPE_DROP_USER;
            ret.userName = getAuthIdentifier();
        }
        else if (t.id == SqlConst.IDK_GRANT || t.id == SqlConst.IDK_REVOKE) {
            ret.type = t.id == SqlConst.IDK_GRANT ? DbsStatement.TYPE_GRANT : DbsStatement.TYPE_REVOKE;

            // Each pass reads one privilege keyword and then the token after it, and only a comma
            // loops again. So "SELECT, INSERT TO" ORs both bits and leaves the tokenizer on TO.
            do {
                t.getToken();
                if (t.id == SqlConst.IDK_SELECT)
                    ret.priv |= DbsAuth.PRIV_SELECT;
                else if (t.id == SqlConst.IDK_INSERT)
                    ret.priv |= DbsAuth.PRIV_INSERT;
                else if (t.id == SqlConst.IDK_DELETE)
                    ret.priv |= DbsAuth.PRIV_DELETE;
                else if (t.id == SqlConst.IDK_UPDATE)
                    ret.priv |= DbsAuth.PRIV_UPDATE;
                else if (t.id == SqlConst.IDO_ALL) {
                    // ALL replaces any bits collected so far rather than adding to them, and the
                    // token after it is consumed without being checked.
                    ret.priv = DbsAuth.PRIV_ALL_PRIVILEGES;
                    t.getToken();
                }
                else
                    t.throwSyntaxError(EX.S_SQLASL, 1003);
                t.getToken();
            } while (t.id == SqlConst.IDO_COMMA);

            if (t.id == SqlConst.IDK_ON) {
                t.getToken();
                if (t.id == SqlConst.IDK_TABLE)
                    t.getToken();
                if (t.id != SqlConst.ID_WORD)
                    t.throwSyntaxError(EX.S_SQLASL, 1004);
                ret.tableName = t.token.toString();
                t.getToken();
            }

            if (t.id != SqlConst.IDK_TO && t.id != SqlConst.IDK_FROM)
                t.throwSyntaxError(EX.S_SQLASL, 1005);

            Vector <DbsAuth.Identifier> grantee = new Vector <DbsAuth.Identifier> ();
            // Each grantee is read by getAuthIdentifier, which fetches its own token. A comma
            // after it is consumed here, so the next pass starts on the following grantee.
            do {
                grantee.addElement(getAuthIdentifier());
                t.getToken();
                if (t.id != SqlConst.IDO_COMMA) {
                    ret.grantee = grantee;
                    break;
                }   
            } while (true);

            // The three following tokens are joined with single spaces and compared
            // case-insensitively, so "with GRANT Option" sets the flag. A word after a REVOKE
            // grantee list, or any non-word token, is pushed back for checkExtraText to judge.
            if (t.id == SqlConst.ID_WORD && ret.type == DbsStatement.TYPE_GRANT) {
                String s = t.token.toString();
                t.getToken();
                s = s + " " + t.token.toString();
                t.getToken();
                s = s + " " + t.token.toString();
                if (s.equalsIgnoreCase("with grant option"))
                    ret.withGrantOption = true;
                else
                    t.throwSyntaxError(EX.S_SQLASL, 1006);
            }
            else
                t.ungetToken();
        }

        checkExtraText();
        return ret;
    }

    /**
     * Reads the next token as a user identifier. A 32-character string goes to hashId, and any
     * other string or word goes to id. The word or string public, in any case, also sets pub.
     */
    private DbsAuth.Identifier getAuthIdentifier() throws DbsException {
        DbsAuth.Identifier ret = new DbsAuth.Identifier();
        t.getToken();
        String s = t.token.toString();
        if (t.id == SqlConst.ID_STRING && s.length() == 32)
            ret.hashId = s;
        else if (t.id == SqlConst.ID_STRING || t.id == SqlConst.ID_WORD) {
            ret.id = s;
            if (s.equalsIgnoreCase("public"))
                ret.pub = true;
        }
        else
            t.throwSyntaxError(EX.S_SQLASL, 1001);
        return ret;
    }
}
