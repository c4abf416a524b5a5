/*
 * Cursor over one table that reads and changes rows through a DbsRowPointer and a single reused
 * DbsRow. consumeWhere picks an index from the WHERE comparisons, moves the usable ones into a
 * comparison set, creates the pointer and registers the cursor with that index. next then walks
 * the index, loads each row into the shared row and stops when the comparison set reports the end
 * of the range. Cursors that have a session synchronize on the table and hold segment locks on the
 * current row. Pseudo-table cursors have no session and skip all of this. close releases the
 * locks, and finalize calls it.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.expressions.DbsExpressionVector;
import com.syretec.javusql.expressions.ExpIndexComparison;
import com.syretec.javusql.query.DbsTableQuery;

import java.util.Vector;

/**
 * Contains methods for manipulating table data
 */
public class DbsLocalTI extends DbsTableIterator {

  private DbsSession session;
  private DbsDatabase database;
  private DbsTable table;
  protected DbsRowPointer rp;
  protected ExpIndexComparison.Set exps;
  /**
   * Set by deleteCurrent and updateCurrent, because the table's deleteAndNext and updateAndNext
   * have already moved rp forward. The next call to next must then not advance a second time.
   */
  private boolean isNext;
  protected DbsRow row;
  /**
   * Heap top captured when the scan is registered. next skips any row whose address is at or
   * beyond it. The default Long.MAX_VALUE applies no limit.
   */
  private long endPtr;

  public DbsRowPointer getRowPtr() {
    return rp;
  }

  /**
   * Pseudo-table cursor. With a null session, lockForSelect returns at once and no step
   * synchronizes on the table.
   */
  public DbsLocalTI(DbsTable table) {
    type = 0;
    session = null;
    database = null;
    this.table = table;
    isNext = false;
    endPtr = Long.MAX_VALUE;
  }

  public DbsLocalTI(DbsSession session, DbsDatabase database, DbsTable table) {
    type = 0;
    this.session = session;
    this.database = database;
    this.table = table;
    isNext = false;
    endPtr = Long.MAX_VALUE;
  }

  /**
   * Created lazily and then reused, so every call to next overwrites the values a caller holds.
   */
  public DbsRow getRow() {
    if (row == null) {
      row = new DbsRow(table.meta.columns);
    }
    return row;
  }

  public void setRowDefaults() throws DbsException {
    getRow().setDefaults(table.meta, database);
  }

  /**
   * Looks up the row field's current values in the primary index. The row must already exist
   * through getRow or consumeWhere.
   */
  public boolean findRow() throws DbsException {
    if (table.primaryIndex.findRow(row) != null) {
      return true;
    } else {
      return false;
    }
  }

  public void insert(int[] removeColNos) throws DbsException {
    table.insert(row, session);
  }

  public boolean deleteCurrent() throws DbsException {
    isNext = true;
    return table.deleteAndNext(rp, row, session);
  }

  public boolean updateCurrent(int[] colNos, DbsVariant[] colValues) throws DbsException {
    isNext = true;
    return table.updateAndNext(rp, row, colNos, colValues, session);
  }

  public long deleteAll() throws DbsException {
    return table.deleteAll();
  }

  public long tryDeleteAll() throws DbsException {
    return table.tryDeleteAll(session, this);
  }

  /**
   * Compares by identity of the underlying table. The cast runs only after the type codes match.
   */
  public boolean hasEqualTable(DbsTableIterator ti) {
    if (ti.type != type) return false;
    return table == ((DbsLocalTI) ti).table;
  }

  public String[] getIndentifierCols() {
    return table.getIndentifierCols();
  }

  /**
   * May run once per cursor, while rp is still null; otherwise it throws error 1003. The first
   * step selects the first index whose leading column is matched by any index comparison in
   * whereExps.
   */
  public void consumeWhere(DbsTableQuery tableQuery,
                           DbsExpressionVector whereExps) throws DbsException {
    if (rp != null) throw new DbsException(EX.LOCAL_TI,
                                           1003,
                                           "Query processing error.");
    DbsIndex usingIndex = null, index;
    Vector eqExpVector = new Vector();
    ExpIndexComparison ex = null;
    int ix, iixd, i, res = 0;
    ExpIndexComparison.Set cs = new ExpIndexComparison.Set();
    for (ix = 0; ix < whereExps.size() && usingIndex == null; ix++) {
      if (whereExps.elementAt(ix).isIndexComparison()) {
        ex = (ExpIndexComparison) whereExps.elementAt(ix);
        for (i = 0; i < table.indexes.size(); i++) {
          index = (DbsIndex) table.indexes.elementAt(i);
          if (index.indexColumnTableColNo.length != 0 &&
              ex.isIndexComp(tableQuery, index.indexColumnTableColNo[0], index.indexColumnIsAscending[0]) != ExpIndexComparison.IC_NONE) {
            usingIndex = index;
            break;
          }
        }
      }
    }
    // For each index column in order, a comparison that reports IC_BOTH_SERIAL is taken out of
    // whereExps and kept as an equality, stopping at the first column without one. Example: index
    // (a,b,c) with WHERE a=1 AND b=2 AND c>5 makes a and b equalities and leaves iixd=2, so c is
    // handled next.
    if (usingIndex != null) {
      iixd = 0;
      while (iixd < usingIndex.indexColumnTableColNo.length) {
        for (i = 0; i < whereExps.size(); i++) {
          if (whereExps.elementAt(i).isIndexComparison()) {
            ex = (ExpIndexComparison) whereExps.elementAt(i);
            if (ex.isIndexComp(tableQuery, usingIndex.indexColumnTableColNo[iixd], usingIndex.indexColumnIsAscending[iixd]) ==
                ExpIndexComparison.IC_BOTH_SERIAL) {
              break;
            }
          }
        }
        if (i == whereExps.size()) break;
        // Удаляем из where и переносим в cs.equalExps
        whereExps.removeElementAt(i);
        eqExpVector.addElement(ex);
        iixd++;
      }
      // Для следующей колонки индекса - сравнение по диапазону
      if (iixd < usingIndex.indexColumnTableColNo.length) {
        for (i = 0; i < whereExps.size(); i++) {
          if (whereExps.elementAt(i).isIndexComparison()) {
            ex = (ExpIndexComparison) whereExps.elementAt(i);
            res = ex.isIndexComp(tableQuery, usingIndex.indexColumnTableColNo[iixd], usingIndex.indexColumnIsAscending[iixd]);
            // Start and stop bounds are held in cs and taken out of whereExps; a second start or
            // stop stays in whereExps. Any other non-none result ends the loop with res still set.
            // For all other cases res is reset to 0 here, so only such a break leaves it nonzero.
            if (res == ExpIndexComparison.IC_START_FINAL) {
              if (cs.exStartExp == null) {
                cs.exStartExp = ex;
                // i is decremented because the removal shifts the next element into this slot.
                whereExps.removeElementAt(i--);
              }
            } else if (res == ExpIndexComparison.IC_STOP_FINAL) {
              if (cs.exStopExp == null) {
                cs.exStopExp = ex;
                whereExps.removeElementAt(i--);
              }
            } else if (res != ExpIndexComparison.IC_NONE) break;
            res = 0;
          }
        }
        // When a further result was found, that expression joins the equalities. It is removed
        // from whereExps unless it is LIKE, so a LIKE is still filtered afterwards. Any held start
        // or stop bounds go back into whereExps as ordinary filters. Otherwise they stay in cs as
        // the range bounds.
        if (res != 0) {
          eqExpVector.addElement(ex);
          if (res != ExpIndexComparison.IC_LIKE) {
            whereExps.removeElementAt(i);
          }
          if (cs.exStartExp != null) {
            whereExps.addElement(cs.exStartExp);
            cs.exStartExp = null;
          }
          if (cs.exStopExp != null) {
            whereExps.addElement(cs.exStopExp);
            cs.exStopExp = null;
          }
        }
      }

      // equalExps stays null when there are none, and nextT then positions with the plain
      // findFirst unless a start bound exists.
      if (eqExpVector.size() > 0) {
        cs.equalExps = new ExpIndexComparison[eqExpVector.size()];
        eqExpVector.copyInto(cs.equalExps);
      }
      exps = cs;
    } else {
      // With no usable comparison the scan walks the primary index, exps stays null and every
      // WHERE expression remains in whereExps.
      usingIndex = table.primaryIndex;
    }

    rp = new DbsRowPointer(usingIndex);
    // The row must exist before scanning, because nextT loads into it and re-finds from it.
    getRow();
    lockForSelect();
  }

  /**
   * Under the table lock, registers this cursor in the index's lock list and records the current
   * heap top as endPtr.
   */
  private void lockForSelect() {
    if (session == null) return;
    synchronized (table) {
      rp.index.locks.addElement(this);
      endPtr = rp.index.heap.getTopPtr();
    }
  }

  /**
   * Without an earlier consumeWhere, creates a pointer on the primary index. setNull and a cleared
   * isNext make the next call start from the first row.
   */
  public void reset() throws DbsException {
    if (rp == null) {
      rp = new DbsRowPointer(table.primaryIndex);
      getRow();
    }
    isNext = false;
    rp.setNull();
  }

  /**
   * Rows at or beyond endPtr are skipped rather than ending the scan, since index order need not
   * follow address order.
   */
  public boolean next() throws DbsException {
    while (next0(rp, row, exps)) {
      if (rp.rowPtr < endPtr) {
        return true;
      }
    }
    return false;
  }

  private boolean next0(DbsRowPointer rp, DbsRow row,
                        ExpIndexComparison.Set compSet) throws DbsException {
    if (session == null) {
      return nextT(rp, row, compSet);
    }
    synchronized (table) {
      return nextT(rp, row, compSet);
    }
  }

  private boolean nextT(DbsRowPointer rp, DbsRow row,
                        ExpIndexComparison.Set compSet) throws DbsException {
    // There are three cases. A fresh pointer is positioned by findFirst, using compSet when it has
    // equalities or a start bound. After a delete or update the pointer is already on the next
    // row, so only its lock is cleared, or the row is re-found if the lock was invalidated.
    // Otherwise the pointer advances with findNext while still valid, and with reFindNext from the
    // row's values once invalidated.
    if (rp.isNull() && !isNext) {
      if (compSet != null &&
          (compSet.equalExps != null || compSet.exStartExp != null)) {
        rp.findFirst(row, compSet);
      } else {
        rp.findFirst();
      }
    } else if (isNext) {
      if (!rp.isNull()) {
        if (rp.isValid()) {
          rp.clrLock();
        } else {
          rp.reFind(row);
        }
      }
      isNext = false;
    } else {
      if (rp.isValid()) {
        rp.clrLock();
        rp.findNext();
      } else {
        rp.reFindNext(row);
      }
    }
    if (rp.isNull()) {
      return false;
    }
    rp.loadRow(row);
    int res;
    if (compSet == null) {
      res = 0;
    } else {
      // A positive result means the row lies past the range, which ends the scan. A negative
      // result means a row before the range start, which positioning should have excluded, so it
      // is reported as damaged index error 1001.
      res = compSet.compare(rp.index, false);
    }
    if (res > 0) {
      return false;
    } else if (res < 0) {
      throw new DbsException(EX.LOCAL_TI,
                             1001,
                             "Damaged index " + String.valueOf(rp.index.getBlockNo())
                             + " on table " + table.meta.name);
    } else {
      // Locks the segments that hold the current node. If they later call invalidateLock, isValid
      // turns false and the next step re-finds the position from the row values.
      rp.setLock();
      return true;
    }
  }

  protected void finalize() {
    close();
  }

  public void close() {
    if (session == null) {
      closeT();
    } else {
      synchronized (table) {
        closeT();
      }
    }
  }

  /**
   * Setting rp to null makes repeated calls do nothing and allows consumeWhere to run again.
   */
  void closeT() {
    if (rp != null) {
      rp.clrLock();
      rp.index.locks.removeElement(this);
      rp = null;
    }
  }

}
