/*
 * Base of the SQL parsers, holding one tokenizer that subclasses read through the shared field t.
 * Its helpers each move that tokenizer forward: getQualifiedName reads a name with an optional
 * prefix, getLiteral turns the current token and what follows into a typed value through
 * literalToVariant, and checkExtraText requires end of input. Methods that peek one token ahead
 * push it back with ungetToken when it isn't theirs, so the caller sees it next.
 */
package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;

public abstract class SqlBasic implements SqlConst {

    /**
     * Shared by every parse method in this class and its subclasses, and each one expects it to
     * sit where the previous step left it.
     */
    public DbsTokenizer t = new DbsTokenizer();

    /**
     * Reads a word and, if a period follows, a second word: "emp.name" yields prefix emp and name
     * name, while "emp" alone yields only name. The peek asks the tokenizer for the
     * TYPE_LEFT_OPERATOR class.
     */
    protected QualifiedName getQualifiedName() throws DbsException {
        t.getToken();
        if (t.id != ID_WORD)
            t.throwSyntaxError(EX.S_SQLBASIC, 1002);

        QualifiedName ret = new QualifiedName();
        Object o = null;
        String name = t.token.toString();
        t.getToken(TYPE_LEFT_OPERATOR);
        if (t.id != IDO_PERIOD) {
            t.ungetToken();
            ret.name = name;
            return ret;
        }

        t.getToken();
        if (t.id != ID_WORD)
            t.throwSyntaxError(EX.S_SQLBASIC, 1003);
        ret.prefix = name;
        ret.name = t.token.toString();
        return ret;
    }

    /**
     * Reads one more token and raises a syntax error unless it is ID_EOF, so a statement must be
     * fully consumed before this is called.
     */
    protected void checkExtraText() throws DbsException {
        t.getToken();
        if (t.id != ID_EOF)
            t.throwSyntaxError(EX.S_SQLBASIC, 1004);
    }

    /**
     * Starts from the token already held, not a fresh one, and reads further only for INTERVAL and
     * for the DATE, TIME and DATETIME forms.
     */
    protected DbsVariant getLiteral() throws DbsException {
        if (t.id == IDK_INTERVAL) {
            int type = IDD_INTERVAL_DAY;
            String s = "";
            t.getToken();
            if (t.id == IDO_UNARY_MINUS) {
                s = "-";
                t.getToken();
            }
            else if (t.id == IDO_UNARY_PLUS)
                t.getToken();
            if (t.id != ID_STRING && t.id != ID_NUMBER)
                t.throwSyntaxError(EX.S_SQLDE, 1024);

            s = s + t.token.toString();
            // A word after the value is consumed whatever it is, but only "second" in any case
            // switches the type. For example, INTERVAL -3 second builds "-3" with
            // IDD_INTERVAL_SECOND, while INTERVAL 3 day stays IDD_INTERVAL_DAY. A non-word token
            // is pushed back.
            t.getToken();
            if (t.id == ID_WORD) {
                if (t.token.toString().equalsIgnoreCase("second"))
                    type = IDD_INTERVAL_SECOND;
            }
            else
                t.ungetToken();
            return literalToVariant(type, s);
        }
        else if (t.id == IDD_DATE || t.id == IDD_TIME || t.id == IDD_DATETIME) {
            int type = t.id;
            // The DATE, TIME or DATETIME keyword must be followed by a string token, whose text is
            // kept unparsed.
            if (t.getToken() != ID_STRING)
                t.throwSyntaxError(EX.S_SQLBASIC, 1007);
            return literalToVariant(type, t.token.toString());
        }
        else if (t.id == ID_STRING || t.id == ID_NUMBER || t.id == ID_FLOAT || t.id == IDK_TRUE ||
                t.id == IDK_FALSE || t.id == IDK_NULL || t.id == IDK_UNKNOWN) {
            return literalToVariant(t.id, t.token.toString());
        }
        else {
            t.throwSyntaxError(EX.S_SQLBASIC, 1006);
            return null;
        }
    }

    /**
     * Maps a literal's token id and text to a DbsVariant with a DbsType type code.
     */
    public DbsVariant literalToVariant(int type, String literal) throws DbsException {
        DbsType dbsType = new DbsType();
        DbsVariant ret = new DbsVariant(dbsType);

        if (type == ID_STRING) {
            // A string of up to 4 characters gets CHAR, and a longer one gets VARCHAR. The
            // length is always the character count.
            dbsType.type = literal.length() > 4 ? DbsType.VARCHAR : DbsType.CHAR;
            dbsType.length = literal.length();
            ret.setString(literal);
        }
        else if (type == ID_NUMBER) {
            long l;
            try {
                // A value outside the long range, such as 9223372036854775808, fails here and is
                // reported with code 1001.
                l = Long.parseLong(literal);
            }
            catch (NumberFormatException e) {
                throw new DbsException(EX.LITERAL, 1001, "Wrong number format: " + literal);
            }
            dbsType.type = DbsType.INTEGER;
            ret.setInteger(l);
            // smallest byte count (1..8) that holds the value
            int len = 1;
            // The length is counted in bytes, from 1 to 8, by the signed range of that many bytes.
            // For example, values from -128 to 127 give 1, and 200 gives 2. The loop stops at 8,
            // so the largest longs still report 8.
            for (len = 1; len < 8; len++) {
                if (l >= -(1L << (8 * len - 1)) && l < (1L << (8 * len - 1)))
                    break;
            };
            dbsType.length = len;
        }
        else if (type == ID_FLOAT) {
            dbsType.type = DbsType.DOUBLE;
            try {
                ret.setDouble(Double.parseDouble(literal));
            }
            catch (NumberFormatException e) {
                throw new DbsException(EX.LITERAL, 1003, "Wrong number format: " + literal);
            }
        }
        else if (type == IDK_TRUE) {
            // TRUE and FALSE set a BOOLEAN value. NULL and UNKNOWN below get the same type with no
            // value set on the variant.
            dbsType.type = DbsType.BOOLEAN;
            ret.setBoolean(true);
        }
        else if (type == IDK_FALSE) {
            dbsType.type = DbsType.BOOLEAN;
            ret.setBoolean(false);
        }
        else if (type == IDK_NULL || type == IDK_UNKNOWN)
            dbsType.type = DbsType.BOOLEAN;
        else if (type == IDD_INTERVAL_DAY || type == IDD_INTERVAL_SECOND) {
            long l;
            try {
                l = Long.parseLong(literal);
            }
            catch (NumberFormatException e) {
                throw new DbsException(EX.LITERAL, 1004, "Wrong number format: " + literal);
            }
            // The day form is stored through an int cast, while the second form keeps the full
            // long.
            if (type == IDD_INTERVAL_DAY) {
                dbsType.type = DbsType.INTERVAL_DAY;
                ret.setIntervalDayBits((int)l);
            }
            else {
                dbsType.type = DbsType.INTERVAL_SECOND;
                ret.setIntervalSecondBits(l);
            }
        }
        else if (type == IDD_DATE) {
            dbsType.type = DbsType.DATE;
            ret.setString(literal);
        }
        else if (type == IDD_TIME) {
            dbsType.type = DbsType.TIME;
            ret.setString(literal);
        }
        else if (type == IDD_DATETIME) {
            dbsType.type = DbsType.DATETIME;
            ret.setString(literal);
        }
        else
            throw new DbsException(EX.LITERAL, 1002, "Wrong literal format: " + literal);

        return ret;
    }
}
