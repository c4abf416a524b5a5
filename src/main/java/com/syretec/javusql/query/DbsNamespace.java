/*
 * Maps the names used in SQL text to columns. Each namespace holds correlation names that point to
 * child namespaces, columns reachable by bare name, and the ordered list that '*' expands to.
 * create builds one from a query's row, and crossJoin and usingJoin merge two child namespaces for
 * a join. In both maps a repeated name is stored as null, which lookups report as ambiguous or
 * absent.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javux.util.SortMap;

import java.util.Vector;

/**
 * first translation level
 */
public class DbsNamespace {

	/**
	 * Records where a name points: srcColumn indexes the column in srcQuery's row, and srcExp is
	 * the expression vector passed to create.
	 */
	public static class ColumnInfo {
		public String name;
		public DbsQuery srcQuery;    // query, where the column is placed
		public String corName;
		public DbsExpressionVector srcExp;          // 'group by' expression
		public int srcColumn=0;
	}

	/**
	 * Maps each correlation name to its namespace; null marks a name that occurs more than once.
	 */
	private SortMap correlations = new SortMap();
	/**
	 * Holds the columns in '*' order, including unnamed and duplicate names.
	 */
	private Vector asteriskColumns = new Vector();
	/** indexes all columns that can be used without correlation name prefix;
	 *  ambiguous names are mapped to null
	 */
	private SortMap uniqueColumns = new SortMap();
	private DbsQuery rownumQuery;
	private String corName;
	private boolean isTable;    // indicates if the namespace represents a table or derived table
	public boolean isSemiNs;   // semi-namespace is used if select list is out of group by clause

	public DbsNamespace(String corName, DbsQuery rownumQuery, boolean isTable) {
		this.corName = corName;
		this.isTable = isTable;
		this.rownumQuery = rownumQuery;
		isSemiNs = false;
	}

	/**
	 * True only for a name present with the null marker; an unknown name is not ambiguous.
	 */
	public boolean isAmbiguous(String columnName) {
		int i = uniqueColumns.find(columnName);
		if (i == -1) {
			return false;
		} else if (uniqueColumns.value(i) == null) {
			return true;
		} else {
			return false;
		}
	}

	public DbsQuery getRownumQuery() {
		return rownumQuery;
	}

	public void setCorName(String corName) {
		this.corName = corName;
	}

	public int getAsteriskSize() {
		return asteriskColumns.size();
	}

	public ColumnInfo getAsteriskInfo(int index) {
		return (ColumnInfo) (asteriskColumns.elementAt(index));
	}

	/**
	 * The namespace's own name is matched first. An unknown name gives null, and an ambiguous one
	 * raises an error.
	 */
	public DbsNamespace getCorrelationNs(String cname) throws DbsException {
		if (cname != null && cname.equals(corName))
			return this;
		int i = correlations.find(cname);
		if (i == -1)
			return null;
		DbsNamespace ns = (DbsNamespace) correlations.value(i);   // null means ambiguous correlation
		if (ns == null) {
			throw new DbsException(EX.NAMESPACE, 1004, "Ambiguous correlation name: " + cname);
		}
		return ns;
	}

	/**
	 * @return info about specific column in namespace, null if the column is absent or is ambiguous
	 */
	public ColumnInfo getUniqueColumn(String name) {
		return (ColumnInfo) uniqueColumns.get(name);
	}

	public int getUniqueColumnSize() {
		return uniqueColumns.size();
	}

	public ColumnInfo getUniqueColumn(int index) {
		return (ColumnInfo) uniqueColumns.value(index);
	}

	/**
	 * Returns this for a table; otherwise returns the single table namespace among the collected
	 * correlations, or null when there are none or two or more.
	 */
	public DbsNamespace getSingleTableNs() {
		if (isTable) return this;
		DbsNamespace ns = null;
		for (int i = 0; i < correlations.size(); i++) {
			DbsNamespace sns = (DbsNamespace) correlations.value(i);
			if (sns == null)
				continue;                           // ambiguous name
			if (!sns.isTable)
				continue;
			if (ns != null)            // more than one table
				return null;
			ns = sns;
		}
		return ns;
	}

	/**
	 * An unnamed namespace adds nothing. A repeated name, or a name that arrives already null from
	 * a child, is stored as null: joining two sources both aliased t makes t ambiguous.
	 */
	private void addCorrelation(String name, DbsNamespace ns) throws DbsException {
		if (ns != null && ns.corName == null)
			return;
		if (name == null)
			return;
		if (correlations.find(name) != -1)
			correlations.set(name, null);
		else
			correlations.set(name, ns);
	}

	/**
	 * A named namespace hides its children's correlation names, so nothing is added once corName
	 * is set.
	 */
	void addCorrelations(DbsNamespace ns) throws DbsException {
		if (corName != null)
			return;
		addCorrelation(ns.corName, ns);
		for (int j = 0; j < ns.correlations.size(); j++)
			addCorrelation(ns.correlations.key(j), (DbsNamespace) ns.correlations.value(j));
	}

	/**
	 * A column named on both sides, such as id, becomes null in uniqueColumns and is reachable
	 * only through a correlation name; '*' keeps both copies.
	 */
	public void crossJoin(DbsNamespace rs) throws DbsException {
		addCorrelations(rs);
		asteriskColumns.addAll(rs.asteriskColumns);
		for (int i = 0; i < rs.uniqueColumns.size(); i++) {
			String name = rs.uniqueColumns.key(i);
			if (uniqueColumns.find(name) != -1)
				uniqueColumns.set(name, null);
			else
				uniqueColumns.set(name, rs.uniqueColumns.value(i));
		}
	}

	public static DbsNamespace crossJoin(String corName, DbsQuery thisQuery, DbsNamespace ls, DbsNamespace rs)
			throws DbsException {
		DbsNamespace ns = new DbsNamespace(corName, thisQuery, false);
		ns.crossJoin(ls);
		ns.crossJoin(rs);
		return ns;
	}

	public static DbsNamespace usingJoin(String corName, DbsQuery thisQuery, DbsNamespace ls, DbsNamespace rs,
			String[] usingName, boolean rightJoin) throws DbsException {
		// For a right join the right side supplies the shared columns.
		DbsNamespace firstNs = rightJoin ? rs : ls;
		DbsNamespace ns = new DbsNamespace(corName, thisQuery, false);
		SortMap used = new SortMap();
		ns.addCorrelations(ls);
		ns.addCorrelations(rs);
		// Each join column appears once, first in '*' order, and is taken from the first
		// namespace; a column missing or ambiguous there is an error.
		for (int i = 0; i < usingName.length; i++) {
			String cname = usingName[i];
			used.set(cname, cname);
			int ind = firstNs.uniqueColumns.find(cname);
			if (ind == -1) {
				throw new DbsException(EX.NAMESPACE, 1002, "Wrong join column: " + cname);
			}
			ColumnInfo ci = (ColumnInfo) firstNs.uniqueColumns.value(ind);
			if (ci == null) {
				throw new DbsException(EX.NAMESPACE, 1003, "Ambiguous join column: " + cname);
			}
			ns.asteriskColumns.addElement(ci);
			ns.uniqueColumns.set(cname, ci);
		}
		// visit the left namespace, then the right one
		DbsNamespace sns = ls;
		// Makes two passes, left then right; clearing rs after the first pass ends the loop after
		// the second. Join columns are skipped, the rest are merged as in crossJoin, and an
		// unnamed '*' column is rejected.
		while (sns != null) {
			for (int i = 0; i < sns.asteriskColumns.size(); i++) {
				ColumnInfo ci = (ColumnInfo) sns.asteriskColumns.elementAt(i);
				String name = ci.name;
				if (name == null) {
					throw new DbsException(EX.NAMESPACE, 1005, "Wrong join - unnamed expression.");
				}
				if (used.get(name) == null)
					ns.asteriskColumns.addElement(ci);
			}
			for (int i = 0; i < sns.uniqueColumns.size(); i++) {
				String name = sns.uniqueColumns.key(i);
				if (used.get(name) == null)
					if (ns.uniqueColumns.find(name) != -1)
						ns.uniqueColumns.set(name, null);
					else
						ns.uniqueColumns.set(name, sns.uniqueColumns.value(i));
			}
			sns = rs;
			rs = null;
		}
		return ns;
	}

	public static DbsNamespace create(String corName, DbsQuery ws, boolean isTable, Vector orgNames,
			DbsExpressionVector exp) throws DbsException {
		DbsNamespace ns = new DbsNamespace(corName, ws, isTable);
		DbsRow row = ws.row;
		ns.corName = corName;
		ns.isTable = isTable;
		// isSemiNs is set exactly when an expression vector is passed.
		ns.isSemiNs = (exp != null);
		// Names come from orgNames when it is given, otherwise from the row. An unnamed column is
		// kept for '*' but cannot be found by name.
		for (int i = 0; i < row.colCount(); i++) {
			String name;
			if (orgNames == null) name = row.colNames[i];
			else name = (String) orgNames.elementAt(i);
			ColumnInfo ci = new ColumnInfo();
			ci.name = name;
			ci.srcQuery = ws;
			ci.srcColumn = i;
			ci.srcExp = exp;
			ns.asteriskColumns.addElement(ci);
			if (name != null)
				if (ns.uniqueColumns.find(name) != -1)
					ns.uniqueColumns.set(name, null);
				else
					ns.uniqueColumns.set(name, ci);
		}
		return ns;
	}
}
