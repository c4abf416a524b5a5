package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.FuncAggregate;

/**
 * used to represent queries with group by statements and aggregate functions within
 */
public class DbsGroupQuery extends DbsTopLevelQuery {
	/**
	 * Elements must all be FuncAggregate; their order matches output columns from index grouping
	 * onward.
	 */
	public DbsExpressionVector aggregates = new DbsExpressionVector();
	/**
	 * Number of leading output columns that are group by keys; zero means no group by clause.
	 */
	public int grouping = 0;
	/**
	 * Set once the input is exhausted, so the row already read ahead is not reused after the last
	 * group.
	 */
	boolean stop = false;

	DbsGroupQuery() {
	}

	protected void replaceAll(DbsExpressionVector from, DbsExpressionVector to) throws DbsException {
		super.replaceAll(from, to);
		aggregates.replaceAll(from, to);
	}

	public void prepareQuery(DbsDMLStatement ds) throws DbsException {
		super.prepareQuery(ds);
		for (int i = 0; i < aggregates.size(); i++)
			((FuncAggregate) aggregates.elementAt(i)).prepareDistinct(ds);
	}

	public void reset() throws DbsException {
		rownum = 0;
		from.reset();
		stop = false;
	}

	public boolean next() throws DbsException {
		while (!stop) {
			agtReset();
			// rownum != 0 means a row was read ahead by the previous group and is still current in
			// the input.
			if (rownum != 0 || next0()) { // have at least one row
				copyGrouping();
				agregate();
				// Input must arrive sorted on the grouping columns, since a group ends at the
				// first row whose keys differ.
				for (;;) { // loop through all rows from grouping
					if (!next0()) {
						stop = true;
						break;
					}
					if (!isNext())
						break;
					agregate();
				}
				copyAggregates();
				// Rejected groups do not end the scan; the outer loop starts the next group from
				// the row read ahead.
				if (outerWhere.checkWhere())
					return true;
			} else { // no rows on input, but still there must be one row
				// An aggregate without group by yields exactly one row even on empty input, for
				// example count(*) gives 0.
				if (grouping == 0) { // group by statement is absent
					rownum++;
					stop = true;
					copyAggregates();
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * reads next row from input that must match to grouping columns
	 *
	 * @return true if next exists
	 */
	public boolean next0() throws DbsException {
		for (;;) {
			rownum++;
			// The static where is checked only before the first row; if it fails the query yields
			// nothing.
			if (rownum == 1)
				if (!staticWhere.checkWhere())
					return false;
			if (from.size() != 0) {
				for (;;) {
					if (!from.next())
						return false;
					if (where.checkWhere())
						if (checkDistinct())
							break;
				}
			} else if (rownum != 1) { // no 'from' clause
				return false;
			}
			if (rownumWhere.checkWhere())
				break;
		}
		return true;
	}

	/**
	 * checks if the current row is in the same group
	 *
	 * @return true, if the new row has the same values on grouping columns
	 */
	protected boolean isNext() throws DbsException {
		// Compares the read-ahead row with the stored output keys held in row.colValues.
		for (int i = 0; i < grouping; i++)
			if (DbsVariant.compare(row.colValues[i], result.elementAt(i).getValue()) != 0)
				return false;
		return true;
	}

	private void agregate() throws DbsException {
		for (int i = 0; i < aggregates.size(); i++)
			((FuncAggregate) aggregates.elementAt(i)).aggregate();
	}

	private void agtReset() throws DbsException {
		for (int i = 0; i < aggregates.size(); i++)
			((FuncAggregate) aggregates.elementAt(i)).agtReset();
	}

	/**
	 * copies grouping columns from input to output
	 */
	private void copyGrouping() throws DbsException {
		for (int i = 0; i < grouping; i++)
			row.colValues[i].setValue(result.elementAt(i).getValue());
	}

	private void copyAggregates() throws DbsException {
		// Output columns past the grouping keys map one to one onto aggregates, offset by
		// grouping.
		for (int i = grouping; i < row.colCount(); i++) {
			row.colValues[i].setValue(aggregates.elementAt(i - grouping).getValue());
		}
	}
}
