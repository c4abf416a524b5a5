/*
 * Parses DDL from the shared tokenizer t. CREATE, DROP and ALTER TABLE become DbsDDLStatement
 * objects, and a bare TABLE definition becomes a DbsTableInfo. getDDLTable parses a table body: it
 * calls getColumnDefinition, which calls getType, and getConstraintDefinition, which calls
 * getIndexColumnNameList and getBlockNo. When a sub-parser stops on a token it does not own, it
 * pushes that token back with ungetToken, so the caller's next getToken reads it. The extended
 * flag is set only by loadDDLTable; it makes the opening parenthesis required and adds BLOCK
 * numbers after constraints.
 */
package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsColumn;
import com.syretec.javusql.dbms.DbsConstraint;
import com.syretec.javusql.dbms.DbsTableInfo;
import com.syretec.javusql.query.DbsDDLStatement;
import com.syretec.javusql.query.DbsStatement;
import com.syretec.javusql.query.DbsTopLevelQuery;

import java.util.Vector;

/** SQL parser for DDL statements.
*/
public abstract class SqlDDL extends SqlBasic {

    /**
     * getCreateTable calls this once the SELECT keyword is the current token.
     */
    protected abstract DbsTopLevelQuery getSelectQuery() throws DbsException;

    /** Parses a CREATE, DROP or ALTER TABLE statement. */
    DbsStatement parseDDL() throws DbsException {
        // The caller has already read the statement keyword, so t.id is tested without a new read.
        // Any other keyword gives error 1017.
        if (t.id == IDK_CREATE_TABLE)
            return getCreateTable();
        else if (t.id == IDK_DROP_TABLE)
            return getDropTable();
        else if (t.id == IDK_ALTER_TABLE)
            return getAlterTable();
        t.throwSyntaxError(EX.S_SQLDDL, 1017);
        return null;
    }

    private DbsStatement getCreateTable() throws DbsException {
        // Accepts CREATE TABLE name [(body)] [[AS] SELECT ...]. tbInfo stays null when no
        // parenthesis follows the name, because getDDLTable(false) then pushes the token back and
        // returns null. For example, CREATE TABLE t2 AS SELECT * FROM t1 sets only tlq.
        DbsDDLStatement ss = new DbsDDLStatement();
        ss.type = DbsStatement.TYPE_CREATE_TABLE;
        ss.tbName = getQualifiedName();
        ss.body = t.getRest();
        ss.tbInfo = getDDLTable(false);
        // An optional AS comes before a SELECT whose result defines or fills the table.
        if (t.getToken() == IDK_AS) // optional
            t.getToken();
        if (t.id == IDK_SELECT) {
            ss.tlq = getSelectQuery();
        } else
            t.ungetToken();
        return ss;
    }

    private DbsStatement getDropTable() throws DbsException {
        DbsDDLStatement ss = new DbsDDLStatement();
        ss.type = DbsStatement.TYPE_DROP_TABLE;
        ss.tbName = getQualifiedName();
        checkExtraText();
        return ss;
    }

    /**
     * Handles ADD [CONSTRAINT c] {UNIQUE [INDEX] | INDEX | FOREIGN KEY} (cols), ADD [COLUMN]
     * column-definition, DROP CONSTRAINT c and DROP [COLUMN] col. Each form replaces ss.type with
     * its TYPE_AT_* value; any other word gives error 1018.
     */
    private DbsStatement getAlterTable() throws DbsException {
        DbsDDLStatement ss = new DbsDDLStatement();
        ss.type = DbsStatement.TYPE_ALTER_TABLE;
        ss.tbName = getQualifiedName();
        ss.body = t.getRest();
        DbsConstraint.Info cri = new DbsConstraint.Info();
        cri.type = 0;   // yet unknown
        cri.name = null;

        t.getToken();
        if (t.id == IDK_ADD) {
            t.getToken();
            if (t.id == IDK_CONSTRAINT) {
                if (t.getToken() != ID_WORD)
                    t.throwSyntaxError(EX.S_SQLDDL, 1028);
                cri.name = t.token.toString(); // save constraint name
                t.getToken();
            }
            if (t.id == IDK_UNIQUE) {
                cri.type = DbsConstraint.TYPE_UNIQUE;
                // An INDEX token after UNIQUE is consumed; anything else is pushed back so the "("
                // check sees it.
                if (t.getToken() != IDK_INDEX) t.ungetToken();
            } else if (t.id == IDK_INDEX) {
                cri.type = DbsConstraint.TYPE_INDEX;
            } else if (t.id == IDK_FOREIGN_KEY) {
                cri.type = DbsConstraint.TYPE_FOREIGN_KEY;
            } else if (cri.name != null) {
                t.throwSyntaxError(EX.S_SQLDDL, 1029);
            }

            if (cri.type != 0) {
                ss.type = DbsStatement.TYPE_AT_ADD_CONSTRAINT;
                // extended is false, so no BLOCK number is read and an empty column list is
                // rejected.
                getConstraintDefinition(cri, false);
                ss.cri = cri;

            } else { // no constraint: column definition
                ss.type = DbsStatement.TYPE_AT_ADD_COLUMN;
                if (t.id == IDK_COLUMN) t.getToken(); // optional
                // The current token is taken as the column name; getColumnDefinition reads no new
                // token before using it.
                ss.ci = getColumnDefinition();
            }

        } else if (t.id == IDK_DROP) {
            t.getToken();
            if (t.id == IDK_CONSTRAINT) {  // DROP CONSTRAINT
                ss.type = DbsStatement.TYPE_AT_DROP_CONSTRAINT;
                if (t.getToken() != ID_WORD)
                    t.throwSyntaxError(EX.S_SQLDDL, 1030);
                cri.name = t.token.toString(); // save constraint name
                ss.cri = cri;
            } else {  // DROP COLUMN
                ss.type = DbsStatement.TYPE_AT_DROP_COLUMN;
                if (t.id == IDK_COLUMN) t.getToken(); // optional
                if (t.id != ID_WORD)
                    t.throwSyntaxError(EX.S_SQLDDL, 1019);
                ss.colName = t.token.toString();  // save column name
            }
        } else {
            t.throwSyntaxError(EX.S_SQLDDL, 1018);
        }
        // Runs after every ALTER form, including a column definition whose ending token
        // getColumnDefinition has pushed back.
        checkExtraText();
        return ss;
    }

    /**
     * Parses name, type and [DEFAULT literal], then any mix of NOT NULL, NULL, PRIMARY KEY and
     * UNIQUE, each OR-ed into the ci.constraints bit set; a repeated flag sets the same bit again.
     * The ending token, such as a comma or ), is pushed back. Example: id INT NOT NULL PRIMARY KEY
     * gives C_NOT_NULL | C_PRIMARY_KEY.
     */
    protected DbsColumn.Meta getColumnDefinition() throws DbsException {
        // t: column.name
        DbsColumn.Meta ci = new DbsColumn.Meta();
        ci.name = t.token.toString();
        // getType returns with the token after the type already current, so DEFAULT and the flags
        // are tested with no further read.
        ci.type = getType(ci);
        if (t.id == IDK_DEFAULT) {
            t.getToken();
            ci.def = getLiteral();
            t.getToken();
        }
        for (;;) {
            if (t.id == IDO_NOT) {   //  NOT NULL
                // NOT must be followed by NULL; the two together set C_NOT_NULL.
                if (t.getToken() != IDK_NULL)
                    t.throwSyntaxError(EX.S_SQLDDL, 1009);
                ci.constraints |= DbsColumn.C_NOT_NULL;

            } else if (t.id == IDK_NULL) {
                ci.constraints |= DbsColumn.C_NULL;

            } else if (t.id == IDK_PRIMARY_KEY) {
                ci.constraints |= DbsColumn.C_PRIMARY_KEY;

            } else if (t.id == IDK_UNIQUE) {
                ci.constraints |= DbsColumn.C_UNIQUE;

            } else {
                t.ungetToken();
                return ci;
            }

            t.getToken();
        }
    }

    /**
     * Maps the token read by getTokenDatatype to a DbsType, then reads an optional (p), or (p,s)
     * for NUMERIC only. VARCHAR and BINARY require (p). INTEGER and CHAR may omit it and keep
     * their defaults of 4 and 1; the other types read no parentheses. AUTOINCREMENT is accepted
     * only when ci is non-null and sets ci.autoincrement. Example: NUMERIC(10,2) gives length 10
     * and scale 2.
     */
    protected DbsType getType(DbsColumn.Meta ci) throws DbsException {
        // t: type: CHAR VARCHAR INT NUMERIC(p[,s])
        DbsType type = new DbsType();
        boolean hasPrecision = false;
        boolean hasScale = false;
        boolean precisionOptional = false;

        t.getTokenDatatype();
        if (t.id == IDD_TINYINT) {
            type.type = DbsType.INTEGER;
            type.length = 1;
        } else if (t.id == IDD_SMALLINT) {
            type.type = DbsType.INTEGER;
            type.length = 2;
        } else if (t.id == IDD_INTEGER) {
            type.type = DbsType.INTEGER;
            type.length = 4;
            precisionOptional = true;
            hasPrecision = true;
        } else if (t.id == IDD_BIGINT) {
            type.type = DbsType.INTEGER;
            type.length = 8;
        } else if (t.id == IDD_NUMERIC) {
            type.type = DbsType.NUMERIC;
            hasPrecision = true;
            hasScale = true;
        } else if (t.id == IDD_FLOAT) {
            type.type = DbsType.FLOAT;
        } else if (t.id == IDD_DOUBLE) {
            type.type = DbsType.DOUBLE;
        } else if (t.id == IDD_BOOLEAN) {
            type.type = DbsType.BOOLEAN;
        } else if (t.id == IDD_CHAR) {
            type.type = DbsType.CHAR;
            type.length = 1;
            precisionOptional = true;
            hasPrecision = true;
        } else if (t.id == IDD_VARCHAR) {
            type.type = DbsType.VARCHAR;
            hasPrecision = true;
        } else if (t.id == IDD_BINARY) {
            type.type = DbsType.BINARY;
            hasPrecision = true;
        } else if (t.id == IDD_DATE) {
            type.type = DbsType.DATE;
        } else if (t.id == IDD_TIME) {
            type.type = DbsType.TIME;
        } else if (t.id == IDD_DATETIME) {
            type.type = DbsType.DATETIME;
        } else if (t.id == IDD_INTERVAL_DAY) {
            type.type = DbsType.INTERVAL_DAY;
        } else if (t.id == IDD_INTERVAL_SECOND) {
            type.type = DbsType.INTERVAL_SECOND;
        } else if (t.id == IDD_AUTOINCREMENT  &&  ci != null) {
            type.type = DbsType.INTEGER;
            type.length = 8;
            ci.autoincrement = true;
        } else {
            throw new DbsException(EX.SQLDDL, 1005,
                    "Wrong data type: " + t.token.toString());
        }
        t.getToken();

        if (hasPrecision) {   // VARCHAR(100), NUMERIC(10,2)
            if (t.id == IDO_LPARENTHESIS) {
                t.getToken();
                if (t.id != ID_NUMBER)
                    t.throwSyntaxError(EX.S_SQLDDL, 1006);
                type.length = t.tokenToInt();
                t.getToken();
                // The comma is consumed only for a type with a scale. In VARCHAR(10,2) the comma
                // stays current, and the ) check fails with error 1007.
                if (hasScale && t.id == IDO_COMMA) {
                    t.getToken();
                    if (t.id != ID_NUMBER)
                        t.throwSyntaxError(EX.S_SQLDDL, 1031);
                    type.scale = t.tokenToInt();
                    t.getToken();
                }
                if (t.id != IDO_RPARENTHESIS)
                    t.throwSyntaxError(EX.S_SQLDDL, 1007);
                t.getToken();
            } else if (! precisionOptional)
                t.throwSyntaxError(EX.S_SQLDDL, 1008);
        }
        return type;
    }

    /**
     * Parses the comma-separated column definitions and table constraints. Column PRIMARY KEY
     * flags collect their names into one primaryKey entry, a table-level PRIMARY KEY replaces that
     * entry, and a column UNIQUE becomes its own constraint. ti.constraints always starts with the
     * primary key info, even when it has no columns.
     */
    private DbsTableInfo getDDLTable(boolean extended) throws DbsException {
        DbsTableInfo ti = new DbsTableInfo();
        DbsConstraint.Info primaryKey = new DbsConstraint.Info();
        t.getToken();
        if (t.id != IDO_LPARENTHESIS) {
            if (extended)
                t.throwSyntaxError(EX.S_SQLDDL, 1001);
            // In the non-extended form, a missing "(" is not an error; the caller gets null, and
            // the token just read is pushed back.
            t.ungetToken();
            return null;
        }
        // cri is reset at each entry and is replaced by a new object only after it has been
        // stored.
        DbsConstraint.Info cri = new DbsConstraint.Info();
        do {
            t.getToken();
            cri.type = 0; // 0 = yet unknown
            cri.name = null;

            if (t.id == IDK_CONSTRAINT) {
                if(t.getToken() != ID_WORD)
                    t.throwSyntaxError(EX.S_SQLDDL, 1020);
                cri.name = t.token.toString();
                t.getToken();
            }
            if (t.id == IDK_PRIMARY_KEY) {
                cri.type = DbsConstraint.TYPE_PRIMARY;
                // PRIMARY KEY then NOT then UNIQUE gives a primary key that is not unique; any
                // other token after PRIMARY KEY is pushed back.
                if (t.getToken() == IDO_NOT) {
                    if(t.getToken() != IDK_UNIQUE)
                        t.throwSyntaxError(EX.S_SQLDDL, 1002);
                    cri.type = DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE;
                } else t.ungetToken();

            } else if (t.id == IDK_UNIQUE) {
                cri.type = DbsConstraint.TYPE_UNIQUE;
                if (t.getToken() != IDK_INDEX) t.ungetToken();

            } else if (t.id == IDK_INDEX) {
                cri.type = DbsConstraint.TYPE_INDEX;
            } else if (t.id == IDK_FOREIGN_KEY) {
                cri.type = DbsConstraint.TYPE_FOREIGN_KEY;

            } else if (cri.name != null) {
                t.throwSyntaxError(EX.S_SQLDDL, 1021);
            }

            if (cri.type != 0) {
                getConstraintDefinition(cri, extended);

            } else if (t.id == ID_WORD) {
                DbsColumn.Meta ci = getColumnDefinition();
                ti.columns.addElement(ci);
                // Example: (a INT PRIMARY KEY, b INT PRIMARY KEY) gives one ascending composite
                // key (a, b).
                if ((ci.constraints & DbsColumn.C_PRIMARY_KEY) != 0) {
                    primaryKey.colNames.addElement(ci.name);
                    primaryKey.colAscending.addElement(new Boolean(true));
                }
                if ((ci.constraints & DbsColumn.C_UNIQUE) != 0) {
                    // cri is still empty for a column entry, so the store below adds a one-column
                    // unique constraint.
                    cri.type = DbsConstraint.TYPE_UNIQUE;
                    cri.colNames.addElement(ci.name);
                    cri.colAscending.addElement(new Boolean(true));
                }

            } else
                t.throwSyntaxError(EX.S_SQLDDL, 1010);

            if (cri.type != 0) {
                if (cri.type == DbsConstraint.TYPE_PRIMARY ||
                        cri.type == DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE)
                    primaryKey = cri;
                else ti.constraints.addElement(cri);
                cri = new DbsConstraint.Info();
            }
            // Reads the token pushed back by the column parser, or the one after a constraint; a
            // comma continues the list.
            t.getToken();
        // t: , or )
        } while (t.id == IDO_COMMA);

        if (t.id != IDO_RPARENTHESIS)
            t.throwSyntaxError(EX.S_SQLDDL, 1011);

        // Type 0 means no table-level PRIMARY KEY was given. With no PRIMARY KEY columns the empty
        // entry becomes TYPE_PRIMARY_NOT_UNIQUE; otherwise it becomes TYPE_PRIMARY.
        if (primaryKey.type == 0) {  // PRIMARY not yet known
            if (primaryKey.colNames.size() == 0) {
                primaryKey.type = DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE;
            } else
                primaryKey.type = DbsConstraint.TYPE_PRIMARY;
        }
        ti.constraints.insertElementAt(primaryKey, 0);
        return ti;
    }

    /**
     * Reads (col [ASC|DESC], ...) into cri, then a BLOCK number when extended. A foreign key then
     * reads REFERENCES table, an optional (cols) and, when extended, a second BLOCK. Example:
     * FOREIGN KEY (a) REFERENCES t2 (b) gives colNames [a], refTable t2 and refColNames [b].
     */
    private void getConstraintDefinition(DbsConstraint.Info cri,
            boolean extended) throws DbsException {

        t.getToken();
        if (t.id != IDO_LPARENTHESIS)
            t.throwSyntaxError(EX.S_SQLDDL, 1003);
        // An empty list is allowed only for an extended PRIMARY KEY NOT UNIQUE. The ending token
        // is pushed back, so the ) is read again below.
        getIndexColumnNameList(cri.colNames, cri.colAscending,
                extended && cri.type == DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE);

        // t: )
        if (t.getToken() != IDO_RPARENTHESIS)
            t.throwSyntaxError(EX.S_SQLDDL, 1004);
        if (extended)
            cri.blockNo = getBlockNo();
        if (cri.type == DbsConstraint.TYPE_FOREIGN_KEY) {
            if (t.getToken() != IDK_REFERENCES)
                t.throwSyntaxError(EX.S_SQLDDL, 1023);
            if (t.getToken() != ID_WORD)
                t.throwSyntaxError(EX.S_SQLDDL, 1024);
            cri.refTable = t.token.toString();
            // If no ( follows the table name, the token is pushed back. The ASC/DESC flags of
            // referenced columns go into a throwaway Vector.
            if (t.getToken() == IDO_LPARENTHESIS) {
                getIndexColumnNameList(cri.refColNames, new Vector(), false);
                if (t.getToken() != IDO_RPARENTHESIS)
                    t.throwSyntaxError(EX.S_SQLDDL, 1025);
            } else t.ungetToken();
            if (extended)
                cri.refBlockNo = getBlockNo();
        }
    }

    private int getBlockNo() throws DbsException {
        if (t.getToken() != IDK_BLOCK)
            t.throwSyntaxError(EX.S_SQLDDL, 1026);
        if (t.getToken() != ID_NUMBER)
            t.throwSyntaxError(EX.S_SQLDDL, 1027);
        return t.tokenToInt();
    }

    /**
     * Reads comma-separated names, each with an optional ASC or DESC. With allowStop, a non-word
     * ends the list at once, so an empty list is accepted. Both ways out push back the unconsumed
     * token.
     */
    private void getIndexColumnNameList(Vector<String> colNames,
            Vector<Boolean> colAscending, boolean allowStop)
            throws DbsException {
        do {
            if (t.getToken() != ID_WORD) {
                if (allowStop) break;
                t.throwSyntaxError(EX.S_SQLDDL, 1012);
            }
            // colNames and colAscending grow together, so index i of one matches index i of the
            // other; a name is ascending unless DESC follows it.

            colNames.addElement(t.token.toString());
            t.getToken();
            if (t.id == IDK_DESC) {
                colAscending.addElement(new Boolean(false));
                t.getToken();
            } else {
                colAscending.addElement(new Boolean(true));
                if (t.id == IDK_ASC)
                    t.getToken();  // optional
            }
        } while (t.id == IDO_COMMA);  // ,
        t.ungetToken();  // push back last token
    }

    /**
     * Reads TABLE name (...) in extended form, where the ( is required and every constraint
     * carries BLOCK numbers.
     */
    public DbsTableInfo loadDDLTable() throws DbsException {
        DbsTableInfo ti = null;
        t.getToken();
        if (t.id == IDK_TABLE) {
            if (t.getToken() != ID_WORD)
                t.throwSyntaxError(EX.S_SQLDDL, 1013);
            String name = t.token.toString();
            ti = getDDLTable(true);
            ti.name = name;
        } else
            t.throwSyntaxError(EX.S_SQLDDL, 1016);
        return ti;
    }

    /**
     * Plain form of loadDDLTable. The null that getDDLTable returns when no ( follows the name
     * becomes error 1034.
     */
    public DbsTableInfo parseDDLTable() throws DbsException {
        DbsTableInfo ti = null;
        t.getToken();
        if (t.id == IDK_TABLE) {
            if (t.getToken() != ID_WORD)
                t.throwSyntaxError(EX.S_SQLDDL, 1032);
            String name = t.token.toString();
            ti = getDDLTable(false);
            if (ti == null)
                t.throwSyntaxError(EX.S_SQLDDL, 1034);
            ti.name = name;
        } else
            t.throwSyntaxError(EX.S_SQLDDL, 1033);
        return ti;
    }

}
