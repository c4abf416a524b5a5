/*
 * Joins two row sources by nested loops. For each row of the first relation it scans the second,
 * tests the ON conditions in joinWhere and then the remaining where conditions, and for LEFT and
 * RIGHT joins produces one null-extended row when nothing matched. Preparation follows the
 * DbsQuery order, and prepareWhere pushes conditions into both sides before they prepare. reset
 * must come before next.
 */
package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.expressions.DbsExpression;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.ExpComparison;
import com.syretec.javusql.expressions.ExpParameter;
import com.syretec.javusql.sql.SqlConst;

import java.util.Vector;

/**
 * used to represent joined selects and subqueries
 */
public class DbsJoinQuery extends DbsQuery {
	public static final int JOIN_CROSS = 1;
	public static final int JOIN_LEFT = 2;
	public static final int JOIN_RIGHT = 3;
	public static final int JOIN_ON = 5;
	public static final int JOIN_USING = 6;
	public static final int JOIN_NATURAL = 7;
	DbsQuery left, right;  // sources
	/**
	 * For JOIN_RIGHT the right source becomes first, so the preserved side always drives the outer
	 * loop and the nullable side is always second.
	 */
	DbsQuery first, second;      // first and second relations in cross join
	int joinType;
	public int mode;
	public DbsNamespace ns;    // current namespace
	public DbsExpressionVector joinWhere;    // where clause for ON
	public String[] joinColumns;     // columns for USING and NATURAL join
	public boolean ownNamespace;
	boolean isOuter;
	boolean allowOuter = false;   // if an outer row may still be produced for the current row from the first relation

	public DbsJoinQuery(int joinType, DbsQuery left, DbsQuery right) {
		isOuter = false;
		joinWhere = new DbsExpressionVector();
		this.joinType = joinType;
		this.left = left;
		this.right = right;
		if (this.joinType == JOIN_RIGHT) {
			first = right;
			second = left;
		} else {
			first = left;
			second = right;
		}
		mode = JOIN_ON;
		ownNamespace = false;
	}

	public void getAll(int what, Vector v) {
		if (what == ALL_QUERIES) {
			v.addElement(this);
		}
		left.getAll(what, v);
		right.getAll(what, v);
	}

	public DbsNamespace prepareNamespaces() throws DbsException {
		DbsNamespace ls = left.prepareNamespaces();
		DbsNamespace rs = right.prepareNamespaces();
		// The natural join columns are the names unique in the left namespace that also resolve
		// uniquely on the right.
		if (mode == JOIN_NATURAL && joinColumns == null) {   // change NATURAL to USING
			Vector v = new Vector();
			for (int i = 0; i < ls.getUniqueColumnSize(); i++) {
				// An ambiguous name maps to null and is no unique column.
				if (ls.getUniqueColumn(i) == null)
					continue;
				String joinCol = ls.getUniqueColumn(i).name;
				if (rs.getUniqueColumn(joinCol) != null)
					v.addElement(joinCol);
			}
			joinColumns = new String[v.size()];
			v.copyInto(joinColumns);
		}
		if ((mode == JOIN_USING || mode == JOIN_NATURAL) && joinWhere.size() == 0) {
			// Each join column becomes the condition left.col = right.col, qualified by each
			// side's correlation name; a column that does not resolve on its side fails the join.
			for (int i = 0; i < joinColumns.length; i++) {
				ExpParameter l = new ExpParameter(left.corName, joinColumns[i]);
				ExpParameter l1 = new ExpParameter(right.corName, joinColumns[i]);
				if (l.prepareSetRef(ls) == null || l1.prepareSetRef(rs) == null)
					throw new DbsException(EX.JOIN_QUERY, 1001, "Wrong join");
				ExpComparison comp = new ExpComparison(SqlConst.IDO_EQUAL, l, l1);
				joinWhere.addElement(comp);
			}
		}
		DbsNamespace thisNs;
		if (mode == JOIN_USING || mode == JOIN_NATURAL) {
			thisNs = DbsNamespace.usingJoin(null, this, ls, rs, joinColumns, joinType == JOIN_RIGHT);
		} else {
			thisNs = DbsNamespace.crossJoin(null, this, ls, rs);
		}
		if (ownNamespace) {
			ns = thisNs;
		}
		if (corName == null) {
			return thisNs;
		}
		// With a correlation name the join gets its own namespace. Because that namespace has a
		// corName, addCorrelations adds none of the inner correlation names, so they are hidden
		// behind the alias.
		DbsNamespace ns = new DbsNamespace(corName, this, false);
		ns.crossJoin(thisNs);
		return ns;
	}

	public void clearNamespaces() {
		ns = null;
		left.clearNamespaces();
		right.clearNamespaces();
	}

	public void prepareSetRefs(DbsNamespaceVector nv) throws DbsException {
		if (ownNamespace) {
			// The caller's vector is copied, not changed; this join's namespace is inserted at
			// index 0.
			nv = new DbsNamespaceVector(nv);
			nv.insertElementAt(ns, 0);
		}
		joinWhere.prepareSetRefs(nv);
		where.prepareSetRefs(nv);

		left.prepareSetRefs(nv);
		right.prepareSetRefs(nv);
	}

	public void prepareAfterRefs() throws DbsException {
		joinWhere.prepareAfterRefs();
		where.prepareAfterRefs();
		left.prepareAfterRefs();
		right.prepareAfterRefs();
	}

	public void prepareQuery(DbsDMLStatement ds) throws DbsException {
		left.prepareQuery(ds);
		right.prepareQuery(ds);
	}

	public void prepareWhere() throws DbsException {
		where.splitAnds();
		joinWhere.splitAnds();
		// Where conditions that touch the second relation stay at this level, because they must
		// also see the null row from outer(). ON conditions are offered only to the second side,
		// and the rest of where only to the first.
		if (joinType == JOIN_LEFT || joinType == JOIN_RIGHT) {
			DbsExpressionVector second_where = new DbsExpressionVector();
			DbsQueryVector second_queries = second.getAllQueries();
			for (int i = 0; i < where.size(); i++) {
				DbsExpression ec = where.elementAt(i);
				if (ec.isQueryDependentV(second_queries)) {
					second_where.addElement(ec);
					where.removeElementAt(i);
					i--;
				}
			}
			second.consumeWhere(joinWhere);
			first.consumeWhere(where);
			where.addAll(second_where);
		} else { // simple cross join
			where.addAll(joinWhere);
			joinWhere.removeAllElements();
			second.consumeWhere(where);
			first.consumeWhere(where);
		}
		// Each side is prepared only once it holds the conditions handed down to it.
		left.prepareWhere();
		right.prepareWhere();
	}

	public void consumeWhere(DbsExpressionVector nwhere) throws DbsException {
		DbsQueryVector qvs = getAllQueries();
		// Takes the conditions that isQueryDependentV matches against this join's queries and
		// removes them from the caller's vector; i-- revisits the element that shifted into the
		// freed slot.
		for (int i = 0; i < nwhere.size(); i++) {
			DbsExpression ec = nwhere.elementAt(i);
			if (ec.isQueryDependentV(qvs)) {
				where.addElement(ec);
				nwhere.removeElementAt(i);
				i--;
			}
		}
	}

	public void reset() throws DbsException {
		rownum = 0;
		left.reset();
		right.reset();
	}

	public boolean next() throws DbsException {
		rownum++;
		if (rownum == 1) {
			if (!first.next())
				return false;
			isOuter = false;
			allowOuter = (joinType == JOIN_LEFT || joinType == JOIN_RIGHT);
		}
		for (;;) {
			if (!isOuter) {
				// A second row that passes the ON conditions clears allowOuter even if where then
				// rejects it, so only a first row with no ON match gets a null-extended row.
				if (second.next()) {
					if (joinWhere.checkWhere()) {
						allowOuter = false;
						if (where.checkWhere())
							return true;
					}
					continue;
				}
				// end of second relation
				if (allowOuter) {
					second.outer();
					isOuter = true;
					allowOuter = false;
					if (where.checkWhere())
						return true;
				}
			}
			// Rewinds the second relation for the next first row and re-arms allowOuter for outer
			// joins.
			second.reset();
			if (!first.next())
				return false;
			isOuter = false;
			allowOuter = (joinType == JOIN_LEFT || joinType == JOIN_RIGHT);
		}
	}

	public void outer() throws DbsException {
		left.outer();
		right.outer();
	}
}
