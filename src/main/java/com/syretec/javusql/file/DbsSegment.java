package com.syretec.javusql.file;

import com.syretec.javusql.DArrayFuns;
import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.Dbs;

import java.util.Vector;

/**
 * Class <code>DbsSegment</code> represents data segment of a <code>DbsBlock</code> kept in segment cache.
 * The segment info (block number, flags, previous and next segment) is stored at the end of its data.
 */
public class DbsSegment {
  public byte data[];
  public int segFileIndex, segBlockIndex;
  public DbsBlock block;                       // backptr to block (with file)
  boolean modified;

  Vector locks;                  // lock sources using this segment
  public DbsSegment cachePrevious, cacheNext;

  public DbsSegment(DbsBlock block, int segmentBlockIndex, int segFileIndex) {
    // The last segmentInfoSize bytes hold the segment info: block number at +0, flags at +4,
    // previous at +8, next at +12.
    this.data = new byte[block.fileConfig.segmentSize];
    this.segFileIndex = segFileIndex;
    this.block = block;
    this.segBlockIndex = segmentBlockIndex;
    modified = false;

    // register in the segment cache
    Dbs.dbms.cacheAddSegment(this);
  }

  /**
   * Mark segment as modified.
   */
  public void setModified() {
    modified = true;            // set segment modifyed
    // Every change invalidates all lock sources, so holders of the data are told before it
    // changes.
    if (locks != null) {
      unlock();
    }
  }

  /**
   * Check if segment is already marked as modified.
   */
  public boolean isModified() {
    return modified;
  }

  /**
   * Clear the modified status of segment.
   */
  public void clrModified() {
    modified = false;
  }

  /**
   * Release all locks by segment.
   */
  public synchronized void unlock() {
    if (locks == null) {
      return;
    }
    // invalidateLock runs while this segment's monitor is held. The list is emptied afterwards.
    for (int i = 0; i < locks.size(); i++) {
      ((DbsSegmentLockSource) locks.elementAt(i)).invalidateLock(this);
    }
    locks.removeAllElements();
  }

  /**
   * Mark that data in segment is used by a <code>DbsSegmentLockSource</code> object.
   */
  public synchronized void setLock(DbsSegmentLockSource source) {
    if (locks == null) {
      locks = new Vector();
    }
    locks.addElement(source);
  }

  /**
   * Remove <code>DbsSegmentLockSource</code> object from segment lock list.
   */
  public synchronized void clrLock(DbsSegmentLockSource source) {
    // Requires an earlier setLock, because locks is null until then.
    locks.removeElement(source);
  }

  public void setBytes(int offset, int size, int srcOffset, byte[] src) {
    // Locks are invalidated before the bytes are overwritten.
    setModified();
    System.arraycopy(src, srcOffset, data, offset, size);
  }

  public void getBytes(int offset, int size, int dstOffset, byte[] dst) {
    System.arraycopy(data, offset, dst, dstOffset, size);
  }

  /**
   * Fill segment with a value.
   *
   * @param offset start of filed data
   * @param size   size of filed data
   * @param value  byte value to fill
   */
  public void fillBytes(int offset, int size, byte value) {
    while (size-- > 0) {
      data[offset++] = value;
    }
    setModified();
  }

  public void setBlockNo(int blockNo) {
    DArrayFuns.setInteger(data, data.length - block.fileConfig.segmentInfoSize + 0, blockNo);
    setModified();
  }

  public int getNext() throws DbsException {
    int next = DArrayFuns.getInteger(data, data.length - block.fileConfig.segmentInfoSize + 12);
    // A segment linked to itself means the chain is damaged, so this throws instead of following
    // the link.
    if (next == segFileIndex) {
      throw new DbsException(EX.FILE_SEGMENT, 1001, "Damaged database file");
    }
    return next;
  }

  public void setNext(int next) throws DbsException {
    if (next == segFileIndex) {
      throw new DbsException(EX.FILE_SEGMENT, 1002, "Damaged database file");
    }
    DArrayFuns.setInteger(data, data.length - block.fileConfig.segmentInfoSize + 12, next);
    setModified();
  }

  public int getPrev() throws DbsException {
    int prev = DArrayFuns.getInteger(data, data.length - block.fileConfig.segmentInfoSize + 8);
    if (prev == segFileIndex) {
      throw new DbsException(EX.FILE_SEGMENT, 1003, "Damaged database file");
    }
    return prev;
  }

  public void setPrev(int prev) throws DbsException {
    if (prev == segFileIndex) {
      throw new DbsException(EX.FILE_SEGMENT, 1004, "Damaged database file");
    }
    DArrayFuns.setInteger(data, data.length - block.fileConfig.segmentInfoSize + 8, prev);
    setModified();
  }

  public void setFlags(int flags) {
    DArrayFuns.setInteger(data, data.length - block.fileConfig.segmentInfoSize + 4, flags);
    setModified();
  }

  public void clear() {
    // Zeroes the whole array, including the segment info trailer.
    for (int i = 0; i < data.length; i++) {
      data[i] = 0;
    }
    setModified();
  }

  public void clearData() {
    int segmentDataSize = block.fileConfig.segmentDataSize;
    // Zeroes only the data part and keeps the segment info trailer.
    for (int i = 0; i < segmentDataSize; i++) {
      data[i] = 0;
    }
    setModified();
  }

  public void flush() throws DbsException {
    block.file().saveSegment(this);
  }

}
