/*
 * Keeps a table index as a red-black binary search tree whose nodes are items in a DbsHeap inside
 * a database file. create or open must run first: they bind the heap and block and call
 * calcOffsets, which fixes the byte layout that saveRow, loadNulls and loadColumn all read and
 * write. insert walks down from the root comparing keys, with ties broken by primary row pointer
 * unless the index is unique, links the new node and calls fixUpInsert; deleteNode unlinks a node
 * and calls fixUpDelete, and both rebalance through rotateLeft and rotateRight. The root pointer
 * lives in memory and in the first long of the heap header, and root changes after create or open
 * go through setRootPtr. The find and reFind methods move a DbsRowPointer through the tree in key
 * order.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsType;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.expressions.ExpIndexComparison;
import com.syretec.javusql.file.DbsBlock;
import com.syretec.javusql.file.DbsFile;
import com.syretec.javusql.file.DbsHeap;

import java.util.Vector;

public class DbsIndex {

  final static int INDEX_HEAP_HEADER_DATA = 16; //8 bytes root ptr, 8 bytes stored column count

  /**
   * Null link value for root, parent, left and right pointers; an empty tree has rootPtr equal to
   * PNULL.
   */
  static final long PNULL = -1;

  /**
   * Node colors for balancing; fixUpInsert ends by writing BLACK to the root and fixUpDelete ends
   * by writing BLACK to the node it stops on.
   */
  static final byte BLACK = 0, RED = 1;

  /**
   * Allocation modes passed to insert as reuseItem; insert turns INSERT_NORMAL into INSERT_REUSE
   * before calling allocItem, and update can also pass an existing item pointer in the same
   * argument.
   */
  public static final int INSERT_NORMAL = -1;

  public static final int INSERT_BEYOND = -2;

  public static final int INSERT_REUSE = -3;

  DbsTable table;

  /**
   * A primary index stores every table column in its rows and uses its own node pointer as the
   * primary row pointer; a secondary one stores only the key columns plus the pointer to the
   * primary row.
   */
  public boolean isPrimary;

  /**
   * When true, equal keys compare as equal even for different primary rows, so insert rejects
   * them; the first constructor leaves it false.
   */
  public boolean isUnique;

  DbsHeap heap;

  DbsBlock block;

  /**
   * Table column number of each key column, in key order; used to pick key values out of full rows
   * and, for a secondary index, to map stored column i back to its table column.
   */
  int indexColumnTableColNo[];

  public boolean indexColumnIsAscending[];

  /**
   * Tree root pointer, cached from the first long of the heap header.
   */
  long rootPtr;

  //following cached for calculations

  int nullMaskOffset = 0;

  /**
   * Bytes in the null bitmap, one bit per stored column rounded up to whole bytes.
   */
  int nullMaskLength = 0;

  /**
   * Offset from the start of an index row of each stored column: its fixed-size data, or for a
   * varying column the pointer to where its data begins.
   */
  int colOffsets[];

  /**
   * Offset of the slot holding the end of the last varying column's data, so each varying column
   * can read its end from the slot right after its own pointer.
   */
  int varEndPtrOffset = 0;

  /**
   * Offset at which variable-length data starts, right after the end pointer slot.
   */
  int varDataOffset = 0;

  /**
   * Only its size is read here: update uses it to choose the allocation mode of the reinserted
   * row.
   */
  public Vector locks;

  //number of columns stored in an index row

  public int storedColCount;

  DbsTable table() {
    return table;
  }

  /**
   * Builds the key column map from the constraint info; a primary index sizes storedColCount to
   * all table columns, a secondary one to the key columns. No heap is attached yet, so create or
   * open must follow before any row access.
   */
  public DbsIndex(DbsTable table, DbsConstraint.Info info) throws DbsException {

    this.table = table;

    isPrimary =
        (info.type == DbsConstraint.TYPE_PRIMARY
            || info.type == DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE);

    isUnique = false;

    locks = new Vector();

    //for Primary store full table row

    if (isPrimary) storedColCount = table.meta.columns.length;
    else storedColCount = info.colNames.size();

    //create index columns definition

    indexColumnTableColNo = new int[info.colNames.size()];

    indexColumnIsAscending = new boolean[info.colNames.size()];

    for (int i = 0; i < info.colNames.size(); i++) {

      String colName = (String) info.colNames.elementAt(i);

      boolean isAscending = ((Boolean) info.colAscending.elementAt(i)).booleanValue();

      int tableColNo = table.meta.findColumn(colName);

      // An unknown key column aborts construction with error 1006.
      if (tableColNo == -1)
        throw new DbsException(EX.INDEX, 1006,
            "Column not exists: " + colName);

      indexColumnTableColNo[i] = tableColNo;

      indexColumnIsAscending[i] = isAscending;

    }

    rootPtr = PNULL;

  }

  /**
   * Copies the index definition onto another table; the column arrays are shared with the source
   * rather than cloned, and the heap stays unset until create or open.
   */
  public DbsIndex(DbsIndex sourceIndex, DbsTable table) {

    this.table = table;

    isPrimary = sourceIndex.isPrimary;

    isUnique = sourceIndex.isUnique;

    locks = new Vector();

    storedColCount = sourceIndex.storedColCount;

    indexColumnTableColNo = sourceIndex.indexColumnTableColNo;

    indexColumnIsAscending = sourceIndex.indexColumnIsAscending;

    rootPtr = PNULL;

  }

  /**
   * Rebuilds constraint info from the current definition, reading column names from the table's
   * metadata; a non-primary index reports type 0.
   */
  public DbsConstraint.Info getInfoCopy() {

    DbsConstraint.Info info = new DbsConstraint.Info();

    info.type =
        isPrimary ? isUnique ? DbsConstraint.TYPE_PRIMARY
                    : DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE
                  : 0;

    for (int i = 0; i < indexColumnTableColNo.length; i++) {

      info.colNames.addElement(table.meta.columns[indexColumnTableColNo[i]].name);

      info.colAscending.addElement(new Boolean(indexColumnIsAscending[i]));

    }

    return info;

  }

  //creates heap and new index with root ptr PNULL

  public void create(DbsFile file) throws DbsException {

    // The primary flag goes to the heap, and calcOffsets needs the block's file configuration, so
    // it must run after the heap exists.
    heap = new DbsHeap();

    heap.create(file, INDEX_HEAP_HEADER_DATA, isPrimary);

    block = heap.block;

    calcOffsets();

    setRootPtr(PNULL);

    // The upper 32 bits of the second header long hold storedColCount so that open can detect a
    // row layout it cannot read. Example: 5 stored columns give the long 5 << 32.
    heap.setExtraLong(8, ((long) storedColCount) << 32);

  }

  //opens index heap stored at given block and loads rootPtr

  public void open(DbsFile file, int rootIndexBlockNo) throws DbsException {

    heap = new DbsHeap();

    heap.open(file, rootIndexBlockNo);

    block = heap.block;

    calcOffsets();

    // The root is taken from the first header long, replacing the PNULL set by the constructor.
    rootPtr = heap.getExtraLong(0);

    // Shifting right by 32 recovers the count written by create; a mismatch with this definition's
    // storedColCount throws error 1007.
    if (heap.getExtraLong(8) >> 32 != storedColCount) {
      throw new DbsException(EX.INDEX, 1007,
          "File uses partial index feature. Upgrade SimpleSQL.");
    }

  }

  //calculates cached column offsets of an index row

  void calcOffsets() {

    // Layout of an index row: a fixed header, the null bitmap, fixed-size columns, one pointer per
    // varying column, an end pointer, then varying data. The result depends only on the file
    // config and column types, so it is computed once per create or open.
    int rowPtrSize = block.fileConfig.rowPtrSize;

    int colPtrSize = block.fileConfig.colPtrSize;

    // Fixed part before the null mask. Example: rowPtrSize 4 and colPtrSize 2 give 3*4+1+2 = 15,
    // or 19 for a secondary index with its extra row pointer.
    nullMaskOffset = 3 * rowPtrSize + 1 + colPtrSize;

    if (isPrimary == false) nullMaskOffset += rowPtrSize; //space for primary ptr

    //mask of null columns


    nullMaskLength = (storedColCount / 8) + (storedColCount % 8 == 0 ? 0 : 1);

    // Example: 10 stored columns need 10/8 + 1 = 2 bitmap bytes, so fixed columns start at
    // nullMaskOffset + 2.
    int pos = nullMaskOffset + nullMaskLength;

    //calculate static (non var) column offsets first

    colOffsets = new int[storedColCount];

    int varCount = 0;

    for (int i = 0; i < storedColCount; i++) {

      DbsType type;

      // A primary index stores table columns in table order; a secondary one stores them in key
      // order through indexColumnTableColNo.
      if (isPrimary) type = table.meta.columns[i].type;
      else type = table.meta.columns[indexColumnTableColNo[i]].type;

      if (type.isVarying()) {
        varCount++;
      } else {

        colOffsets[i] = pos;

        pos += type.getConstLength(colPtrSize);

      }

    }

    //calculate var col ptr position

    for (int i = 0; i < storedColCount; i++) {

      // Second pass gives each varying column a pointer slot after all fixed data, in the same
      // ascending order in which saveRow writes their data.
      DbsType type;

      if (isPrimary) type = table.meta.columns[i].type;
      else type = table.meta.columns[indexColumnTableColNo[i]].type;

      if (type.isVarying()) {

        colOffsets[i] = pos;

        pos += colPtrSize; //go to next ptr

      }

    }

    // Example: two varying columns with slots at p and p+c, where c is colPtrSize, give
    // varEndPtrOffset p+2c and varDataOffset p+3c; the second column reads its end from the slot
    // at p+2c.
    varEndPtrOffset = pos; //end of last column ptr

    varDataOffset = pos + colPtrSize; //data ptr

  }

  public void drop() throws DbsException {

    // Frees the block that holds the heap.
    heap.block.freeBlock();

  }

  public void deleteAll() throws DbsException {

    // Empties the heap and resets the root in memory and in the header, leaving an empty tree.
    heap.clear();

    setRootPtr(PNULL);

  }

  public long getItemCount() throws DbsException {

    // Reported from the heap's count of used items.
    return heap.usedItems;

  }

  //stores root ptr in heap header

  private void setRootPtr(long ptr) throws DbsException {

    rootPtr = ptr;

    heap.setExtraLong(0, rootPtr);

  }

  public int getBlockNo() {

    return heap.getBlockNo();

  }

  //only values of columns participating in index are loaded into proper row columns

  public void loadIndexRow(DbsRowPointer cursor, DbsRow row) throws DbsException {

    // Fills only the key columns of row, at their table positions; an index without key columns
    // leaves row untouched. A primary row's bitmap and offsets are indexed by table column and a
    // secondary row's by key position, hence the two branches.
    if (indexColumnTableColNo.length == 0) return;

    boolean[] nulls = loadNulls(cursor.rowPtr);

    for (int i = 0; i < indexColumnTableColNo.length; i++) {

      //if primary load all columns into proper column positions

      int rowColNo = indexColumnTableColNo[i];

      if (isPrimary) {

        if (nulls[rowColNo] == true) row.colValues[rowColNo].setNull();
        else loadColumn(cursor.rowPtr, rowColNo, row, rowColNo,
                    table.database().getStringEncoding());

      } else {

        if (nulls[i] == true) row.colValues[rowColNo].setNull();
        else loadColumn(cursor.rowPtr, i, row, rowColNo, table.database().getStringEncoding());

      }

    }

  }

  //load primary row from index
  public void loadRow(long indexRowPtr, DbsRow row) throws DbsException {

    // Reads every stored column into the same position of row, which matches the table layout for
    // a primary index, where stored column i is table column i.
    boolean nulls[] = loadNulls(indexRowPtr);

    //load column data

    for (int i = 0; i < storedColCount; i++) {

      if (nulls[i] == true) row.colValues[i].setNull();
      else loadColumn(indexRowPtr, i, row, i, table.database().getStringEncoding());

    }

  }

  /**
   * Decodes the bitmap most significant bit first: a set bit means a value is present, a clear bit
   * means null. Example: a first byte of 0xA0, bits 128 and 32 set, makes columns 0 and 2 non-null
   * and columns 1 and 3 to 7 null.
   */
  public boolean[] loadNulls(long indexRowPtr) throws DbsException {

    boolean indexRowNulls[] = new boolean[storedColCount];

    //load nulls

    byte nullBitMap[] = new byte[nullMaskLength];

    block.getBytes(indexRowPtr + nullMaskOffset, nullBitMap);

    int mask = 128;

    byte maskBits = 0;

    int nullPtr = 0;

    for (int i = 0; i < storedColCount; i++) {

      // A new byte is fetched each time the mask wraps back to 128, that is every eighth column.
      if (mask == 128) maskBits = nullBitMap[nullPtr++];

      indexRowNulls[i] = (maskBits & mask) == 0 ? true : false;

      mask >>= 1;

      if (mask == 0) mask = 128;

    }

    return indexRowNulls;

  }

  //work only for non null values

  public void loadColumn(long indexRowPtr, int indexColNo, DbsRow row, int tableColNo,
                         String encoding) throws DbsException {

    // Callers must check the null bitmap first, since a null column holds no meaningful bytes.
    // indexColNo selects the offset in the index row, tableColNo the type and the target value.
    // Fixed types read their own byte widths, for example DATE 3 and DATETIME 7.
    DbsType type = table.meta.columns[tableColNo].type;

    if (type.type == DbsType.INTEGER)
      row.colValues[tableColNo].setInteger(block.getLong(indexRowPtr + colOffsets[indexColNo],
                                                         type.length));

    if (type.type == DbsType.NUMERIC) {
      // NUMERIC values occupy type.length + 2 bytes.
      byte bits[] = new byte[type.length + 2];
      block.getBytes(indexRowPtr + colOffsets[indexColNo], bits);

      row.colValues[tableColNo].setNumericBits(bits);
    }

    if (type.type == DbsType.FLOAT) {
      int bits = (int) block.getLong(indexRowPtr + colOffsets[indexColNo], 4);
      row.colValues[tableColNo].setFloatBits(bits);
    }

    if (type.type == DbsType.DOUBLE) {
      long bits = block.getLong(indexRowPtr + colOffsets[indexColNo], 8);
      row.colValues[tableColNo].setDoubleBits(bits);
    } else if (type.type == DbsType.CHAR) {
      byte bits[] = new byte[type.length];
      block.getBytes(indexRowPtr + colOffsets[indexColNo], bits);

      row.colValues[tableColNo].setCharBits(bits);
    } else if (type.type == DbsType.VARCHAR) {
      // Varying data spans from this column's pointer to the next pointer slot, both offsets from
      // the row start; a negative span means the row is damaged and throws error 1004.
      int beginPtr = block.getColPtr(indexRowPtr + colOffsets[indexColNo]);
      int endPtr = block.getColPtr(indexRowPtr + colOffsets[indexColNo]
          + block.fileConfig.colPtrSize);

      if (endPtr - beginPtr < 0)
        throw new DbsException(EX.ROW, 1004, "Damaged row.");

      byte bits[] = new byte[endPtr - beginPtr];
      block.getBytes(indexRowPtr + beginPtr, bits);

      row.colValues[tableColNo].setVarcharBits(bits, encoding);
    } else if (type.type == DbsType.BINARY) {
      int beginPtr = block.getColPtr(indexRowPtr + colOffsets[indexColNo]);
      int endPtr = block.getColPtr(indexRowPtr + colOffsets[indexColNo]
          + block.fileConfig.colPtrSize);

      if (endPtr - beginPtr < 0)
        throw new DbsException(EX.ROW, 1004, "Damaged row.");

      byte bits[] = new byte[endPtr - beginPtr];
      block.getBytes(indexRowPtr + beginPtr, bits);

      row.colValues[tableColNo].setBinary(bits);
    } else if (type.type == DbsType.BOOLEAN) {
      row.colValues[tableColNo].setBooleanBits(block.getByte(indexRowPtr + colOffsets[indexColNo]));
    } else if (type.type == DbsType.DATETIME) {
      row.colValues[tableColNo].setDateTimeBits(block.getLong(indexRowPtr + colOffsets[indexColNo],
                                                              7));
    } else if (type.type == DbsType.DATE) {
      row.colValues[tableColNo].setDateBits((int) block.getLong(indexRowPtr + colOffsets[indexColNo],
                                                               3));
    } else if (type.type == DbsType.TIME) {
      row.colValues[tableColNo].setTimeBits((int) block.getLong(indexRowPtr + colOffsets[indexColNo],
                                                               4));
    } else if (type.type == DbsType.INTERVAL_DAY) {
      row.colValues[tableColNo].setIntervalDayBits((int) block.getLong(indexRowPtr
          + colOffsets[indexColNo], 3));
    } else if (type.type == DbsType.INTERVAL_SECOND) {
      row.colValues[tableColNo].setIntervalSecondBits(block.getLong(indexRowPtr
          + colOffsets[indexColNo], 6));
    }

  }

  /**
   * Writes row's values into the node item at cursor.rowPtr using the calcOffsets layout; the item
   * must already be large enough, as insert ensures through row.getLength. For a secondary index
   * stored column i takes table column indexColumnTableColNo[i].
   */
  private void saveRow(DbsRowPointer cursor, DbsRow row, String encoding) throws DbsException {

    //save row null information

    saveNulls(cursor.rowPtr, row);

    //write var data

    int varPtr = varDataOffset;

    // varPtr starts at varDataOffset and advances by each varying value's byte length; after the
    // loop it is written to the end slot when any varying column exists.
    boolean hasVar = false;

    for (int i = 0; i < storedColCount; i++) {

      int rowColNo = i;

      if (isPrimary == false) rowColNo = indexColumnTableColNo[rowColNo];

      DbsVariant value = row.colValues[rowColNo];

      int dataType = value.type.type;

      //varchar and binary data are stored after the column pointers

      if (dataType == DbsType.VARCHAR || dataType == DbsType.BINARY) {

        hasVar = true;

        if (value.isNull()) {
          // A null varying column gets a pointer equal to the next one, which loadColumn would
          // read as zero length; its null state comes from the bitmap.
          block.setColPtr(cursor.rowPtr + colOffsets[i], varPtr);
        } else {
          byte bits[] = (dataType == DbsType.VARCHAR) ? value.getVarcharBits(encoding)
                                          : value.getBinary();

          // Example: varDataOffset 30 and a 5 byte value set this pointer to 30 and move varPtr to
          // 35, the start of the next varying column.
          block.setColPtr(cursor.rowPtr + colOffsets[i], varPtr);
          block.setBytes(cursor.rowPtr + varPtr, bits);

          varPtr += bits.length;
        }

        continue; //continue to other fields

      }

      // Fixed-size null columns keep whatever bytes the item had; readers skip them through the
      // null bitmap.
      if (value.isNull()) continue; //null fields are not written

      if (dataType == DbsType.INTEGER) {
        block.setLong(cursor.rowPtr + colOffsets[i], value.getInteger(), value.type.length);
      } else if (dataType == DbsType.NUMERIC) {
        byte bits[] = value.getNumericBits();
        block.setBytes(cursor.rowPtr + colOffsets[i], bits);
      } else if (dataType == DbsType.FLOAT) {
        block.setLong(cursor.rowPtr + colOffsets[i], value.getFloatBits(), 4);
      } else if (dataType == DbsType.DOUBLE) {
        block.setLong(cursor.rowPtr + colOffsets[i], value.getDoubleBits(), 8);
      } else if (dataType == DbsType.CHAR) {
        block.setBytes(cursor.rowPtr + colOffsets[i], value.getCharBits());
      } else if (dataType == DbsType.BOOLEAN) {

        if (row.colValues[rowColNo].isNull() == false)
          block.setByte(cursor.rowPtr + colOffsets[i], value.getBooleanBits());

      } else if (dataType == DbsType.DATETIME) {
        block.setLong(cursor.rowPtr + colOffsets[i], value.getDateTime(), 7);
      } else if (dataType == DbsType.DATE) {
        block.setLong(cursor.rowPtr + colOffsets[i], value.getDateBits(), 3);
      } else if (dataType == DbsType.TIME) {
        block.setLong(cursor.rowPtr + colOffsets[i], value.getTimeBits(), 4);
      } else if (dataType == DbsType.INTERVAL_DAY) {
        block.setLong(cursor.rowPtr + colOffsets[i], value.getIntervalDayBits(), 3);
      } else if (dataType == DbsType.INTERVAL_SECOND) {
        block.setLong(cursor.rowPtr + colOffsets[i], value.getIntervalSecondBits(), 6);
      }

    }

    //save end of last var column

    if (hasVar) block.setColPtr(cursor.rowPtr + varEndPtrOffset, varPtr);

  }

  /**
   * Packs one bit per stored column, most significant first, setting the bit for non-null values.
   * Example: three stored columns that are non-null, null, non-null give 128 + 32 = 160 in a
   * single byte.
   */
  private void saveNulls(long indexRowPtr, DbsRow row) throws DbsException {

    //save nulls

    int mask = 128;

    byte maskBits = 0;

    int nullPtr = 0;

    byte nullBitMap[] = new byte[nullMaskLength];

    for (int i = 0; i < storedColCount; i++) {

      int rowColNo = i;

      if (isPrimary == false) rowColNo = indexColumnTableColNo[rowColNo];

      if (row.colValues[rowColNo].isNull() == false) maskBits |= mask;

      mask >>= 1;

      if (mask == 0) {
        nullBitMap[nullPtr++] = maskBits;
        maskBits = 0;
        mask = 128;
      }

    }

    // Flushes the last byte when the column count is not a multiple of 8.
    if (mask != 128) nullBitMap[nullPtr] = maskBits;

    block.setBytes(indexRowPtr + nullMaskOffset, nullBitMap);

  }

  /**
   * Allocates a node sized for row, finds its leaf position by binary search and links it, then
   * writes node and row and rebalances. A secondary node stores primaryRowPtr as its primary
   * pointer while a primary node points at itself. Returns the item pointer of the new node.
   */
  public long insert(DbsRow row, long primaryRowPtr, long reuseItem) throws DbsException {

    DbsRowPointer cursor = new DbsRowPointer(this);

    // Size is nullMaskOffset, covering header and fixed prefix, plus the row's encoded length over
    // all columns for a primary index or over the key columns otherwise.
    int length = nullMaskOffset
        + (isPrimary ? row.getLength(null, block.fileConfig.colPtrSize,
                             table.database().getStringEncoding()) : row.getLength(
            indexColumnTableColNo, block.fileConfig.colPtrSize,
            table.database().getStringEncoding()));

    if (reuseItem == INSERT_NORMAL) {
      reuseItem = INSERT_REUSE;
    }

    long itemPtr;

    cursor.rowPtr = itemPtr = heap.allocItem(length, reuseItem);

    cursor.primaryRowPtr = isPrimary ? cursor.rowPtr : primaryRowPtr;

    DbsRowPointer parent = null;

    // An empty tree takes the new node as root and skips rebalancing.
    if (rootPtr != PNULL) {

      //find parent pointer

      DbsRow tmpRow = new DbsRow(row.colNames, row.colValues);

      parent = new DbsRowPointer(this);

      parent.load(rootPtr);

      while (true) {

        // Each step loads the visited node's key into tmpRow and compares including primary
        // pointers, so duplicates of a non-unique key go left or right by pointer value. Example:
        // equal keys with pointers 400 against 120 compare as 1 and descend right.
        loadIndexRow(parent, tmpRow);

        int cmp =
            compare(cursor.primaryRowPtr, row, parent.primaryRowPtr, tmpRow);

        // Equal keys with equal primary pointers, or any tie when unique, cannot be placed in the
        // tree; the item allocated for the node is freed first.
        if (cmp == 0) {
          heap.freeItem(itemPtr);
          throw new DbsException(EX.INDEX, 1001, "Index error");
        } else if (cmp < 0) {
          if (parent.left == PNULL) {
            parent.left = cursor.rowPtr;
            cursor.parent = parent.rowPtr;
            break;
          }
          parent.load(parent.left);
        } else {
          if (parent.right == PNULL) {
            parent.right = cursor.rowPtr;
            cursor.parent = parent.rowPtr;
            break;
          }
          parent.load(parent.right);
        }

      }

    } else {

      setRootPtr(cursor.rowPtr);

    }

    //save new cursor, update parent, do balancing

    DbsException e = null;

    try {

      // Any failure while saving or rebalancing frees the allocated item and rethrows; errors
      // other than DbsException become error 1002 carrying their message.
      cursor.save();

      saveRow(cursor, row, table.database().getStringEncoding());

      if (parent != null) {
        parent.save();
        // parent is saved with its new child link before fixUpInsert and its rotations read nodes
        // back from the heap.
        fixUpInsert(cursor, parent);
      }

    } catch (DbsException err) {
      e = err;
    } catch (Exception err) {
      e =
          new DbsException(EX.INDEX, 1002, "Internal error: "
                                           + err.getMessage());
    }

    if (e != null) {
      heap.freeItem(itemPtr);
      throw e;
    }

    return itemPtr;

  }

  /**
   * Restores red-black balance after insert: the new node is colored RED, then while its parent is
   * RED the loop either recolors when the uncle is RED and moves two levels up, or rotates when
   * the uncle is BLACK. The right-child branch mirrors the left-child branch with sides swapped,
   * and the root is colored BLACK at the end.
   */
  private void fixUpInsert(DbsRowPointer cursor, DbsRowPointer parent) throws DbsException {

    DbsRowPointer grandParent = new DbsRowPointer(this);

    DbsRowPointer uncle = new DbsRowPointer(this);

    cursor.color = RED;

    cursor.save();

    while (cursor.rowPtr != PNULL && cursor.rowPtr != rootPtr
        && parent.color == RED) {

      grandParent.load(parent.parent);

      if (parent.rowPtr == grandParent.left) { //parent is left child

        uncle.load(grandParent.right);

        // Red uncle: the grandparent's black moves down to parent and uncle, and the loop
        // continues from the grandparent, which may now clash with its own parent.
        if (uncle.color == RED) {

          parent.color = BLACK;

          uncle.color = BLACK;

          grandParent.color = RED;

          parent.save();

          uncle.save();

          grandParent.save();

          cursor.set(grandParent);

          parent.load(cursor.parent);

          continue;

        }

        // uncle black

        if (cursor.rowPtr == parent.right) { //cursor is right

          //rotate parent to left

          //this turn cursor to left

          //so we can continue - black uncle, cursor left (now parent)

          cursor.set(parent);

          // Inner child case: rotating the parent left turns it into the straight-line case with
          // the old parent as the lower node, so parent and grandparent are reloaded from the new
          // links.
          rotateLeft(cursor);

          parent.load(cursor.parent);

          grandParent.load(parent.parent);

        }

        parent.color = BLACK;

        parent.save();

        grandParent.color = RED;

        // grandParent.color is written by the rotation, which saves its pivot; afterwards the old
        // parent tops the subtree and is BLACK, so the loop condition fails on its next check.
        rotateRight(grandParent);

        cursor.reload();

        parent.load(cursor.parent);

      } else { //parent is right child

        // Mirror of the left-child case with left and right swapped.
        uncle.load(grandParent.left);

        if (uncle.color == RED) {

          parent.color = BLACK;

          uncle.color = BLACK;

          grandParent.color = RED;

          parent.save();

          uncle.save();

          grandParent.save();

          cursor.set(grandParent);

          parent.load(cursor.parent);

          continue;

        }

        // uncle black

        if (cursor.rowPtr == parent.left) { //cursor is left

          cursor.set(parent);

          rotateRight(cursor);

          parent.load(cursor.parent);

          grandParent.load(parent.parent);

        }

        parent.color = BLACK;

        parent.save();

        grandParent.color = RED;

        rotateLeft(grandParent);

        cursor.reload();

        parent.load(cursor.parent);

      }

    }

    grandParent.load(rootPtr);

    grandParent.color = BLACK;

    grandParent.save();

  }

  /**
   * Lifts cursor's right child into cursor's place: the child's left subtree becomes cursor's
   * right, cursor becomes its left child, and the link from cursor's old parent, or the root
   * pointer, moves to the child. All three nodes are saved, so changes the caller made to cursor
   * in memory, such as a new color, are written too.
   */
  private void rotateLeft(DbsRowPointer cursor) throws DbsException {

    if (cursor.rowPtr == PNULL) return;

    DbsRowPointer right = new DbsRowPointer(this);

    DbsRowPointer rightLeft = new DbsRowPointer(this);

    right.load(cursor.right);

    rightLeft.load(right.left);

    // Links are changed in memory first and written only by the saves at the end.
    cursor.right = rightLeft.rowPtr;

    rightLeft.parent = cursor.rowPtr;

    right.parent = cursor.parent;

    if (cursor.parent == PNULL) {
      setRootPtr(right.rowPtr);
    } else {
      DbsRowPointer parent = new DbsRowPointer(this);
      parent.load(cursor.parent);
      if (parent.left == cursor.rowPtr) parent.left = right.rowPtr;
      else parent.right = right.rowPtr;
      parent.save();
    }

    right.left = cursor.rowPtr;

    cursor.parent = right.rowPtr;

    cursor.save();

    right.save();

    rightLeft.save();

  }

  /**
   * Mirror of rotateLeft: cursor's left child takes its place and cursor becomes its right child.
   */
  private void rotateRight(DbsRowPointer cursor) throws DbsException {

    if (cursor.rowPtr == PNULL) return;

    DbsRowPointer left = new DbsRowPointer(this);

    DbsRowPointer leftRight = new DbsRowPointer(this);

    left.load(cursor.left);

    leftRight.load(left.right);

    cursor.left = leftRight.rowPtr;

    leftRight.parent = cursor.rowPtr;

    left.parent = cursor.parent;

    if (cursor.parent == PNULL) {
      setRootPtr(left.rowPtr);
    } else {
      DbsRowPointer parent = new DbsRowPointer(this);
      parent.load(cursor.parent);
      if (parent.left == cursor.rowPtr) parent.left = left.rowPtr;
      else parent.right = left.rowPtr;
      parent.save();
    }

    left.right = cursor.rowPtr;

    cursor.parent = left.rowPtr;

    cursor.save();

    left.save();

    leftRight.save();

  }

  //deletes cursor which must be already loaded

  public void deleteNode(DbsRowPointer cursor) throws DbsException {

    // Removes the node at cursor and frees its item. With two children, its in-order successor y
    // is relinked into cursor's place, taking its color, parent and children, instead of having
    // row data copied; y's single child then replaces y. The balance fix for a removed black y
    // runs before unlinking when y has no child, and on the child afterwards otherwise.
    DbsRowPointer child = new DbsRowPointer(this);

    DbsRowPointer y;

    if (cursor.left == PNULL || cursor.right == PNULL) { //at most one child

      y = cursor;

    } else {

      //find minimum

      y = new DbsRowPointer(this);

      y.load(cursor.right);

      // The successor is the leftmost node of the right subtree, so it has no left child.
      while (y.left != PNULL)
        y.load(y.left);

    }

    //y has only 1 (or no) child

    if (y.left != PNULL) child.load(y.left);
    else child.load(y.right);

    boolean yIsBlack = y.color == BLACK;

    // With no child there is no node to carry the missing black, so fixUpDelete runs on a copy of
    // y while y is still in the tree; its rotations may move y and cursor, hence the reloads.
    if (child.rowPtr == PNULL && yIsBlack) { //fix tree before loosing y
      fixUpDelete(y.duplicate());
      y.reload(); //reposition y to current position
      if (cursor != y) cursor.reload(); //gain switched color, etc.
    }

    DbsRowPointer parent;

    // When y is cursor's direct child, cursor stands for y's parent, so the later unlink step is
    // skipped and y keeps its own right subtree.
    if (y.parent == cursor.rowPtr) parent = cursor;
    else {

      //take actual parent of y

      parent = new DbsRowPointer(this);

      parent.load(y.parent);

    }

    if (cursor != y) { //move y into cursor position

      DbsRowPointer dup = new DbsRowPointer(this);

      // y inherits cursor's color so black heights through the moved position stay the same.
      y.color = cursor.color; //take cursor color

      y.parent = cursor.parent; //take cursor parent

      if (cursor.parent == PNULL) {
        setRootPtr(y.rowPtr);
      } else {

        dup.load(cursor.parent);

        if (dup.left == cursor.rowPtr) dup.left = y.rowPtr;
        else dup.right = y.rowPtr;

        dup.save();

      }

      y.left = cursor.left; //take cursor left

      dup.load(cursor.left);

      dup.parent = y.rowPtr;

      dup.save();

      // Only when y sat deeper does it take cursor's right subtree; if that subtree's root is y's
      // parent, the in-memory parent gets its new link directly so its later save keeps it.
      if (parent != cursor) { //only relevant if y was not the direct right child

        y.right = cursor.right; //replace cursor with y

        if (cursor.right != parent.rowPtr) {

          dup.load(cursor.right);

          dup.parent = y.rowPtr;

          dup.save();

        } else parent.parent = y.rowPtr;

      }

      y.save();

    }

    if (parent != cursor) {

      //remove y as child

      child.parent = parent.rowPtr;

      // A PNULL parent means y was the root with at most one child, so that child becomes the
      // root.
      if (parent.rowPtr == PNULL) setRootPtr(child.rowPtr);
      else {

        if (parent.left == y.rowPtr) parent.left = child.rowPtr;
        else parent.right = child.rowPtr;

        parent.save();

      }

    }

    // fixUpDelete saves the child itself; otherwise the child is saved here to store its new
    // parent link.
    if (child.rowPtr != PNULL && yIsBlack) fixUpDelete(child);
    else child.save();

    heap.freeItem(cursor.rowPtr);

  }

  /**
   * Removes an extra black from cursor: while cursor is BLACK and not the root it examines the
   * sibling w. A RED sibling is rotated up to leave a BLACK one; two BLACK nephews recolor w RED
   * and move up; a BLACK far nephew is fixed by rotating w; finally w takes the parent's color,
   * parent and far nephew turn BLACK, the parent is rotated and the loop ends at the root. The
   * right branch mirrors the left.
   */
  private void fixUpDelete(DbsRowPointer cursor) throws DbsException {

    DbsRowPointer parent = new DbsRowPointer(this);

    DbsRowPointer w = new DbsRowPointer(this); //sibling

    DbsRowPointer wLeft = new DbsRowPointer(this);

    DbsRowPointer wRight = new DbsRowPointer(this);

    while (cursor.parent != PNULL && cursor.color == BLACK) {

      parent.load(cursor.parent);

      if (parent.left == cursor.rowPtr) {

        w.load(parent.right);

        if (w.color == RED) {

          w.color = BLACK;

          w.save();

          parent.color = RED;

          rotateLeft(parent);

          // After the rotation the parent's right child is a former nephew, loaded as the new
          // sibling.
          w.load(parent.right);

        }

        //w is BLACK

        wLeft.load(w.left);

        wRight.load(w.right);

        if (wLeft.color == BLACK && wRight.color == BLACK) {

          w.color = RED;

          w.save();

          // The extra black passes to the parent; if the parent is RED the loop stops there and
          // the final recolor makes it BLACK.
          cursor.load(cursor.parent);

          continue;

        }

        if (wRight.color == BLACK) {

          wLeft.color = BLACK;

          wLeft.save();

          w.color = RED;

          rotateRight(w);

          // The rotation rewrote parent's right link in the heap, so the in-memory parent is
          // refreshed before taking the new sibling.
          parent.reload();

          w.load(parent.right);

          wRight.load(w.right);

        }

        w.color = parent.color;

        w.save();

        // parent.color is saved by rotateLeft, which writes its pivot.
        parent.color = BLACK;

        wRight.color = BLACK;

        wRight.save();

        rotateLeft(parent);

        // Setting cursor to the root ends the loop because the root has no parent.
        cursor.load(rootPtr);

      }

      else {

        // Mirror of the left-child case with left and right swapped.
        w.load(parent.left);

        if (w.color == RED) {
          w.color = BLACK;
          w.save();
          parent.color = RED;
          rotateRight(parent);
          w.load(parent.left);
        }

        //w is BLACK

        wLeft.load(w.left);

        wRight.load(w.right);

        if (wLeft.color == BLACK && wRight.color == BLACK) {

          w.color = RED;

          w.save();

          cursor.load(cursor.parent);

          continue;

        }

        if (wLeft.color == BLACK) {

          wRight.color = BLACK;

          wRight.save();

          w.color = RED;

          rotateLeft(w);

          parent.reload();

          w.load(parent.left);

          wLeft.load(w.left);

        }

        w.color = parent.color;

        w.save();

        parent.color = BLACK;

        wLeft.color = BLACK;

        wLeft.save();

        rotateRight(parent);

        cursor.load(rootPtr);

      }

    } //end while

    // The loop ends on a RED node or the root; coloring it BLACK absorbs the extra black.
    cursor.color = BLACK;

    cursor.save();

  }

  /**returns < 0 if row < nodeRow*/
  private int compare(DbsRow row, DbsRow nodeRow) throws DbsException {

    // Compares only key columns, read at their table positions. Nulls sort after non-nulls
    // whatever the direction, since only the DbsVariant result is negated for descending columns.
    // Example: if DbsVariant.compare is positive for 5 against 3, a descending column returns its
    // negation, so 5 sorts first.
    for (int i = 0; i < indexColumnTableColNo.length; i++) {

      int col = indexColumnTableColNo[i]; //use for column comparison

      DbsVariant colVal = row.colValues[col], nodeColVal = nodeRow.colValues[col];

      int cmp;

      if (colVal.isNull() == false) {
        if (nodeColVal.isNull()) return -1; //null sorts after non null
      } else {
        if (nodeColVal.isNull() == true) {
          continue;//both null: equal in this column, the remaining columns decide
        }
        return 1;//this is null, other is not
      }

      cmp = DbsVariant.compare(colVal, nodeColVal);

      if (cmp != 0) return indexColumnIsAscending[i] ? cmp : -cmp;

    }

    return 0;

  }

  /**
   * Key comparison with a tiebreak: a unique index reports equal keys as 0, otherwise the primary
   * row pointers decide, so each row of a non-unique index has a distinct position and 0 means the
   * same row.
   */
  private int compare(long primaryRowPtr, DbsRow row, long primaryNodeRowPtr, DbsRow nodeRow) throws DbsException {

    int cmp = compare(row, nodeRow);

    if (cmp == 0) {
      if (isUnique) return 0;
      else if (primaryRowPtr == primaryNodeRowPtr)
        return 0; //same row in primary index
      else return primaryRowPtr > primaryNodeRowPtr ? 1 : -1; //sort by primary row ptr

    } else return cmp;

  }

  //move row cursor to first active record in index

  public void findFirst(DbsRowPointer cursor) throws DbsException {

    // The leftmost node holds the smallest key; an empty tree leaves cursor at PNULL.
    cursor.load(rootPtr);

    if (cursor.rowPtr == PNULL) return;

    while (cursor.left != PNULL) {
      cursor.load(cursor.left);
    }

  }

  //move row cursor to next active record in index

  public void findNext(DbsRowPointer cursor) throws DbsException {

    // In-order successor. A PNULL cursor restarts at the first node; past the last node the climb
    // reaches the root's PNULL parent and cursor ends at PNULL.
    if (cursor.rowPtr == PNULL) {

      findFirst(cursor);

      return;

    }

    //if right - get leftmost of that branch

    if (cursor.right != PNULL) {

      cursor.load(cursor.right);

      while (cursor.left != PNULL) {
        cursor.load(cursor.left);
      }

      return;

    }

    //go up to first "from right direction"

    long lastPtr = cursor.rowPtr;

    // Climbs while coming up from a right child; the first ancestor reached from its left subtree
    // is the next node.
    cursor.load(cursor.parent);

    while (cursor.rowPtr != PNULL && lastPtr == cursor.right) {

      lastPtr = cursor.rowPtr;

      cursor.load(cursor.parent);

    }

  }

  /**
   * Searches by key only, so among duplicates it returns whichever equal node the descent meets
   * first, not necessarily the leftmost; returns null when no key matches.
   */
  public DbsRowPointer findRow(DbsRow searchRow) throws DbsException {

    DbsRowPointer cursor = new DbsRowPointer(this);

    DbsRow tmpRow = new DbsRow(searchRow.colNames, searchRow.colValues);

    cursor.load(rootPtr);

    while (cursor.rowPtr != PNULL) {

      loadIndexRow(cursor, tmpRow);

      int cmp = compare(searchRow, tmpRow);

      if (cmp == 0) return cursor;
      else if (cmp < 0) cursor.load(cursor.left);
      else cursor.load(cursor.right);

    }

    return null;

  }

  /**
   * Like findRow but also compares searchCursor's primary pointer, so in a non-unique index it
   * finds the node of that exact row.
   */
  public DbsRowPointer findRow(DbsRow searchRow, DbsRowPointer searchCursor) throws DbsException {

    DbsRowPointer cursor = new DbsRowPointer(this);

    DbsRow tmpRow = new DbsRow(searchRow.colNames, searchRow.colValues);

    cursor.load(rootPtr);

    while (cursor.rowPtr != PNULL) {

      loadIndexRow(cursor, tmpRow);

      int cmp = compare(searchCursor.primaryRowPtr, searchRow, cursor.primaryRowPtr, tmpRow);

      if (cmp == 0) return cursor;
      else if (cmp < 0) cursor.load(cursor.left);
      else cursor.load(cursor.right);

    }

    return null;

  }

  //updates row
  //for primary index returns the new rowPtr, for other indexes returns PNULL

  public long update(DbsRowPointer cursor, DbsRow oldRow, DbsRow newRow,
                    long primaryRowPtr) throws DbsException {

    // The local locks shadows the field with its size. A primary index always deletes and
    // reinserts the node; when locks exist, the allocation mode follows the key order of new
    // against old.
    int cmp = 0, locks = this.locks.size();
    if (isPrimary) {

      if (locks > 0) cmp = compare(newRow, oldRow);

      deleteNode(cursor);

      // No locks or a smaller new key use INSERT_REUSE, an equal key passes cursor.rowPtr, read
      // after deleteNode, as the item to reuse, and a larger key uses INSERT_BEYOND.
      if (locks == 0 || cmp < 0) {
        return insert(newRow, PNULL, INSERT_REUSE);
      } else if (cmp == 0) {
        return insert(newRow, PNULL, cursor.rowPtr);
      } else {
        return insert(newRow, PNULL, INSERT_BEYOND);
      }
    } else { //secondary index

      // Secondary nodes are compared with primary pointers, so a changed primary location counts
      // as a change.
      cmp = compare(primaryRowPtr, newRow, cursor.primaryRowPtr, oldRow);

      // The same key and primary pointer leave the node unchanged; a unique index compares
      // equal keys without the pointer, so the pointer is tested as well.
      if (cmp == 0 && primaryRowPtr == cursor.primaryRowPtr) return PNULL; //rows are identical

      deleteNode(cursor);

      // The secondary reinsert's item pointer is not returned; the method returns PNULL for
      // secondary indexes.
      if (locks == 0 || cmp < 0) {
        insert(newRow, primaryRowPtr, INSERT_REUSE);
      } else {
        insert(newRow, primaryRowPtr, INSERT_BEYOND);
      }

    }

    return PNULL;

  }

  //find match for given comparison set and index

  //cursor loaded on returned record

  public void findFirst(DbsRowPointer cursor, DbsRow scannedRow, ExpIndexComparison.Set comparison)
      throws DbsException {

    // Finds the leftmost node the comparison set accepts: a negative result moves right toward
    // larger keys, anything else moves left, and each 0 is remembered so the walk keeps looking
    // left for an earlier match. The cursor ends on the last recorded match, or at PNULL.
    long matchingNode = PNULL;

    //finds FIRST item from comparison set

    cursor.load(PNULL);

    // The cursor was loaded with PNULL first, so a null parameter or an empty tree returns with no
    // match.
    if (comparison.isParamNull()) return; //null compared to index

    // The descent uses the cursor's own index, loading each visited node's key columns into
    // scannedRow.
    cursor.load(cursor.index.rootPtr);

    if (cursor.rowPtr == PNULL) return;

    while (true) {

      //get index row and compare to set

      cursor.index.loadIndexRow(cursor, scannedRow);

      int cmp = comparison.compare(cursor.index, true);

      if (cmp == 0) matchingNode = cursor.rowPtr; //hit found, continue searching for previous

      if (cmp < 0) {
        if (cursor.right != PNULL) cursor.load(cursor.right);
        else break;
      } else {
        if (cursor.left != PNULL) cursor.load(cursor.left);
        else break;
      }

    }

    // Example: root 20 with children 10 and 30, and a set giving negative for 10 and 0 for 20 and
    // 30: 20 matches and goes left, 10 goes right to PNULL, so the cursor returns to 20.
    if (cursor.rowPtr != matchingNode) cursor.load(matchingNode);

  }

  /**
   * Relocates a position from row's key and cursor's primary pointer. With isGreaterOrEqual false
   * an exact match loads that node and returns true; otherwise, or when none exists, cursor lands
   * on the smallest node ordered after row, or PNULL, and false is returned.
   */
  public boolean reFind(DbsRowPointer cursor, DbsRow row, boolean isGreaterOrEqual)
      throws DbsException {

    //find the row again, or the smallest node bigger than it

    DbsRow tmpRow = new DbsRow(row.colNames, row.colValues);

    DbsRowPointer tmpPointer = new DbsRowPointer(this);

    long keyLast = PNULL;

    tmpPointer.load(rootPtr);

    while (tmpPointer.rowPtr != PNULL) {

      loadIndexRow(tmpPointer, tmpRow);

      //compare on primary also

      int cmp = compare(cursor.primaryRowPtr, row, tmpPointer.primaryRowPtr, tmpRow);

      // With isGreaterOrEqual true an exact match is passed over: cmp 0 goes right, so the result
      // is the following node.
      if (cmp == 0 && (isGreaterOrEqual == false)) {
        cursor.load(tmpPointer.rowPtr);
        return true;
      }

      if (cmp < 0) {
        // Each left turn records a node ordered after row; the last one recorded is the smallest
        // such node. Example: keys 10, 20, 30 and row 15: 20 is recorded, 10 sends the walk right
        // to PNULL, so the cursor lands on 20.
        keyLast = tmpPointer.rowPtr; //store smallest bigger node
        tmpPointer.load(tmpPointer.left);
        continue;
      }

      tmpPointer.load(tmpPointer.right);

    }

    //use keyLast for remaining node (smallest bigger node)

    cursor.load(keyLast);

    return false;

  }

}
