package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsRow;
import com.syretec.javusql.expressions.DbsExpressionVector;

import java.util.Vector;

/**
 * query - is a source of columns and rows. It can represent a single select, join and subquery clauses.
 * Each query has a corresponding namespace (representing names of the columns that can
 * be used instead of exact column numbers).
 * <p/>
 * preparing:
 * getAll - collects queries of the given kind in a vector
 * prepareNamespaces - creates namespaces
 * prepareSetRefs - sets all references, resolves names through namespaces
 * prepareAfterRefs - completes preparation after references are set
 * prepareQuery - prepares the query for the statement
 * prepareWhere - splits 'where' clauses and transfers their parts to the queries that can consume them
 * <p/>
 * execution:
 * reset - resets the query and its subqueries
 * next - gets next result row
 * outer - sets null values in the current row of all relations for outer joins
 */
public abstract class DbsQuery {
	/**
	 * Selects what getAll collects: only table sources, or every query node including joins.
	 */
	public static final int ALL_TABLES = 2;   // kinds of queries collected by getAll
	public static final int ALL_QUERIES = 3;

	public DbsExpressionVector where;
	/**
	 * Counts rows read since reset; zero means nothing has been read yet.
	 */
	public long rownum = 0;
	public String corName;       // correlation name
	/**
	 * The current row; next() leaves the values of the produced row here.
	 */
	public DbsRow row;

	public DbsQuery() {
		where = new DbsExpressionVector();
	}

	public abstract void getAll(int what, Vector v);

	public DbsQueryVector getAll(int what) {
		DbsQueryVector v = new DbsQueryVector();
		getAll(what, v.v);
		return v;
	}

	public DbsQueryVector getAllTables() {
		return getAll(ALL_TABLES);
	}

	public DbsQueryVector getAllQueries() {
		return getAll(ALL_QUERIES);
	}

	public abstract DbsNamespace prepareNamespaces() throws DbsException;

	public abstract void clearNamespaces();

	public abstract void prepareSetRefs(DbsNamespaceVector nv) throws DbsException;

	public abstract void prepareAfterRefs() throws DbsException;

	public abstract void prepareQuery(DbsDMLStatement ds) throws DbsException;

	public abstract void prepareWhere() throws DbsException;

	/**
	 * takes 'where' expressions that is possible to consume
	 */
	public abstract void consumeWhere(DbsExpressionVector ec) throws DbsException;

	public abstract void reset() throws DbsException;

	/**
	 * Returns false when no more rows exist; reset is needed to scan again.
	 */
	public abstract boolean next() throws DbsException;

	public abstract void outer() throws DbsException;
}
