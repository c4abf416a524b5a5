/*
 * Represents one table constraint and checks it when rows change; the kinds are unique, primary,
 * index, foreign key, or the mirrored references entry on a referenced table. checkInsert rejects
 * duplicate unique keys, and foreign keys whose all-non-null values have no matching row in the
 * referenced table. checkDelete rejects removing a key that a referencing table still holds. The
 * update variants pass column-change flags so that unchanged keys are skipped. Foreign keys are
 * wired in two steps: preSetReference resolves the referenced table and columns from Info, then
 * setReference adds the mirror constraint and cross-links both.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;

import java.util.Vector;

public class DbsConstraint {
	public static int UNIQUE = 0x01;
	/**
	 * TYPE_PRIMARY is 0x11, so it shares the UNIQUE bit with TYPE_UNIQUE (0x21), while
	 * TYPE_PRIMARY_NOT_UNIQUE (0x10) and TYPE_INDEX (0x20) get no duplicate check in checkInsert.
	 */
	public static int TYPE_PRIMARY = 0x10 | UNIQUE;
	public static int TYPE_PRIMARY_NOT_UNIQUE = 0x10;
	public static int TYPE_INDEX = 0x20;
	public static int TYPE_UNIQUE = 0x20 | UNIQUE;
	public static int TYPE_FOREIGN_KEY = 0x40;
	public static int TYPE_REFERENCES = 0x80;
	
	public DbsTable table;
	public DbsIndex index;
	public String name;
	public int type = 0;
	public DbsTable refTable;		// for TYPE_FOREIGN_KEY and TYPE_REFERENCES
	public DbsIndex refIndex;		// for TYPE_FOREIGN_KEY and TYPE_REFERENCES
	public Info info;
	
	public DbsTable forTable;	// for TYPE_FOREIGN_KEY and TYPE_REFERENCES
	public DbsIndex forIndex;	// for TYPE_FOREIGN_KEY and TYPE_REFERENCES
	
	public DbsTable table() {
		return table;
	}
	public DbsTable refTable() {
		return refTable;
	}
	public DbsTable forTable() {
		return forTable;
	}
	
	/**
	 * Tests for any shared bit, not all of them: is(TYPE_PRIMARY) on a TYPE_UNIQUE constraint is
	 * true through the 0x01 bit.
	 */
	public boolean is(int type) {
		return (this.type & type) != 0;
	}
	public void checkInsert(DbsRow data, DbsSession session) throws DbsException {
		checkInsert(data, session, null);
	}
	/**
	 * updateFlags is indexed by table column number; when given, the check runs only if a key
	 * column of the relevant index changed, and when null, as for a plain insert, it always runs.
	 */
	public void checkInsert(DbsRow data, DbsSession session, 
				boolean[] updateFlags) throws DbsException {
		if (type == DbsConstraint.TYPE_UNIQUE
				|| type == DbsConstraint.TYPE_PRIMARY) {
			// index value must be unique
			if (updateFlags != null 
					&& ! isIndexChanged(index, updateFlags)) {
				return;
			}
			// Any existing row with the same key in this constraint's index counts as a duplicate.
			DbsRowPointer row = index.findRow(data);
			if (row != null) {
				throw new DbsException(EX.CONSTRAINT, 1001, 
						"Duplicate key violates unique constraint: " + name);
			}
		} else if (type == TYPE_FOREIGN_KEY) {
			if (updateFlags != null 
					&& ! isIndexChanged(forIndex, updateFlags)) {
				return;
			}
			// A key with at least one null column is not checked; an all-non-null key must exist
			// in the referenced table.
			for (int i = 0; i < forIndex.indexColumnTableColNo.length; i++) {
				if (data.colValues[forIndex.indexColumnTableColNo[i]].isNull()) {
					return; // pass
				}
			}
			// Builds a probe row in the referenced table's layout, as checkDelete does the other
			// way round.
			DbsRow row = new DbsRow(refTable().meta.columns);
			// The i-th referencing column feeds the i-th referenced column, relying on the equal
			// column counts that preSetReference enforces.
			for (int i = 0; i < refIndex.indexColumnTableColNo.length; i++) {
				row.colValues[refIndex.indexColumnTableColNo[i]].setValue(
						data.colValues[forIndex.indexColumnTableColNo[i]]);
			}
			if (refIndex.findRow(row) == null) {
				throw new DbsException(EX.CONSTRAINT, 1003, 
						"Foreign key violation: " + name);
			}
		}
	}
	public void checkDelete(DbsRow data, DbsSession session) throws DbsException {
		checkDelete(data, session, null);
	}
	public void checkDelete(DbsRow data, DbsSession session, 
			boolean[] updateFlags) throws DbsException {
		// Only the references mirror acts here: a key is rejected while a referencing row still
		// holds it, and a key with a null column is skipped.
		if (type == TYPE_REFERENCES) {
			// index value must not exists
			if (updateFlags != null 
					&& ! isIndexChanged(refIndex, updateFlags)) {
				return;
			}
			for (int i = 0; i < refIndex.indexColumnTableColNo.length; i++) {
				if (data.colValues[refIndex.indexColumnTableColNo[i]].isNull()) {
					return; // pass
				}
			}
			DbsRow row = new DbsRow(forTable().meta.columns);
			for (int i = 0; i < forIndex.indexColumnTableColNo.length; i++) {
				row.colValues[forIndex.indexColumnTableColNo[i]].setValue(
						data.colValues[refIndex.indexColumnTableColNo[i]]);
			}
			if (forIndex.findRow(row) != null) {
				throw new DbsException(EX.CONSTRAINT, 1004, 
						"Foreign key violation: " + name);
			}
		}
	}
	/**
	 * Returns true when any index column is flagged; for example, index columns {2,4} with only
	 * flag 4 set give true.
	 */
	private boolean isIndexChanged(DbsIndex index, boolean[] updateFlags) {
		for (int i = 0; i < index.indexColumnTableColNo.length; i++) {
			if (updateFlags[index.indexColumnTableColNo[i]]) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns false instead of throwing, and only for a references constraint whose referencing
	 * index has any entry.
	 */
	public boolean checkDeleteAll() throws DbsException {
		if (type == TYPE_REFERENCES) {
			if (forIndex.getItemCount() > 0) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Applies the delete-side check to the row's pre-update values; checkUpdateAfter covers the
	 * insert side with the new values.
	 */
	public void checkUpdateBefore(DbsRow data, DbsSession session, 
			boolean[] updateFlags) throws DbsException {
		checkDelete(data, session, updateFlags);
	}
	public void checkUpdateAfter(DbsRow data, DbsSession session, 
			boolean[] updateFlags) throws DbsException {
		checkInsert(data, session, updateFlags);
	}
    
//DDL
    public void checkBeforeDropTable() throws DbsException {
		// A table referenced by a foreign key cannot be dropped while this references constraint
		// exists.
		if (type == TYPE_REFERENCES) {
			throw new DbsException(EX.CONSTRAINT, 1006, 
					"Constraint violation: " + name);
		}
	}
    /**
     * Validates a foreign key's Info and records refTable; this changes info.refColNames in place
     * when it falls back to the primary key.
     */
    public void preSetReference(DbsDatabase database) throws DbsException {
		if (type != TYPE_FOREIGN_KEY) {
			return;
		}
		
		DbsTable refTable = (DbsTable)database.tables.get(info.refTable);
		if (refTable == null) {
			throw new DbsException(EX.CONSTRAINT, 1002, 
					"Referenced table not exists: " + info.refTable);
		}
		this.refTable = refTable;
		
		// With no referenced columns named, the primary key must exist, have columns and be
		// unique; for example, a primary key (id) fills refColNames with id.
		if (info.refColNames.size() == 0) {
			if (refTable.primaryIndex == null 
					|| refTable.primaryIndex.indexColumnTableColNo.length == 0 
					|| ! refTable.primaryIndex.isUnique) {
				throw new DbsException(EX.CONSTRAINT, 1007, 
						"Referenced table " + info.refTable +
						" has no unique primary key.");
			}
			for (int i = 0; i < refTable.primaryIndex.indexColumnTableColNo.length; i++) {
				info.refColNames.addElement(refTable.meta.columns[
						refTable.primaryIndex.indexColumnTableColNo[i]].name);
			}
		} else {
			for (int i = 0; i < info.refColNames.size(); i++) {
				String colName = (String)info.refColNames.elementAt(i);
				if (refTable.meta.findColumn(colName) == -1) {
					throw new DbsException(EX.CONSTRAINT, 1009, 
							"Column not exists: " + colName);
				}
			}
		}
		
		// This count check runs after any primary-key fill, so the fill is included in the
		// comparison.
		if (info.colNames.size() != info.refColNames.size()) {
			throw new DbsException(EX.CONSTRAINT, 1008, 
					"Number of referencing and referenced columns " +
					"for foreign key disagree.");
		}
	}
	public void setReference(DbsDatabase database, DbsTable forTable) throws DbsException {
		if (type != TYPE_FOREIGN_KEY) {
			return;
		}
		// refTable stays null until preSetReference has run, so callers may skip that step.
		if (refTable == null) {
			preSetReference(database);
		}
		
		// A fresh Info describes the referenced side, reusing the referenced column names and the
		// referencing side's ordering.
		Info info = new Info();
		info.colNames = this.info.refColNames;		// no copy
		info.colAscending = this.info.colAscending;	// no copy
		info.blockNo = this.info.refBlockNo;
		this.refIndex = refTable().findIndex(info.colNames, info.colAscending, info.blockNo);
		// If no unique index matches the referenced columns, a TYPE_UNIQUE constraint is added to
		// the referenced table first.
		if (refIndex == null || ! refIndex.isUnique) {
			info.type = DbsConstraint.TYPE_UNIQUE;
			refTable().addConstraint(info, false, false);
		}
		info.type = DbsConstraint.TYPE_REFERENCES;
		info.name = this.info.name;
		DbsConstraint ref = refTable().addConstraint(info, false, false);
		
		// Both constraints end with the same pairing: forIndex is this constraint's index and
		// refIndex is the mirror's index, so checkInsert and checkDelete can read them from either
		// side.
		this.forTable = forTable;			// circular reference
		this.forIndex = this.index;
		this.refIndex = ref.index;
		ref.forTable = forTable;
		ref.forIndex = this.index;
		ref.refTable = this.refTable;		// circular reference
		ref.refIndex = ref.index;
		this.info = null;
	}
    
	/**
	 * Only the first matching field is replaced, in the order table, forTable, refTable (or index,
	 * forIndex, refIndex).
	 */
	public void replaceTableOrIndex(Object oldTableOrIndex, 
			Object newTableOrIndex, boolean isTable) {
		if (isTable) {
			if (table == oldTableOrIndex) {
				table = (DbsTable)newTableOrIndex;
			} else if (forTable == oldTableOrIndex) {
				forTable = (DbsTable)newTableOrIndex;
			} else if (refTable == oldTableOrIndex) {
				refTable = (DbsTable)newTableOrIndex;
			}
		} else {
			if (index == oldTableOrIndex) {
				index = (DbsIndex)newTableOrIndex;
			} else if (forIndex == oldTableOrIndex) {
				forIndex = (DbsIndex)newTableOrIndex;
			} else if (refIndex == oldTableOrIndex) {
				refIndex = (DbsIndex)newTableOrIndex;
			}
		}
	}

	
	/**
	 * Holds a constraint's parsed definition before the constraint is linked; -1 is the default
	 * for both block numbers.
	 */
	public static class Info {
		public int type;
		public String name;
		public Vector colNames = new Vector();		// foreign key column name
		public Vector colAscending = new Vector();	// need blockNo !
		public String refTable;				// foreign key ref table
		public Vector refColNames = new Vector();	// foreign key ref column name
		public int blockNo;
		public int refBlockNo;
		public Info() {
			type = 0;
			blockNo = -1;
			refBlockNo = -1;
		}
	}
}
