package com.syretec.javusql.file;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;

/**
 * Class <code>DbsHeap</code> represents heap of variable length items stored in a block.
 * <p>
 * Data item allocation is done by first searching empty space in item list area and if not found
 * adding to the empty space in block top.
 * The parts of item list which are unused are marked with negative size indication.
 */
public class DbsHeap {

  static final int HEAP_HEADER_SIZE = 48;      // headerSize, flags, top, usedItems, usedSize, freeItems, freeSize
  public DbsBlock block;
  int headerSize = 0, extraSize, grid = 0;
  public long usedItems;
  long top = 0, usedSize, freeItems, freeSize, reusePtr;

  static int maxCat[] = null;

  public DbsHeap() {
    if (maxCat == null) {
      maxCat = new int[5];
      maxCat[0] = 0;
      maxCat[1] = 64;
      maxCat[2] = 64 * 256;
      maxCat[3] = 64 * 256 * 256;
      maxCat[4] = 64 * 256 * 256 * 256;
    }

    this.extraSize = 0;
    this.usedItems = usedSize = freeItems = freeSize = 0;
    reusePtr = Long.MAX_VALUE;
  }

  /**
   * round up size to next value which is multiple of grid.
   *
   * @param size size of allocated data
   * @return rounded size
   */
  int gridRound(int size) {
    // Rounds up to a multiple of grid, e.g. grid 16: 50 becomes 64 and 48 stays 48. grid must be
    // set by create() or open() before any call.
    if (size % grid != 0) {
      size += grid;
    }
    return (size / grid) * grid;
  }

  public void create(DbsFile file, int extraSize, boolean primary) throws DbsException {
    block = file.createBlock(primary ? DbsBlock.TYPE_PRIMARY_INDEX : DbsBlock.TYPE_INDEX, DbsBlock.FLAG_OPTIONAL_BAT);
    grid = file.config.heapGrid;
    this.extraSize = extraSize;
    // The header holds the 48 fixed bytes plus the extra area, rounded to the grid, e.g. 48 + 10
    // with grid 16 gives 64. Items start at top.
    headerSize = gridRound(HEAP_HEADER_SIZE + this.extraSize);
    top = headerSize;
    updateHeader();
  }

  public void open(DbsFile file, int blockNo) throws DbsException {
    block = file.getBlock(blockNo);
    grid = file.config.heapGrid;
    loadHeader();
  }

  public void clear() throws DbsException {
    usedItems = usedSize = freeItems = freeSize = 0;
    top = headerSize;
    reusePtr = Long.MAX_VALUE;
    updateHeader();
  }

  private void updateHeader() throws DbsException {
    block.setInteger(0, headerSize);
    block.setInteger(4, 0);       // flags
    block.setLong(8, top);
    block.setLong(16, usedItems);
    block.setLong(24, usedSize);
    block.setLong(32, freeItems);
    block.setLong(40, freeSize);
  }

  private void loadHeader() throws DbsException {
    headerSize = block.getInteger(0);
    top = block.getLong(8);
    usedItems = block.getLong(16);
    usedSize = block.getLong(24);
    freeItems = block.getLong(32);
    freeSize = block.getLong(40);
    // The extra area includes any rounding padding, so after open() extraSize can exceed the size
    // passed to create().
    extraSize = headerSize - HEAP_HEADER_SIZE;
  }

  public void setExtraLong(int offset, long value) throws DbsException {
    // The extra area starts right after the 48 fixed header bytes, and offset + 8 must stay inside
    // it.
    if (extraSize < offset + 8) {
      throw new DbsException(EX.HEAP, 1001, "Index error");
    }
    block.setLong(HEAP_HEADER_SIZE + offset, value);
  }

  public long getExtraLong(int offset) throws DbsException {
    if (extraSize < offset + 8) {
      throw new DbsException(EX.HEAP, 1002, "Index error");
    }
    return block.getLong(HEAP_HEADER_SIZE + offset);
  }

  public int getBlockNo() {
    return block.blockNo;
  }

  public long getTopPtr() {
    return top;
  }

  public long allocItem(int size, long ptr) throws DbsException {
    int prevColPtr = 0;   // size mark of the previously visited item, negative if it is free
    long reuseCount;      // how many items may be visited when searching free space
    long valRet = -1;

    size = gridRound(size);
    // The more free space there is relative to used space, the more items the search may visit.
    // Below 5% of used size the item is always appended at top.
    if (freeSize < size) {
      reuseCount = 0;
    } else if (freeSize < usedSize / 20) {
      reuseCount = 0;
    } else if (freeSize < usedSize / 5) {
      reuseCount = 1;
    } else if (freeSize < usedSize) {
      reuseCount = 5;
    } else {
      reuseCount = usedItems + 1;
    }
    // -2 forces appending at top and -3 keeps the computed count. Any other ptr allows one probe,
    // and only when it equals the last freed position.
    if (ptr == -2) {
      reuseCount = 0;
    } else if (ptr != -3) {
      reuseCount = 1;
      if (ptr != reusePtr) {
        reuseCount = 0;
      }
    }

    // While the last visited item is free, the loop goes on past the budget so that neighbouring
    // free items get merged.
    while (reuseCount > 0 || prevColPtr < 0) {

      // Wrapping to the first item resets prevColPtr, so free items are never merged across the
      // header.
      if (reusePtr >= top) {
        reusePtr = headerSize;
        prevColPtr = 0;

        if (reuseCount <= 0) {
          break;    // reusable not found
        }
      }

      int colPtr = block.getColPtr(reusePtr);
      // Merging needs both sizes to be below the maxCat limit for the configured colPtrSize.
      if (colPtr < 0 && prevColPtr < 0 && -colPtr < maxCat[block.fileConfig.colPtrSize] &&
          -prevColPtr < maxCat[block.fileConfig.colPtrSize]) {
        // merge with the previous free item
        reusePtr += prevColPtr;
        colPtr += prevColPtr;
        freeItems--;
        block.setColPtr(reusePtr, colPtr);
      }

      // A used item has a positive mark, so -colPtr is negative and it is always skipped.
      if (-colPtr < size) {          // used item or free item too small
        prevColPtr = colPtr;
        if (colPtr < 0) {
          reusePtr -= colPtr;
        } else {
          reusePtr += colPtr;
        }
        reuseCount--;
      } else {
        // The remainder becomes a new free item, e.g. -64 + 32 leaves -32 at reusePtr + size.
        if (-colPtr > size) {        // the rest stays free
          freeItems++;
          block.setColPtr(reusePtr + size, colPtr + size);
        }

        valRet = reusePtr;
        reusePtr += size;
        freeItems--;
        freeSize -= size;
        break;
      }
    } // while

    if (valRet == -1) {
      // Stops top + size from overflowing a long.
      if ((Long.MAX_VALUE - top - size) < 0) {
        throw new DbsException(EX.HEAP, 1003, "File error: no enough space");
      }
      valRet = top;
      top += size;

    }

    usedItems++;
    usedSize += size;
    block.setColPtr(valRet, size);
    updateHeader();

    return valRet;
  }

  public void freeItem(long reusePtr) throws DbsException {
    int size = block.getColPtr(reusePtr);
    // An item that is already free is left alone, so the counters are not changed twice.
    if (size < 0) {
      return;
    }
    usedItems--;
    usedSize -= size;
    block.setColPtr(reusePtr, -size);
    freeItems++;
    freeSize += size;

    // Remembered so that an allocItem call with this same ptr may reuse the space.
    this.reusePtr = reusePtr;
    updateHeader();
  }

}
