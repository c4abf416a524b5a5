package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.dbms.DbsDatabase;
import com.syretec.javusql.dbms.DbsLocalTI;

/**
 * used to represent queries with order by - applies postponed ordering
 */
public class DbsOrderQuery extends DbsTopLevelQuery {

	DbsDatabase midDb;    // database used to save intermediate results
	boolean ready = false;
	DbsLocalTI lti;

	DbsOrderQuery() {
	}

	public void prepareQuery(DbsDMLStatement ds) throws DbsException {
		super.prepareQuery(ds);
	}

	public void reset() throws DbsException {
		rownum = 0;
		super.reset();
		// Clears the stored rows so the next call fills and sorts again.
		lti.deleteAll();
		ready = false;
	}

	public boolean next() throws DbsException {
		for (;;) {
			if (!ready) {
				// All input rows are stored in the first call; later calls only read the stored
				// rows in order.
				while (super.next()) {
					lti.insert(null);  // rows are ordered through expressions
				}
				ready = true;
				lti.reset();
				// rownum counts output rows again, not the input rows counted while filling.
				rownum = 0;
			}
			rownum++;
			if (!lti.next()) {
				return false;
			}
			if (outerWhere.checkWhere()) {
				return true;
			}
		}
	}

	public boolean next0() throws DbsException {
		for (;;) {
			rownum++;
			if (rownum == 1) {
				if (!staticWhere.checkWhere()) {
					return false;
				}
			}
			if (from.size() != 0) {
				for (;;) {
					if (!from.next()) {
						return false;
					}
					if (where.checkWhere()) {
						if (checkDistinct())
							break;
					}
				}
			} else if (rownum != 1) { // no 'from' clause
				return false;
			}
			if (rownumWhere.checkWhere()) {
				break;
			}
		}
		// Values are copied only for rows that passed every filter.
		copySrc();  // copy values to query
		return true;
	}
}
