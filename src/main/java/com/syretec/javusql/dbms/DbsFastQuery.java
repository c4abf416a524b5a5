/*
 * Builds reusable equality lookups on a table index: query wires a local table iterator to a row
 * pointer on the index, with one equality test per listed column, each compared against its own
 * entry in params. Callers set params, call reset to restart the lookup and get the row buffer,
 * then step the iterator.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.expressions.ExpCommitParam;
import com.syretec.javusql.expressions.ExpComparison;
import com.syretec.javusql.expressions.ExpIndexComparison;
import com.syretec.javusql.expressions.ExpLiteral;
import com.syretec.javusql.sql.SqlConst;

public class DbsFastQuery {
	public DbsLocalTI ti;
	public DbsVariant[] params;

	/**
	 * The returned buffer is the one the iterator fills on each step, so it stays valid across
	 * repeated lookups.
	 */
	public DbsRow reset() throws DbsException {
		DbsRow row = ti.getRow();

		ti.reset();
		
		return row;
	}

	public static DbsFastQuery query(DbsTable table, DbsIndex index, int column) throws DbsException {
		int[] indexes = new int[1];
		indexes[0] = column;
		
		return query(table, index, indexes);
	}
	
	public static DbsFastQuery query(DbsTable table, DbsIndex index, int column0, int column1) throws DbsException {
		int[] indexes = new int[2];
		indexes[0] = column0;
		indexes[1] = column1;

		return query(table, index, indexes);
	}
	
	public static DbsFastQuery query(DbsTable table, DbsIndex index, int[] indexes) throws DbsException {
		DbsFastQuery q = new DbsFastQuery();

		q.ti = new DbsLocalTI(table);

		// getRow must run first, because the parameter types and comparisons below read ti.row.
		q.ti.getRow();

		q.ti.rp = new DbsRowPointer(index);

		q.params = new DbsVariant[indexes.length];

		q.ti.exps = new ExpIndexComparison.Set();

		q.ti.exps.equalExps = new ExpIndexComparison[indexes.length];
		
		// one equality comparison per key column, each bound to its own parameter
		for (int i = 0; i < indexes.length; i++) {
            // params[i] matches indexes[i] by position, and takes that column's type.
            q.params[i] = new DbsVariant(q.ti.row.colValues[indexes[i]].type);

            q.ti.exps.equalExps[i] = new ExpComparison(SqlConst.IDO_EQUAL, new ExpCommitParam(q.ti.row, indexes[i]), new ExpLiteral(q.params[i]));
		}
		
		return q;
	}	
}
