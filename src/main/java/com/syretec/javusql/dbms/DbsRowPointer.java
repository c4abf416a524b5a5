/*
 * Position in an index's tree of nodes stored in a DbsBlock. It holds the current node address and
 * the node's header fields: alloc size, parent, left, right, color and, for a secondary index, the
 * address of the primary row. load and reload read that header and save writes it back, while
 * navigation is passed to DbsIndex with this pointer as the argument. As a DbsSegmentLockSource,
 * setLock registers the pointer on the segments that hold the node, and isValid stays true until
 * clrLock or invalidateLock drops them.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.expressions.ExpIndexComparison;
import com.syretec.javusql.file.DbsBlock;
import com.syretec.javusql.file.DbsSegment;
import com.syretec.javusql.file.DbsSegmentLockSource;

public class DbsRowPointer implements DbsSegmentLockSource {

  /**
   * Marks "no node" for rowPtr and every tree link.
   */
  static final long PNULL = -1;
  static final byte BLACK = 0;

  public long rowPtr;
  public long primaryRowPtr;
  public int allocSize;
  public long parent, left, right;
  public byte color;
  public boolean isPrimary;

  private DbsBlock block; //link to block
  public DbsIndex index;

  private DbsSegment lock1, lock2;

  public DbsRowPointer(DbsIndex index) {
    isPrimary = index.isPrimary;
    this.block = index.block;
    this.index = index;
    allocSize = 0;
    rowPtr = PNULL;
    primaryRowPtr = PNULL;
    parent = PNULL;
    left = PNULL;
    right = PNULL;
    color = BLACK;
  }

        /**
         * Leaves block and index unset; duplicate fills them through set right after.
         */
        private DbsRowPointer() {
            isPrimary = false;
            allocSize = 0;
            rowPtr = PNULL;
            primaryRowPtr = PNULL;
            parent = PNULL;
            left = PNULL;
            right = PNULL;
            color = BLACK;
        }

  public DbsRowPointer duplicate() {
      DbsRowPointer result = new DbsRowPointer();
      result.set(this);
      return result;
  }

  /**
   * Copies the position and header fields but not the segment locks, so the copy reports isValid
   * false until setLock is called on it.
   */
  public void set(DbsRowPointer rp) {
        this.isPrimary = rp.isPrimary;
        this.block = rp.block;
        this.index = rp.index;
        this.allocSize = rp.allocSize;
        this.rowPtr = rp.rowPtr;
        this.primaryRowPtr = rp.primaryRowPtr;
        this.parent = rp.parent;
        this.left = rp.left;
        this.right = rp.right;
        this.color = rp.color;
  }

  /**
   * Node layout at rowPtr: alloc size in colPtrSize bytes (not rewritten here), then parent, left
   * and right of rowPtrSize bytes each, one color byte, and for secondary indexes the primary row
   * address. Example with colPtrSize 2 and rowPtrSize 4: parent at +2, left +6, right +10, color
   * +14, primary +15. A null pointer saves nothing.
   */
  public void save() throws DbsException {
    if (rowPtr == PNULL) {
      return;
    }
    int rpl = block.fileConfig.rowPtrSize;
    int cpl = block.fileConfig.colPtrSize;
    long ptr;
    ptr = rowPtr + cpl;
    block.setRowPtr(ptr, parent);
    ptr += rpl;
    block.setRowPtr(ptr, left);
    ptr += rpl;
    block.setRowPtr(ptr, right);
    ptr += rpl;
    block.setByte(ptr, color);
    ptr++;
    if (!isPrimary) {
      block.setRowPtr(ptr, primaryRowPtr);
    }
  }

  /**
   * For PNULL only rowPtr changes; the other fields keep their old values.
   */
  public void load(long rowPtr) throws DbsException {
    this.rowPtr = rowPtr;
    if (this.rowPtr != PNULL) {
      reload();
    }
  }

  public void reload() throws DbsException {
    int rpl = block.fileConfig.rowPtrSize;
    int cpl = block.fileConfig.colPtrSize;
    long ptr = rowPtr;
    allocSize = block.getColPtr(ptr);
    ptr += cpl;
    parent = block.getRowPtr(ptr);
    ptr += rpl;
    left = block.getRowPtr(ptr);
    ptr += rpl;
    right = block.getRowPtr(ptr);
    ptr += rpl;
    color = block.getByte(ptr);
    ptr++;
    if (!isPrimary) {
      primaryRowPtr = block.getRowPtr(ptr);
    } else {
      // A primary index node is its own primary row.
      primaryRowPtr = rowPtr;
    }
  }

  public boolean isNull() {
    return rowPtr == PNULL;
  }

  public void setNull() {
    this.rowPtr = PNULL;
  }

  /**
   * A secondary pointer reads the row through primaryRowPtr, so reload must have run for the
   * current node.
   */
  public void loadRow(DbsRow row) throws DbsException {
    if (index.isPrimary) {
      index.loadRow(rowPtr, row);
    } else {
      index.table().primaryIndex.loadRow(primaryRowPtr, row);
    }
  }

  public void loadIndexRow(DbsRow row) throws DbsException {
    index.loadIndexRow(this, row);
  }

  public void findNext() throws DbsException {
    index.findNext(this);
  }

  public void findFirst() throws DbsException {
    index.findFirst(this);
  }

  public void findFirst(DbsRow row,
                        ExpIndexComparison.Set comp) throws DbsException {
    index.findFirst(this, row, comp);
  }

  public boolean reFind(DbsRow row) throws DbsException {
    return index.reFind(this, row, false);
  }

  public void reFindNext(DbsRow row) throws DbsException {
    // Passing true asks the index to re-find the position and move on to the following entry.
    index.reFind(this, row, true);
  }

  public void clrLock() {
    if (lock1 != null) {
      lock1.clrLock(this);
    }
    if (lock2 != null) {
      lock2.clrLock(this);
    }
    lock1 = lock2 = null;
  }

  /**
   * Locks the segment that holds rowPtr and the one that holds the byte just before rowPtr +
   * nullMaskOffset. When both are the same segment only one lock is kept. A null pointer takes no
   * lock, and isValid stays false.
   */
  public void setLock() throws DbsException {
    if (rowPtr == PNULL) return;
    lock1 = block.getSegment(rowPtr);
    lock1.setLock(this);
    lock2 = block.getSegment(rowPtr + index.nullMaskOffset - 1);
    if (lock2 == lock1) {
      lock2 = null;
    } else {
      lock2.setLock(this);
    }
  }

  /**
   * Releases its locks on the other segments but not on seg itself. Both references are then
   * dropped, so isValid is false and the cursor re-finds its row.
   */
  public void invalidateLock(DbsSegment seg) {
    if (lock1 != null && lock1 != seg) {
      lock1.clrLock(this);
    }
    if (lock2 != null && lock2 != seg) {
      lock2.clrLock(this);
    }
    lock1 = lock2 = null;
  }

  public boolean isValid() {
    return lock1 != null;
  }

}
