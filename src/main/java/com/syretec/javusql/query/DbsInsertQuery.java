package com.syretec.javusql.query;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.DbsAuth;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.ExpLiteral;

import java.util.Vector;

public class DbsInsertQuery extends DbsTopLevelQuery {
	public String[] setColNames;   // column names listed in the insert statement
	/**
	 * setCols[i] is the destination column index that receives value i of each inserted row.
	 */
	int[] setCols;             // corresponding columns in destination query
	public Vector valueTable = new Vector();
	public DbsTableQuery dest;
	public DbsTopLevelQuery select;

	public void executeInsert(DbsDMLStatement ds) throws DbsException {
		ds.mainDC = dest.connection;
		ds.mainDC.checkPrivileges(DbsAuth.PRIV_INSERT, dest.tbName);
// set correct columns
		if (setColNames == null) {  // insert [into] tablename values ...
			// With no column list every destination column is set, in table order.
			setCols = new int[dest.row.colCount()];
			for (int i = 0; i < setCols.length; i++)
				setCols[i] = i;
		} else {
			setCols = new int[setColNames.length];
			for (int i = 0; i < setColNames.length; i++) {
				int col = dest.row.findColumn(setColNames[i]);
				if (col == -1) {
					// An unknown column fails the whole insert before any row is written.
					throw new DbsException(EX.INSERT_QUERY, 1001, "Wrong column name: " + setColNames[i]);
				}
				setCols[i] = col;
			}
		}
		if (select != null) {
// If destination table is included in the select query - translate select clause in order to
// read all rows from the table before the first row is inserted. Otherwise it could bring
// an infinitive loop
			DbsQueryVector ms = select.getAllTables();
			for (int i = 0; i < ms.size(); i++)
				if (((DbsTableQuery) ms.elementAt(i)).ti.hasEqualTable(dest.ti)) {
					// Adding an order by forces the select to be fully read and sorted before the
					// first insert, so inserted rows are not read back.
					select.orderBy.addElement(ExpLiteral.createIntegerOne());
					select.orderAscVector.addElement(new Boolean(true));
					break;
				}
			select.prepareMain(ds);
			// Checked after prepareMain, since the select column count is known only then.
			if (select.row.colCount() != setCols.length)
				throw new DbsException(EX.INSERT_QUERY, 1002, "Wrong number of columns.");
			select.reset();
			while (select.next()) {
				// Columns not listed keep their defaults, because each row starts from the table
				// defaults.
				dest.ti.setRowDefaults();
				for (int i = 0; i < setCols.length; i++)
					dest.row.colValues[setCols[i]].setValue(select.row.colValues[i]);
				dest.ti.insert(setCols);
				ds.rowsAffected++;
			}
		} else {
			for (int l = 0; l < valueTable.size(); l++) {
				DbsExpressionVector vector = (DbsExpressionVector) valueTable.elementAt(l);
				if (vector.size() != setCols.length)
					throw new DbsException(EX.INSERT_QUERY, 1003, "Wrong number of columns.");
				// Value expressions resolve against an empty namespace list, so they cannot refer
				// to destination columns.
				vector.prepareSetRefs(new DbsNamespaceVector(ds));
				dest.ti.setRowDefaults();
				for (int i = 0; i < setCols.length; i++)
					dest.row.colValues[setCols[i]].setValue(vector.elementAt(i).getValue());

				dest.ti.insert(setCols);
				ds.rowsAffected++;
			}
		}
	}

	public void getAll(int what, Vector v) {
		dest.getAll(what, v);
		if (select != null)
			select.getAll(what, v);
	}
}
