/*
 * Represents a column reference that is bound to the query producing the column and reads its
 * value from that query's current row. It starts out holding only the column name and an optional
 * correlation prefix. prepareSetRef looks the name up in a namespace and records the source query
 * and column index; prepareCheckRef then fails if no lookup succeeded. After binding, getValue and
 * getType read colValues of that query's row at the stored index, so the value follows whatever
 * row the source query is on.
 */
package com.syretec.javusql.expressions;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.query.DbsNamespace;
import com.syretec.javusql.query.DbsQuery;

import java.util.Vector;

/**
 * expression type PARAMETER
 * each parameter belongs to a certain query or is
 * correlated-reference to an outer query
 */
public
class ExpParameter extends DbsExpression {

    public String colName;
    public boolean outerJoin = false;
    public String prefix; // correlation name
    /**
     * Index into the source query's row colValues; meaningful only once srcQuery is set.
     */
    int srcColumn;
    /**
     * Null until the reference is bound; the identity of this query also decides the equality and
     * dependency tests.
     */
    DbsQuery srcQuery;

    DbsQuery srcQuery () {
        return srcQuery;
    }

    public ExpParameter (String prefix, String name) {
        super (DbsExpression.EXP_PARAMETER);
        this.prefix = prefix;
        colName = name;
        srcColumn = 0;
    }

    public ExpParameter (String prefix, String name, DbsQuery src,
			 int srcColumn) {
        super (DbsExpression.EXP_PARAMETER);
        this.prefix = prefix;
        this.colName = name;
        srcQuery = src;
        this.srcColumn = srcColumn;
    }

    /**
     * Two references are equal when they point at the same source query object and column with the
     * same outerJoin flag; names and prefixes are not compared.
     */
    public boolean isEqual (DbsExpression e) {
        if (e == this) {
            return true;
        }
        if (expType != e.expType) {
            return false;
        }
        ExpParameter ep = (ExpParameter) e;
        if (srcQuery != ep.srcQuery || srcColumn != ep.srcColumn ||
	    outerJoin != ep.outerJoin) {
            return false;
        } else {
            return true;
        }
    }

    public void getAll (int type, Vector v) {
        if (expType == type) {
            v.addElement (this);
        }
    }

    public String getTmpName () {
        if (colName == null) {
            return super.getTmpName ();
        }
        if (prefix == null) {
            return colName;
        }
        return prefix + "_" + colName;
    }

    public DbsNamespace.ColumnInfo prepareSetRef (DbsNamespace ns) throws
        DbsException {
        DbsNamespace.ColumnInfo column;
        // A reference that is already bound is not looked up again.
        if (srcQuery != null) {
            return null;
        }
        // With a prefix, only the namespace for that correlation name is searched, and a missing
        // one returns null rather than an error; without a prefix, a name found in more than one
        // place fails with error 1001.
        if (prefix != null) {
            ns = ns.getCorrelationNs (prefix);
            if (ns == null) {
                return null;
            }
        } else if (ns.isAmbiguous (colName)) {
            throw new DbsException (EX.PARAMETER, 1001,
			    "Ambiguous column: " + colName);
        }
        column = ns.getUniqueColumn (colName);
        if (column == null) {
            return null;
        }
        srcQuery = column.srcQuery;
        srcColumn = column.srcColumn;
        return column;
    }

    public void prepareCheckRef () throws DbsException {
        if (srcQuery == null) {
            // The message names the column as prefix.name, or as just name when there is no
            // prefix.
            throw new DbsException (EX.PARAMETER, 1002,
			    "Wrong column: " + ( (prefix == null) ? "" : prefix + ".") +
			    colName);
        }
    }

    public DbsVariant getValue () throws DbsException {
        // Returns the row's own variant object from colValues, not a copy.
        return srcQuery ().row.colValues[srcColumn];
    }

    public DbsType getType () {
        return srcQuery ().row.colValues[srcColumn].type;
    }

    /**
     * IS_ASTERISK and IS_PARAMETER are answered from the reference itself; IS_DEP_QUERY asks
     * whether src is the source query, and IS_DEP_OUTER also requires outerJoin.
     */
    public boolean is (int type, Object src) {
        if (type == IS_ASTERISK) {
            return colName.equals ("*");
        } else if (type == IS_PARAMETER) {
            return true;
        }
        if (type == IS_DEP_QUERY) {
            return (src == srcQuery ());
        } else if (type == IS_DEP_OUTER) {
            return (outerJoin && src == srcQuery ());
        } else {
            return false;
        }
    }

    public String getQueryString (DbsQuery q) throws DbsException {
        // Inside its own query the reference prints as the bare column name; from any other query
        // it prints the string form of the outer row's current value.
        if (srcQuery () == q) {
            return colName;
        }
        return getValue ().getQueryString ();
    }

}
