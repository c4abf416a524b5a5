package com.syretec.javusql.sql;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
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

    protected abstract DbsTopLevelQuery getSelectQuery() throws DbsException;

    /** Parses a CREATE, DROP or ALTER TABLE statement. */
    DbsStatement parseDDL() throws DbsException {
        if (t.id == 1110)
            return getCreateTable();
        else if (t.id == 1155)
            return getDropTable();
        else if (t.id == 1030)
            return getAlterTable();
        t.throwSyntaxError(12300, 1017);
        return null;
    }

    private DbsStatement getCreateTable() throws DbsException {
        DbsDDLStatement ss = new DbsDDLStatement();
        ss.type = 131073;
        ss.tbName = getQualifiedName();
        ss.body = t.getRest();
        // Returns null when no column list follows the name; body was captured first, so it holds
        // the text before any parsing of the definition.
        ss.tbInfo = getDDLTable(false);
        // Token 1035 is an optional AS before a SELECT whose result defines or fills the table.
        if (t.getToken() == 1035) // optional
            t.getToken();
        if (t.id == 1370) {
            ss.tlq = getSelectQuery();
        } else
            t.ungetToken();
        return ss;
    }

    private DbsStatement getDropTable() throws DbsException {
        DbsDDLStatement ss = new DbsDDLStatement();
        ss.type = 131074;
        ss.tbName = getQualifiedName();
        checkExtraText();
        return ss;
    }

    private DbsStatement getAlterTable() throws DbsException {
        DbsDDLStatement ss = new DbsDDLStatement();
        ss.type = 131076;
        ss.tbName = getQualifiedName();
        ss.body = t.getRest();
        DbsConstraint.Info cri = new DbsConstraint.Info();
        cri.type = 0;   // yet unknown
        cri.name = null;

        t.getToken();
        if (t.id == 1020) {
            t.getToken();
            if (t.id == 1080) {
                if (t.getToken() != 2020)
                    t.throwSyntaxError(12300, 1028);
                cri.name = t.token.toString(); // save constraint name
                t.getToken();
            }
            if (t.id == 1440) {
                cri.type = DbsConstraint.TYPE_UNIQUE;
                // A 1252 token after UNIQUE is consumed; anything else is pushed back so the "("
                // check sees it.
                if (t.getToken() != 1252) t.ungetToken();
            } else if (t.id == 1252) {
                cri.type = DbsConstraint.TYPE_INDEX;
            } else if (t.id == 1178) {
                cri.type = DbsConstraint.TYPE_FOREIGN_KEY;
            } else if (cri.name != null) {
                t.throwSyntaxError(12300, 1029);
            }

            if (cri.type != 0) {
                ss.type = 131079;
                getConstraintDefinition(cri, false);
                ss.cri = cri;

            } else { // no constraint: column definition
                ss.type = 131077;
                if (t.id == 1065) t.getToken(); // optional
                ss.ci = getColumnDefinition();
            }

        } else if (t.id == 1150) {
            t.getToken();
            if (t.id == 1080) {  // DROP CONSTRAINT
                ss.type = 131080;
                if (t.getToken() != 2020)
                    t.throwSyntaxError(12300, 1030);
                cri.name = t.token.toString(); // save constraint name
                ss.cri = cri;
            } else {  // DROP COLUMN
                ss.type = 131078;
                if (t.id == 1065) t.getToken(); // optional
                if (t.id != 2020)
                    t.throwSyntaxError(12300, 1019);
                ss.colName = t.token.toString();  // save column name
            }
        } else {
            t.throwSyntaxError(12300, 1018);
        }
        checkExtraText();
        return ss;
    }

    protected DbsColumn.Meta getColumnDefinition() throws DbsException {
        // t: column.name
        DbsColumn.Meta ci = new DbsColumn.Meta();
        ci.name = t.token.toString();
        ci.type = getType(ci);
        // The default is read only after the type, since getType leaves the token after the type
        // in t.
        if (t.id == 1125) {
            t.getToken();
            ci.def = getLiteral();
            t.getToken();
        }
        // Constraint keywords may come in any order and may repeat; flags are ORed, so a repeat
        // has no extra effect.
        for (;;) {
            if (t.id == 44701) {   //  NOT NULL
                // Token 44701 must be followed by 1300; the two together set C_NOT_NULL.
                if (t.getToken() != 1300)
                    t.throwSyntaxError(12300, 1009);
                ci.constraints |= DbsColumn.C_NOT_NULL;

            } else if (t.id == 1300) {
                ci.constraints |= DbsColumn.C_NULL;

            } else if (t.id == 1363) {
                ci.constraints |= DbsColumn.C_PRIMARY_KEY;

            } else if (t.id == 1440) {
                ci.constraints |= DbsColumn.C_UNIQUE;

            } else {
                // The first token that is not a constraint is pushed back, so the caller reads the
                // "," or ")" itself.
                t.ungetToken();
                return ci;
            }

            t.getToken();
        }
    }

    protected DbsType getType(DbsColumn.Meta ci) throws DbsException {
        // t: type: CHAR VARCHAR INT NUMERIC(p[,s])
        DbsType type = new DbsType();
        boolean hasPrecision = false;
        boolean hasScale = false;
        boolean precisionOptional = false;

        t.getTokenDatatype();
        if (t.id == 15010) {
            type.type = 1;
            type.length = 1;
        } else if (t.id == 15020) {
            type.type = 1;
            type.length = 2;
        } else if (t.id == 15040) {
            type.type = 1;
            type.length = 4;
            // For these types the parenthesised length is optional, so the defaults of 4 and 1 set
            // here stay unless one is given.
            precisionOptional = true;
            hasPrecision = true;
        } else if (t.id == 15030) {
            type.type = 1;
            type.length = 8;
        } else if (t.id == 15050) {
            type.type = 2;
            hasPrecision = true;
            hasScale = true;
        } else if (t.id == 15060) {
            type.type = 4;
        } else if (t.id == 15070) {
            type.type = 8;
        } else if (t.id == 15100) {
            type.type = 16;
        } else if (t.id == 15080) {
            type.type = 256;
            type.length = 1;
            precisionOptional = true;
            hasPrecision = true;
        } else if (t.id == 15090) {
            type.type = 512;
            hasPrecision = true;
        } else if (t.id == 15095) {
            type.type = 1024;
            hasPrecision = true;
        } else if (t.id == 15110) {
            type.type = 4096;
        } else if (t.id == 15120) {
            type.type = 8192;
        } else if (t.id == 15130) {
            type.type = 16384;
        } else if (t.id == 15140) {
            type.type = 65536;
        } else if (t.id == 15150) {
            type.type = 131072;
        } else if (t.id == 15160  &&  ci != null) {
            type.type = 1;
            type.length = 8;
            ci.autoincrement = true;
        } else {
            throw new DbsException(6600, 1005,
                    "Wrong data type: " + t.token.toString());
        }
        // After this read t holds the token after the type name, and after a parenthesised length
        // it holds the token after ")".
        t.getToken();

        if (hasPrecision) {   // VARCHAR(100), NUMERIC(10,2)
            if (t.id == 3010) {
                t.getToken();
                if (t.id != 2010)
                    t.throwSyntaxError(12300, 1006);
                type.length = t.tokenToInt();
                t.getToken();
                // A second number is read only for types with a scale; NUMERIC(10,2) gives length
                // 10 and scale 2.
                if (hasScale && t.id == 3070) {
                    t.getToken();
                    if (t.id != 2010)
                        t.throwSyntaxError(12300, 1031);
                    type.scale = t.tokenToInt();
                    t.getToken();
                }
                if (t.id != 3020)
                    t.throwSyntaxError(12300, 1007);
                t.getToken();
            } else if (! precisionOptional)
                t.throwSyntaxError(12300, 1008);
        }
        return type;
    }

    private DbsTableInfo getDDLTable(boolean extended) throws DbsException {
        DbsTableInfo ti = new DbsTableInfo();
        DbsConstraint.Info primaryKey = new DbsConstraint.Info();
        t.getToken();
        if (t.id != 3010) {
            if (extended)
                t.throwSyntaxError(12300, 1001);
            // In the non-extended form, a missing "(" is not an error; the caller gets null, and
            // the token just read is pushed back.
            t.ungetToken();
            return null;
        }
        DbsConstraint.Info cri = new DbsConstraint.Info();
        do {
            t.getToken();
            cri.type = 0; // 0 = yet unknown
            cri.name = null;

            if (t.id == 1080) {
                if(t.getToken() != 2020)
                    t.throwSyntaxError(12300, 1020);
                cri.name = t.token.toString();
                t.getToken();
            }
            if (t.id == 1363) {
                cri.type = DbsConstraint.TYPE_PRIMARY;
                // Token 1363 then 44701 then 1440 gives a primary key that is not unique; any
                // other token after 1363 is pushed back.
                if (t.getToken() == 44701) {
                    if(t.getToken() != 1440)
                        t.throwSyntaxError(12300, 1002);
                    cri.type = DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE;
                } else t.ungetToken();

            } else if (t.id == 1440) {
                cri.type = DbsConstraint.TYPE_UNIQUE;
                if (t.getToken() != 1252) t.ungetToken();

            } else if (t.id == 1252) {
                cri.type = DbsConstraint.TYPE_INDEX;
            } else if (t.id == 1178) {
                cri.type = DbsConstraint.TYPE_FOREIGN_KEY;

            } else if (cri.name != null) {
                // A constraint name must be followed by a constraint type; it cannot name a column
                // definition.
                t.throwSyntaxError(12300, 1021);
            }

            if (cri.type != 0) {
                getConstraintDefinition(cri, extended);

            } else if (t.id == 2020) {
                DbsColumn.Meta ci = getColumnDefinition();
                ti.columns.addElement(ci);
                if ((ci.constraints & DbsColumn.C_PRIMARY_KEY) != 0) {
                    // Column-level primary key flags add up, so several flagged columns give one
                    // composite key in declaration order.
                    primaryKey.colNames.addElement(ci.name);
                    primaryKey.colAscending.addElement(new Boolean(true));
                }
                if ((ci.constraints & DbsColumn.C_UNIQUE) != 0) {
                    // A column-level UNIQUE becomes a one-column ascending unique constraint, kept
                    // by the check below like a table-level one.
                    cri.type = DbsConstraint.TYPE_UNIQUE;
                    cri.colNames.addElement(ci.name);
                    cri.colAscending.addElement(new Boolean(true));
                }

            } else
                t.throwSyntaxError(12300, 1010);

            if (cri.type != 0) {
                // A table-level primary constraint replaces primaryKey outright, dropping any
                // columns gathered from earlier column-level PRIMARY KEY flags.
                if (cri.type == DbsConstraint.TYPE_PRIMARY ||
                        cri.type == DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE)
                    primaryKey = cri;
                else ti.constraints.addElement(cri);
                // cri is reused across iterations until it is stored, so a fresh instance is
                // needed only after one has been kept.
                cri = new DbsConstraint.Info();
            }
            t.getToken();
        // t: , or )
        } while (t.id == 3070);

        if (t.id != 3020)
            t.throwSyntaxError(12300, 1011);

        if (primaryKey.type == 0) {  // PRIMARY not yet known
            if (primaryKey.colNames.size() == 0) {
                primaryKey.type = DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE;
            } else
                primaryKey.type = DbsConstraint.TYPE_PRIMARY;
        }
        // The primary key always ends up at index 0 of the constraint list, even when nothing
        // declared one; then it has no columns and type TYPE_PRIMARY_NOT_UNIQUE.
        ti.constraints.insertElementAt(primaryKey, 0);
        return ti;
    }

    private void getConstraintDefinition(DbsConstraint.Info cri,
            boolean extended) throws DbsException {

        t.getToken();
        if (t.id != 3010)
            t.throwSyntaxError(12300, 1003);
        // In extended form a TYPE_PRIMARY_NOT_UNIQUE constraint may have an empty column list.
        getIndexColumnNameList(cri.colNames, cri.colAscending,
                extended && cri.type == DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE);

        // t: )
        if (t.getToken() != 3020)
            t.throwSyntaxError(12300, 1004);
        if (extended)
            cri.blockNo = getBlockNo();
        if (cri.type == DbsConstraint.TYPE_FOREIGN_KEY) {
            if (t.getToken() != 1364)
                t.throwSyntaxError(12300, 1023);
            if (t.getToken() != 2020)
                t.throwSyntaxError(12300, 1024);
            cri.refTable = t.token.toString();
            if (t.getToken() == 3010) {
                // Sort directions of referenced columns are collected into a throwaway vector and
                // not kept.
                getIndexColumnNameList(cri.refColNames, new Vector(), false);
                if (t.getToken() != 3020)
                    t.throwSyntaxError(12300, 1025);
            } else t.ungetToken();
            if (extended)
                cri.refBlockNo = getBlockNo();
        }
    }

    private int getBlockNo() throws DbsException {
        if (t.getToken() != 1045)
            t.throwSyntaxError(12300, 1026);
        if (t.getToken() != 2010)
            t.throwSyntaxError(12300, 1027);
        return t.tokenToInt();
    }

    private void getIndexColumnNameList(Vector<String> colNames,
            Vector<Boolean> colAscending, boolean allowStop)
            throws DbsException {
        do {
            if (t.getToken() != 2020) {
                // On break the token that is not a name is pushed back below, so the caller still
                // sees it.
                if (allowStop) break;
                t.throwSyntaxError(12300, 1012);
            }
            // colNames and colAscending grow together, so index i of one matches index i of the
            // other; a name is ascending unless 1133 follows it.
            colNames.addElement(t.token.toString());
            t.getToken();
            if (t.id == 1133) {
                colAscending.addElement(new Boolean(false));
                t.getToken();
            } else {
                colAscending.addElement(new Boolean(true));
                if (t.id == 1037)
                    t.getToken();  // optional
            }
        } while (t.id == 3070);  // ,
        t.ungetToken();  // push back last token
    }

    public DbsTableInfo loadDDLTable() throws DbsException {
        DbsTableInfo ti = null;
        t.getToken();
        if (t.id == 1400) {
            if (t.getToken() != 2020)
                t.throwSyntaxError(12300, 1013);
            String name = t.token.toString();
            // Extended form requires a column list and block numbers on constraints.
            ti = getDDLTable(true);
            ti.name = name;
        } else
            t.throwSyntaxError(12300, 1016);
        return ti;
    }

    public DbsTableInfo parseDDLTable() throws DbsException {
        DbsTableInfo ti = null;
        t.getToken();
        if (t.id == 1400) {
            if (t.getToken() != 2020)
                t.throwSyntaxError(12300, 1032);
            String name = t.token.toString();
            ti = getDDLTable(false);
            if (ti == null)
                t.throwSyntaxError(12300, 1034);
            ti.name = name;
        } else
            t.throwSyntaxError(12300, 1033);
        return ti;
    }

}
