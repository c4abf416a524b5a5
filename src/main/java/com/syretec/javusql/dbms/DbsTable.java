/*
 * Keeps one table's column metadata, its constraints and the indexes that hold its rows in a
 * DbsFile, and carries each row change through all of those indexes. create or open builds the
 * metadata and constraints from a DbsTableInfo, and addConstraint either reuses a matching index
 * or builds one and fills it from the existing rows. Inserts, deletes and updates pass through a
 * locking wrapper, then null and constraint checks, then a low-level step: inserts and updates
 * touch the primary index first and pass its row pointer to the others, while deletes walk the
 * index list in order. Adding or dropping a column builds a whole new DbsTable, copies every row
 * into it, hands over the constraints and swaps it into the database before the old indexes are
 * dropped.
 */
package com.syretec.javusql.dbms;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.DbsVariant;
import com.syretec.javusql.EX;
import com.syretec.javusql.file.DbsFile;

import java.util.Vector;

public class DbsTable
{
  /**
   * Storage that every index of this table is created in or opened from; alter methods pass the
   * same file to the replacement table.
   */
  DbsFile file;
  /**
   * Column list and table name; after applyInfo each column's constraints value is exactly
   * C_NOT_NULL or C_NONE.
   */
  public DbsTableMeta meta;
  // index primarnega constraint-a
  DbsIndex primaryIndex;
  // list of indexes
  public Vector indexes;
  // list of constraints
  public Vector constraints;
  // true when this table has a referential link
  // (for locking); while it is false,
  // only the table is locked
  boolean hasReferences;
  /**
   * Owning database, used for constraint name lookups, schema updates, table replacement and as
   * the outer lock.
   */
  DbsDatabase database;
  DbsDatabase database() { return database; }
  
  /**
   * Builds a fresh DbsColumn.Meta for each column, so the caller can change the list without
   * touching meta.columns. def and type are object references, so both objects are shared with
   * this table. Only the column list is filled: the name and constraints of the returned info are
   * left as DbsTableInfo creates them.
   */
  public DbsTableInfo getInfoCopy()
  {
    DbsTableInfo info=new DbsTableInfo();
    for (int i=0; i < meta.columns.length; i++)
    {
      DbsColumn.Meta colMeta=new DbsColumn.Meta();
      colMeta.name=meta.columns[i].name;
      colMeta.type=meta.columns[i].type;
      colMeta.def=meta.columns[i].def;
      colMeta.constraints=meta.columns[i].constraints;
      colMeta.autoincrement=meta.columns[i].autoincrement;
      info.columns.addElement(colMeta);
    }
    return info;
  }
  
  /**
   * meta stays null until create, open or an alter method fills it. hasReferences stays false
   * until addConstraint sees a foreign key or references constraint, or an alter method copies it.
   */
  public DbsTable(DbsFile f, DbsDatabase db)
  {
    file=f;
    constraints=new Vector();
    indexes=new Vector();
    database=db;
    hasReferences=false;
  }
  
  // new table;
  public void create(DbsTableInfo info, DbsDatabase db)
    throws DbsException
  {
    applyInfo(info, false, db);
  }
  
  public void open(DbsTableInfo info, DbsDatabase db)
    throws DbsException
  {
    applyInfo(info, true, db);
  }
  
  /**
   * open is true when the table already exists in the file, so constraints open their stored index
   * blocks rather than creating new ones. The column array holds the same Meta objects as
   * info.columns, so the constraint normalising below also changes the caller's info.
   */
  void applyInfo(DbsTableInfo info, boolean open, DbsDatabase db)
    throws DbsException
  {
    meta=new DbsTableMeta();
    meta.name=info.name;
    meta.columns=new DbsColumn.Meta[info.columns.size()];
    for (int i=0; i < meta.columns.length; i++)
    {
      meta.columns[i]=(DbsColumn.Meta)info.columns.elementAt(i);
    }
    // The size check runs before any constraint, so a row that is too wide is refused before any
    // index is created in the file.
    checkRowSize();
    DbsConstraint primaryConstraint=null;
    for (int i=0; i < info.constraints.size(); i++)
    {
      DbsConstraint cc=addConstraint(
        (DbsConstraint.Info)info.constraints.elementAt(i), open, false);
      if (cc.type == DbsConstraint.TYPE_PRIMARY)
      {
        primaryConstraint=cc;
      }
    }
    // Marks each primary key column so the normalising loop below can make it not null.
    if (primaryConstraint != null)
    {
      for (int i=0; i < primaryConstraint.index.indexColumnTableColNo.length; i++)
      {
        meta.columns[primaryConstraint.index
          .indexColumnTableColNo[i]].constraints|=DbsColumn.C_PRIMARY_KEY;
      }
    }
    // correct for "not null" and "null" in column constraints ...
    // if primary key, then "not null"
    for (int i=0; i < meta.columns.length; i++)
    {
      DbsColumn.Meta m=meta.columns[i];
      if ((m.constraints&DbsColumn.C_NOT_NULL) != 0)
      {
        m.constraints=DbsColumn.C_NOT_NULL;
      }
      else if ((m.constraints&DbsColumn.C_NULL) != 0)
      {
        m.constraints=DbsColumn.C_NONE;
      }
      else if ((m.constraints&DbsColumn.C_PRIMARY_KEY) != 0)
      {
        m.constraints=DbsColumn.C_NOT_NULL;
      }
      else
      {
        m.constraints=DbsColumn.C_NONE;
      }
    }
  }
  
  // checks that the row size does not exceed
  // (int.maxvalue>>4-colPtrSize)-heapGrid
  private void checkRowSize()
    throws DbsException
  {
    // Sum of the largest stored size of each column type, in bytes.
    long n=0;
    for (int i=0; i < meta.columns.length; i++)
    {
      n+=meta.columns[i].type.getMaxSize();
    }
    // extra room for the pointers in the row
      long m=file.config.colPtrSize+3*file.config.rowPtrSize;
      // m totals colPtrSize+4*rowPtrSize+1 bytes of row overhead.
      m+=1+file.config.rowPtrSize;
      // In Java, - binds tighter than >>, so the shift is by (4-colPtrSize). With colPtrSize 4 the
      // limit is 2147483647-heapGrid, and with colPtrSize 2 it is 536870911-heapGrid.
      if ( !(n+m <= ((0x7fffffff>>4-file.config.colPtrSize)
        -file.config.heapGrid)))
      {
        throw new DbsException(EX.TABLE, 1007, "Wrong row size: "+(n+m)+" bytes");
      }
  }
  
  // returns the number of copied rows
  public long alterAddColumn(DbsColumn.Meta colNewMeta)
    throws DbsException
  {
    // The table cannot change its column count in place, so a second DbsTable is built on the same
    // file. The old one stays registered until replaceTable, which lets its indexes be read while
    // rows are copied.
    DbsTable oldTable=this;
    DbsTable newTable=new DbsTable(file, database());
    newTable.meta=new DbsTableMeta();
    newTable.meta.name=oldTable.meta.name;
    // The new column always goes last, so every existing column keeps its position and the index
    // column numbers copied below stay valid.
    newTable.meta.columns=new DbsColumn.Meta[oldTable.meta.columns.length+1];
    int j=0;
    for (j=0; j < oldTable.meta.columns.length; j++)
    {
      newTable.meta.columns[j]=oldTable.meta.columns[j];
    }
    newTable.meta.columns[j]=colNewMeta;
    // Runs before any index is created, so a new column that makes the row too wide is refused
    // with nothing yet written.
    newTable.checkRowSize();
    // create indexes
    for (int i=0; i < indexes.size(); i++)
    {
      DbsIndex oldindex=(DbsIndex)indexes.elementAt(i);
      // Each index is rebuilt empty for the new layout. The primary index's stored column count
      // grows with the table's column count.
      DbsIndex newindex=new DbsIndex(oldindex, newTable);
      if (newindex.isPrimary) newindex.storedColCount++;
      newindex.create(file);
      newTable.indexes.addElement(newindex);
      if (oldindex == primaryIndex)
      {
        newTable.primaryIndex=newindex;
      }
    }
    // copy rows
    DbsRowPointer rp=new DbsRowPointer(primaryIndex);
    DbsRow oldrow=new DbsRow(oldTable.meta.columns);
    DbsRow newrow=new DbsRow(newTable.meta.columns);
    int cntColPos;
    // newrow's first slots point to the same value objects as oldrow's, not copies, so no value is
    // copied inside the row loop below.
    for (cntColPos=0; cntColPos < oldrow.colCount(); cntColPos++)
    {
      newrow.colValues[cntColPos]=oldrow.colValues[cntColPos];
    }
    // With no default, the new column keeps whatever value DbsRow created for that slot. A
    // default is converted to the column's type.
    if (colNewMeta.def != null)
    {
      newrow.colValues[cntColPos].setValue(colNewMeta.def);
    }
    // ... insert
    long actualRowCount=0;
    // insert0 is called without constraint checks or locking, since the rows already met the
    // constraints in the old table.
    for (rp.findFirst(); !rp.isNull(); rp.findNext())
    {
      rp.loadRow(oldrow);
      newTable.insert0(newrow, false);
      actualRowCount++;
    }
    // The constraints move to the new table before oldTable.drop(), so that drop runs no
    // constraint checks and removes no partner constraints in other tables. It only drops the old
    // indexes. The new table keeps the locking that its references need.
    newTable.constraints=oldTable.constraints;
    newTable.hasReferences=oldTable.hasReferences;
    oldTable.constraints=new Vector();
    database().replaceTable(oldTable, newTable);
    oldTable.drop();
    return actualRowCount;
  }
  
  // returns the number of copied rows
  public long alterDropColumn(String colName)
    throws DbsException
  {
    // findColumn returns -1 for an unknown name.
    int colIndex=meta.findColumn(colName);
    if (colIndex == -1)
    {
      throw new DbsException(EX.TABLE, 1008, "Wrong column: "+colName);
    }
    // must not be dropped when the column is in an index or a constraint
    for (int i=0; i < indexes.size(); i++)
    {
      DbsIndex oldIndex=(DbsIndex)indexes.elementAt(i);
      for (int j=0; j < oldIndex.indexColumnTableColNo.length; j++)
      {
        if (oldIndex.indexColumnTableColNo[j] == colIndex)
        {
          // or is a constraint, ...
          int k=0;
          for (k=0; k < constraints.size(); k++)
          {
            DbsConstraint cc=(DbsConstraint)constraints.elementAt(k);
            if (cc.index == oldIndex || cc.refIndex == oldIndex
              || cc.forIndex == oldIndex)
            {
              throw new DbsException(EX.TABLE, 1009,
                "Constraint violation: "+cc.name);
            }
          }
          throw new DbsException(EX.TABLE, 1010, "Index violation: "
            +Integer.toString(j+1));
        }
      }
    }
    DbsTable oldTable=this;
    DbsTable newTable=new DbsTable(file, database());
    newTable.meta=new DbsTableMeta();
    newTable.meta.name=oldTable.meta.name;
    newTable.meta.columns=new DbsColumn.Meta[oldTable.meta.columns.length-1];
    // copy meta
    for (int outpos=0; outpos < newTable.meta.columns.length; )
    {
      if (outpos < colIndex)
      {
        newTable.meta.columns[outpos]=oldTable.meta.columns[outpos];
      }
      else
      {
        newTable.meta.columns[outpos]=oldTable.meta.columns[outpos+1];
      }
      outpos++;
    }
    // create indexes
    for (int i=0; i < indexes.size(); i++)
    {
      DbsIndex oldindex=(DbsIndex)indexes.elementAt(i);
      DbsIndex newindex=new DbsIndex(oldindex, newTable);
      // Index column numbers above the dropped column shift down by one: with colIndex 1, table
      // column 2 becomes 1. The check above has already refused any index that contains colIndex
      // itself.
      for (int j=0; j < newindex.indexColumnTableColNo.length; j++)
      {
        if (newindex.indexColumnTableColNo[j] >= colIndex)
        {
          newindex.indexColumnTableColNo[j]--;
        }
      }
      // The primary index's stored column count shrinks with the table's column count.
      if (newindex.isPrimary) newindex.storedColCount--;
      newindex.create(file);
      newTable.indexes.addElement(newindex);
      if (oldindex == primaryIndex)
      {
        newTable.primaryIndex=newindex;
      }
    }
    // copy rows
    DbsRowPointer rp=new DbsRowPointer(primaryIndex);
    DbsRow oldrow=new DbsRow(oldTable.meta.columns);
    DbsRow newrow=new DbsRow(newTable.meta.columns);
    int cntColPos;
    // Each newrow slot refers to the oldrow value object of the same column, skipping the dropped
    // one, so loading oldrow is the only per-row step.
    for (cntColPos=0; cntColPos < newrow.colCount(); cntColPos++)
    {
      if (cntColPos < colIndex)
      {
        newrow.colValues[cntColPos]=oldrow.colValues[cntColPos];
      }
      else
      {
        newrow.colValues[cntColPos]=oldrow.colValues[cntColPos+1];
      }
    }
    long actualRowCount=0;
    // ... insert
    for (rp.findFirst(); !rp.isNull(); rp.findNext())
    {
      rp.loadRow(oldrow);
      newTable.insert0(newrow, false);
      actualRowCount++;
    }
    // Constraints move over before the old table is dropped, as in alterAddColumn. Their index
    // references still point at the old DbsIndex objects.
    newTable.constraints=oldTable.constraints;
    newTable.hasReferences=oldTable.hasReferences;
    oldTable.constraints=new Vector();
    database().replaceTable(oldTable, newTable);
    oldTable.drop();
    return actualRowCount;
  }
  
  /**
   * open is true when loading a stored schema; the column name check and the building of foreign
   * key references are then skipped, and an existing index block is opened by number. updateSchema
   * asks the database to save its schema after the change. The constraint is listed before its
   * index is built, so findIndex and the fill see a consistent table; a failed fill removes it
   * again.
   */
  public DbsConstraint addConstraint(DbsConstraint.Info info,
    boolean open, boolean updateSchema)
    throws DbsException
  {
    DbsConstraint c=new DbsConstraint();
    c.table=this;
    c.name=info.name;
    c.type=info.type;
    // Names are kept in upper case, so lookups match regardless of how the statement spelled them.
    if (c.name != null) c.name=c.name.toUpperCase();
    if (c.name == null)
    {
      // An unnamed constraint gets a prefix by type plus the table name, and a foreign key also
      // gets the referenced table's name. Any other type gets the DPK_ prefix.
      // getUniqueConstraintName then makes the name unique in the database.
      if (info.type == DbsConstraint.TYPE_UNIQUE)
      {
        c.name="DUK_"+meta.name;
      }
      else if (info.type == DbsConstraint.TYPE_INDEX)
      {
        c.name="DIK_"+meta.name;
      }
      else if (info.type == DbsConstraint.TYPE_FOREIGN_KEY)
      {
        c.name="DFK_"+meta.name+"_"+info.refTable;
      }
      else
      {
        c.name="DPK_"+meta.name;
      }
      c.name=c.name.toUpperCase();
      c.name=database().getUniqueConstraintName(c.name);
    }
    else
    {
      // A references constraint carries its foreign key's name, which dropConstraint relies on to
      // remove both sides, so only other types are checked for a clash.
      if (c.type != DbsConstraint.TYPE_REFERENCES
        && database().findConstraint(c.name) != null)
      {
        throw new DbsException(EX.TABLE, 1002,
          "Constraint name already exists: "+c.name);
      }
    }
    if (!open)
    {
      // some columns not exists?
      for (int i=0; i < info.colNames.size(); i++)
      {
        String colName=(String)info.colNames.elementAt(i);
        if (meta.findColumn(colName) == -1)
        {
          throw new DbsException(EX.TABLE, 1015, "Column not exists: "+colName);
        }
      }
    }
    // info is kept on the foreign key and given the final name, so the partner constraint in the
    // referenced table can use it.
    if (c.type == DbsConstraint.TYPE_FOREIGN_KEY)
    {
      c.info=info;
      info.name=c.name;
      if (!open)
      {
        c.preSetReference(database());
      }
    }
    constraints.addElement(c);
    // An existing index with the same columns, order and direction, or the same block number, is
    // shared rather than built twice.
    c.index=findIndex(info.colNames, info.colAscending, info.blockNo);
    if (c.index == null)
    {
      // create index
      c.index=new DbsIndex(this, info);
      // Marked unique before it is filled, so rows that already repeat a key are refused.
      if (c.is(DbsConstraint.UNIQUE)) c.index.isUnique=true;
      if (open)
      {
        c.index.open(file, info.blockNo);
      }
      else
      {
        c.index.create(file);
        // set index ...
        if (primaryIndex != null && primaryIndex.getItemCount() > 0)
        {
          // A new index starts empty. It only needs filling when rows already exist. The first
          // (primary) constraint on a new table never needs it. A refused fill leaves the table
          // as it was.
          try
          {
            fillNewIndex(c.index);
          }
          catch (DbsException e)
          {
            constraints.removeElement(c);
            c.index.drop();
            throw e;
          }
        }
      }
      indexes.addElement(c.index);
    }
    // The reference is set only after the index exists, so the referenced table can point at this
    // table's index.
    if (c.type == DbsConstraint.TYPE_FOREIGN_KEY && !open)
    {
      c.setReference(database(), this);
    }
    // set primary index
    if (c.type == DbsConstraint.TYPE_PRIMARY
      || c.type == DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE)
    {
      primaryIndex=c.index;
    }
    // set "is unique" in index if UNIQUE or PRIMARY
    if (c.is(DbsConstraint.UNIQUE)) c.index.isUnique=true;
    // has references?
    if (c.type == DbsConstraint.TYPE_FOREIGN_KEY
      || c.type == DbsConstraint.TYPE_REFERENCES)
    {
      hasReferences=true;
    }
    // Runs only after every step has worked, so a refused constraint leaves the saved schema
    // unchanged.
    if (updateSchema) database().updateSchema();
    return c;
  }
  
  // in the new index, which is already prepared,
  // sets the pointers to the right rows
  private void fillNewIndex(DbsIndex index)
    throws DbsException
  {
    // iterate in order of primaryIndex
    DbsRowPointer rp=new DbsRowPointer(primaryIndex);
    DbsRow row=new DbsRow(meta.columns);
    for (rp.findFirst(); !rp.isNull(); rp.findNext())
    {
      rp.loadRow(row);
      if (index.isUnique && index.findRow(row) != null)
      {
        throw new DbsException(EX.CONSTRAINT, 1001, "Duplicate key violates unique constraint.");
      }
      index.insert(row, rp.primaryRowPtr, -1L);
    }
  }
  
  /**
   * The name match ignores case. A foreign key first removes the references constraint of the same
   * name from the referenced table, passing false there, so the schema is updated at most once.
   */
  public void dropConstraint(String constraintName, boolean updateSchema)
    throws DbsException
  {
    int i=0;
    DbsConstraint c=null;
    for (i=0; i < constraints.size(); i++)
    {
      c=(DbsConstraint)constraints.elementAt(i);
      if (c.name.equalsIgnoreCase(constraintName))
      {
        break;
      }
    }
    // The loop ran to the end, so no constraint had that name.
    if (i == constraints.size())
    {
      throw new DbsException(EX.CONSTRAINT, 1006, "Wrong constraint name: "
        +constraintName);
    }
    // Primary keys are refused because insert0 and the alter methods depend on primaryIndex.
    if (c.type == DbsConstraint.TYPE_PRIMARY
      || c.type == DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE)
    {
      throw new DbsException(EX.TABLE, 1011,
        "Can not drop primary key. Use DROP TABLE instead.");
    }
    if (c.type == DbsConstraint.TYPE_FOREIGN_KEY)
    {
      if (c.refTable() != null) 
        c.refTable().dropConstraint(c.name, false);
    }
    constraints.removeElementAt(i);
    // forIndex may be null or another table's. freeIndex ignores both and keeps any index still
    // used by another constraint.
    freeIndex(c.index);
    freeIndex(c.forIndex);
    if (updateSchema) database().updateSchema();
  }
  
  /**
   * The index is dropped only when it is one of this table's indexes and no remaining constraint
   * uses it as its index, forIndex or refIndex.
   */
  private void freeIndex(DbsIndex index)
    throws DbsException
  {
    // Only an index of this table is freed; a references constraint also names the child's index.
    if (index == null || !indexes.contains(index)) return;
    int i;
    for (i=0; i < constraints.size(); i++)
    {
      DbsConstraint c=(DbsConstraint)constraints.elementAt(i);
      if ((c.index == index) || (c.forIndex == index)
        || (c.refIndex == index))
      {
        break;
      }
    }
    if (i < constraints.size()) return;
    indexes.removeElement(index);
    index.drop();
  }
  
  /**
   * Returns the first index whose column count equals colNames.size(). When blockNo is positive
   * only the block number must also match; otherwise each column name (ignoring case) and
   * ascending flag must match in order. For example, colNames (A,B) with flags (true,false) match
   * an index on A ascending, B descending, but not one on B,A. Returns null when nothing matches.
   */
  public DbsIndex findIndex(Vector colNames,
    Vector isAscending, int blockNo)
  {
    for (int i=0; i < indexes.size(); i++)
    {
      DbsIndex index=(DbsIndex)indexes.elementAt(i);
      if (index.indexColumnTableColNo.length == colNames.size())
      {
        if (blockNo > 0)
        {
          if (index.getBlockNo() == blockNo)
          {
            return index;
          }
        }
        else
        {
          int j;
          for (j=0; j < index.indexColumnTableColNo.length; j++)
          {
            if (!((String)colNames.elementAt(j)).equalsIgnoreCase(
              meta.columns[index.indexColumnTableColNo[j]].name))
            {
              break;
            }
            // isAscending must have at least as many Boolean elements as colNames.
            boolean b=((Boolean)isAscending.elementAt(j)).booleanValue();
            if (b != index.indexColumnIsAscending[j]) break;
          }
          if (j == index.indexColumnTableColNo.length)
          {
            return index;
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Every constraint is checked before anything is removed, so one refusal leaves the whole table
   * as it was.
   */
  public void drop()
    throws DbsException
  {
    for (int i=0; i < constraints.size(); i++)
    {
      // checks whether the table can be dropped
      ((DbsConstraint)constraints.elementAt(i)).checkBeforeDropTable();
    }
    for (int i=0; i < constraints.size(); i++)
    {
      DbsConstraint c=(DbsConstraint)constraints.elementAt(i);
      // if it is foreign key table,
      // delete reference-table constraint
      // to this table from parent table
      if (c.type == DbsConstraint.TYPE_FOREIGN_KEY)
      {
        // A foreign key whose referenced table is not set has no partner to remove.
        if (c.refTable() == null) continue;
        c.refTable().dropConstraint(c.name, false);
      }
    }
    // Indexes are dropped here, but the constraint and index lists of this object keep their
    // elements.
    for (int i=0; i < indexes.size(); i++)
    {
      DbsIndex index=(DbsIndex)indexes.elementAt(i);
      index.drop();
    }
  }
  
  /**
   * With no session or isolation level 8, no lock is taken. A table with references locks the
   * database before itself; every wrapper here takes the two locks in that same order.
   */
  public void insert(DbsRow row, DbsSession session)
    throws DbsException
  {
    if (session == null || session.isolationLevel == 8)
    {
      insertT(row, session);
    }
    else if (hasReferences)
    {
      synchronized (database())
      {
        synchronized(this)
        {
          insertT(row, session);
        }
      }
    }
    else
    {
      synchronized(this)
      {
        insertT(row, session);
      }
    }
  }
  
  // checks not null and the constraints, then inserts the row
  public void insertT(DbsRow row, DbsSession session)
    throws DbsException
  {
    checkNotNull(row);
    if (session != null)
    {
      for (int i=0; i < constraints.size(); i++)
      {
        ((DbsConstraint)constraints.elementAt(i)).checkInsert(row, session);
      }
    }
    insert0(row, false);
  }
  
  // check not null constraints, for insert and update
  private void checkNotNull(DbsRow row)
    throws DbsException
  {
    // Only columns normalised to exactly C_NOT_NULL are checked; row.colValues must have one entry
    // per column.
    for (int i=0; i < meta.columns.length; i++)
    {
      if (meta.columns[i].constraints == DbsColumn.C_NOT_NULL 
        && row.colValues[i].isNull())
      {
        throw new DbsException(EX.TABLE, 1001, 
          "Null value in column "+meta.columns[i].name+" violates not null constraint.");
      }
    }
  }
  
  // inserts the row into all indexes; when "lock" is true and
  // the index is locked, it is inserted with the mark -2
  public void insert0(DbsRow row, boolean lock)
    throws DbsException
  {
    long rowPtr=-1;
    long insertLockRowPtr=-1;
    if (lock)
    {
      if (primaryIndex.locks.size() > 0)
      {
        insertLockRowPtr=-2L;
      }
    }
    try
    {
      rowPtr=primaryIndex.insert(row, -1L, insertLockRowPtr);
      for (int i=0; i < indexes.size(); i++)
      {
        DbsIndex index=(DbsIndex)indexes.elementAt(i);
        // The mark is worked out again for each index, so one locked index does not mark the
        // others.
        if (lock)
        {
          if (index.locks.size() > 0)
          {
            insertLockRowPtr=-2L;
          }
          else
          {
            insertLockRowPtr=-1;
          }
        }
        if (index == primaryIndex) continue;
        index.insert(row, rowPtr, insertLockRowPtr);
      }
    }
    catch (DbsException ex)
    {
      throw ex;
    }
  }
  
  // deletes the row that rp points to, and moves rp to the next one
  public boolean deleteAndNext(DbsRowPointer rp, DbsRow oldrow, DbsSession session)
    throws DbsException
  {
    boolean isNextOK;
    if (session == null || session.isolationLevel == 8)
    {
      isNextOK=deleteT(rp, oldrow, session);
    }
    else if (hasReferences)
    {
      synchronized (database())
      {
        synchronized(this)
        {
          isNextOK=deleteT(rp, oldrow, session);
        }
      }
    }
    else
    {
      synchronized(this)
      {
        isNextOK=deleteT(rp, oldrow, session);
      }
    }
    return isNextOK;
  }

  /**
   * oldrow must already hold the row at rp; reFind and the other indexes use it to find the same
   * row.
   */
  private boolean deleteT(DbsRowPointer rp, DbsRow oldrow, DbsSession session)
    throws DbsException
  {
    if (session != null)
    {
      // A still valid pointer only drops its lock. Otherwise the index changed since it was
      // positioned, and reFind must find the row again before anything is deleted.
      if (rp.isValid())
      {
        // unlock this row, and continue next
        rp.clrLock();
      }
      else
      {
        if (!rp.reFind(oldrow))
        {
          // lock actual(=current) index row
          rp.loadIndexRow(oldrow);
          rp.setLock();
          return false;
        }
        // else ok, continue
      }
    }
    // rp2 steps ahead before the delete, so the next position is still reachable once the node
    // under rp is gone.
    DbsRowPointer rp2=rp.duplicate();
    rp2.findNext();
    if (session != null)
    {
      for (int i=0; i < constraints.size(); i++)
      {
        DbsConstraint c=(DbsConstraint)constraints.elementAt(i);
        c.checkDelete(oldrow, session);
      }
    }
    delete0(rp, oldrow);
    rp.load(rp2.rowPtr);
    // lock actual after delete
    if (session != null)
    {
      rp.loadIndexRow(oldrow);
      rp.setLock();
    }
    return true;
  }
  
  /**
   * rp's own index deletes the node directly. Every other index looks up the entry for oldrow, and
   * a missing entry gives error 1005 with the index's list position. Indexes before a failing one
   * have already lost the row.
   */
  public void delete0(DbsRowPointer rp, DbsRow oldrow)
    throws DbsException
  {
    try
    {
      for (int i=0; i < indexes.size(); i++)
      {
        DbsIndex index=(DbsIndex)indexes.elementAt(i);
        if (rp.index == index)
        {
          index.deleteNode(rp);
        }
        else
        {
          DbsRowPointer rp2=index.findRow(oldrow, rp);
          if (rp2 == null)
          {
            throw new DbsException(EX.TABLE, 1005, "Damaged index "
              +meta.name+"."+Integer.toString(i));
          }
          index.deleteNode(rp2);
        }
      }
    }
    catch (DbsException ex)
    {
      throw ex;
    }
  }
  
  /**
   * Returns -1 when constraints or locks held by other transactions refuse a bulk delete, so the
   * caller can fall back to deleting row by row. Uses the same lock choice as insert.
   */
  public long tryDeleteAll(DbsSession session, DbsLocalTI ti)
    throws DbsException
  {
    long n=-1;
    if (session == null || session.isolationLevel == 8)
    {
      n=tryDeleteAllT(ti);
    }
    else if (hasReferences)
    {
      synchronized (database())
      {
        synchronized(this)
        {
          n=tryDeleteAllT(ti);
        }
      }
    }
    else
    {
      synchronized(this)
      {
        n=tryDeleteAllT(ti);
      }
    }
    return n;
  }
  
  public long tryDeleteAllT(DbsLocalTI ti)
    throws DbsException
  {
    long n=-1;
    // test constraints
    boolean OK=true;
    for (int i=0; i < constraints.size(); i++)
    {
      DbsConstraint c=(DbsConstraint)constraints.elementAt(i);
      if (!c.checkDeleteAll())
      {
        OK=false;
        break;
      }
    }
    if (OK)
    {
      // test locks
      for (int i=0; i < indexes.size(); i++)
      {
        DbsIndex index=(DbsIndex)indexes.elementAt(i);
        // The delete is refused if an index has more than one lock, or one lock held by anything
        // other than ti. For example, one lock held by ti passes, while locks from ti and another
        // transaction fail.
        if (index.locks.size() > 1
          || (index.locks.size() == 1 && index.locks.firstElement() != ti))
        {
          OK=false;
          break;
        }
      }
    }
    if (OK)
    {
      n=deleteAll();
    }
    return n;
  }
  
  public long deleteAll()
    throws DbsException
  {
    // The count is read from the primary index before any index is cleared, so it is the number of
    // rows removed.
    long n=primaryIndex.getItemCount();
    try
    {
      for (int i=0; i < indexes.size(); i++)
      {
        DbsIndex index=(DbsIndex)indexes.elementAt(i);
        index.deleteAll();
      }
    }
    catch (DbsException ex)
    {
      throw ex;
    }
    return n;
  }
  
  // updates the row that rp points to, and moves rp to the next one
  // row[is[i]]:=variant[i]
  public boolean updateAndNext(DbsRowPointer rp, DbsRow oldrow,
    int[] is, DbsVariant[] variant, DbsSession session)
    throws DbsException
  {
    boolean isNextOK;
    if (session == null || session.isolationLevel == 8)
    {
      isNextOK=updateT(rp, oldrow, is, variant, session);
    }
    else if (hasReferences)
    {
      synchronized (database())
      {
        synchronized(this)
        {
          isNextOK=updateT(rp, oldrow, is, variant, session);
        }
      }
    }
    else
    {
      synchronized(this)
      {
        isNextOK=updateT(rp, oldrow, is, variant, session);
      }
    }
    return isNextOK;
  }

  /**
   * oldrow is loaded from rp here, after rp has been found again. updated[c] marks only columns
   * whose new value differs; for example, is={1,3} with column 3 unchanged marks column 1 alone,
   * so constraints on unchanged columns can skip their checks.
   */
  private boolean updateT(DbsRowPointer rp, DbsRow oldrow,
    int[] is, DbsVariant[] variant, DbsSession session)
    throws DbsException
  {
    boolean[] updated=new boolean[oldrow.colCount()];
    if (session != null)
    {
      if (rp.isValid())
      {
        // unlock this row, and continue next
        rp.clrLock();
      }
      else
      {
        if (!rp.reFind(oldrow))
        {
          // lock actual(=current) index row
          rp.loadIndexRow(oldrow);
          rp.setLock();
          return false;
        }
        // else ok, continue
      }
    }
    // !!! must be copied first, so that the position does not move on !!!
    DbsRowPointer rp2=rp.duplicate();
    rp2.findNext();
    rp.loadRow(oldrow);
    for (int i=0; i < is.length; i++)
    {
      if (DbsVariant.compare(variant[i], oldrow.colValues[is[i]]) != 0)
      {
        updated[is[i]]=true;
      }
    }
    // Constraint checks run both before and after building the new row, and all of them pass
    // before any index changes.
    for (int i=0; i < constraints.size(); i++)
    {
      DbsConstraint c=(DbsConstraint)constraints.elementAt(i);
      c.checkUpdateBefore(oldrow, session, updated);
    }
    // newrow first takes every old value, then the assigned values on top, so unassigned columns
    // keep their contents.
    DbsRow newrow=new DbsRow(oldrow.colNames, oldrow.colValues);
    for (int i=0; i < oldrow.colCount(); i++)
    {
      ((DbsVariant)newrow.colValues[i]).setValue(oldrow.colValues[i]);
    }
    for (int i=0; i < is.length; i++)
    {
      ((DbsVariant)newrow.colValues[is[i]]).setValue(variant[i]);
    }
    checkNotNull(newrow);
    for (int i=0; i < constraints.size(); i++)
    {
      DbsConstraint c=(DbsConstraint)constraints.elementAt(i);
      c.checkUpdateAfter(newrow, session, updated);
    }
    update0(rp, oldrow, newrow);
    rp.load(rp2.rowPtr);
    // lock actual after update
    if (session != null)
    {
      rp.loadIndexRow(oldrow);
      rp.setLock();
    }
    return true;
  }
  
  /**
   * The primary index is updated first because its update gives the row pointer that every other
   * index stores. The index rp walks uses rp directly; every other index looks up oldrow, and a
   * missing entry gives error 1012 or 1013.
   */
  public void update0(DbsRowPointer rp, DbsRow oldrow, DbsRow newrow)
    throws DbsException
  {
    try
    {
      // primary first
      DbsRowPointer rp2;
      if (rp.index == primaryIndex)
      {
        rp2=rp;
      }
      else
      {
        rp2=primaryIndex.findRow(oldrow, rp);
        if (rp2 == null)
        {
          throw new DbsException(EX.TABLE, 1012, "Damaged primary index "+meta.name);
        }
      }
      long rowPtr=primaryIndex.update(rp2, oldrow, newrow, -1L);
      for (int i=0; i < indexes.size(); i++)
      {
        DbsIndex index=(DbsIndex)indexes.elementAt(i);
        if (index == primaryIndex) continue;
        if (rp.index == index)
        {
          rp2=rp;
        }
        else
        {
          rp2=index.findRow(oldrow, rp);
          if (rp2 == null)
          {
            throw new DbsException(EX.TABLE, 1013, "Damaged index "
              +meta.name+"."+Integer.toString(i));
          }
        }
        index.update(rp2, oldrow, newrow, rowPtr);
      }
    }
    catch (DbsException ex)
    {
      throw ex;
    }
  }
  
  /**
   * A unique primary key identifies a row by its own columns in index order; a non-unique one
   * needs every column. For example, a unique primary key on ID gives {"ID"}. The result runs in
   * the same order as getIndentifierColIndex, and primaryIndex must be set.
   */
  public String[] getIndentifierCols()
  {
    String[] colnames;
    if (primaryIndex.isUnique)
    {
      colnames=new String[primaryIndex.indexColumnTableColNo.length];
      for (int i=0; i < primaryIndex.indexColumnTableColNo.length; i++)
      {
        colnames[i]=meta.columns[primaryIndex.indexColumnTableColNo[i]].name;
      }
    }
    else
    {
      colnames=new String[meta.columns.length];
      for (int i=0; i < meta.columns.length; i++)
      {
        colnames[i]=meta.columns[i].name;
      }
    }
    return colnames;
  }
  
  /**
   * Table column numbers for the same columns and order as getIndentifierCols.
   */
  public int[] getIndentifierColIndex()
  {
    int[] colIndexes;
    if (primaryIndex.isUnique)
    {
      colIndexes=new int[primaryIndex.indexColumnTableColNo.length];
      for (int i=0; i < primaryIndex.indexColumnTableColNo.length; i++)        
      {
        colIndexes[i]=primaryIndex.indexColumnTableColNo[i];
      }
    }
    else
    {
      colIndexes=new int[meta.columns.length];
      for (int i=0; i < meta.columns.length; i++)
      {
        colIndexes[i]=i;
      }
    }
    return colIndexes;
  }

  /**
   * Appends a readable schema with CRLF line ends: "table NAME (", one line per column with type
   * or autoincrement, default and not null, then one line per constraint with its columns, desc
   * flags and block number, then ");".
   */
  public void getHrSchema(StringBuffer desc)
  {
    desc.append("table ");
    desc.append(meta.name);
    desc.append(" (\r\n ");
    for (int i=0; i < meta.columns.length; i++)
    {
      if (i > 0) desc.append(",\r\n ");
      desc.append(meta.columns[i].name);
      desc.append(" ");
      if (meta.columns[i].autoincrement)
        desc.append("autoincrement");
      else
        desc.append(meta.columns[i].type.getHrSchema());
      if (meta.columns[i].def != null)
      {
        desc.append(" default ");
        desc.append(meta.columns[i].def.getQueryString());
      }
      if (meta.columns[i].constraints == DbsColumn.C_NOT_NULL) desc.append(" not null");
    }
    // constraints 
    for (int ii=0; ii < constraints.size(); ii++)
    {
      DbsConstraint c=(DbsConstraint)constraints.elementAt(ii);
      // References constraints are skipped because the child table's foreign key already prints
      // that link.
      if (c.type == DbsConstraint.TYPE_REFERENCES) continue;
      desc.append(",\r\n constraint ");
      desc.append(c.name);
      desc.append(" ");
      if (c.type == DbsConstraint.TYPE_UNIQUE) desc.append("unique");
      else if (c.type == DbsConstraint.TYPE_INDEX) desc.append("index");
      else if (c.type == DbsConstraint.TYPE_PRIMARY) desc.append("primary key");
      else if (c.type == DbsConstraint.TYPE_PRIMARY_NOT_UNIQUE) desc.append("primary key not unique");
      else if (c.type == DbsConstraint.TYPE_FOREIGN_KEY) desc.append("foreign key");
      desc.append(" (");
      for (int j=0; j < c.index.indexColumnTableColNo.length; j++)
      {
        if (j > 0) desc.append(",");
        desc.append(meta.columns[c.index.indexColumnTableColNo[j]].name);
        if (!c.index.indexColumnIsAscending[j]) desc.append(" desc");
      }
      desc.append(") block ");
      desc.append(Integer.toString(c.index.getBlockNo()));
      // A foreign key also prints the referenced table, its index columns and that index's block
      // number, so refTable() and refIndex must be set.
      if (c.type == DbsConstraint.TYPE_FOREIGN_KEY)
      {
        desc.append(" references ");
        desc.append(c.refTable().meta.name);
        desc.append(" (");
        for (int j=0; j < c.refIndex.indexColumnTableColNo.length; j++)
        {
          if (j > 0) desc.append(",");
          desc.append(c.refTable().meta.columns[c.refIndex.indexColumnTableColNo[j]].name);
          if (!c.refIndex.indexColumnIsAscending[j]) desc.append(" desc");
        }
        desc.append(") block ");
        desc.append(Integer.toString(c.refIndex.getBlockNo()));
      }
    }
    // end 
    desc.append("\r\n);\r\n");
  }
  
}
