/*
 * Keeps a database in one locked file of fixed-size segments, grouped into numbered blocks whose
 * segment chains are recorded as items in the MAT block. open either creates a new file, laying
 * down the config, MAT, GC and schema blocks, or locks an existing file and rebuilds the blocks
 * vector from the config header and the MAT. Blocks and their BAT blocks move whole segments
 * through loadSegment and saveSegment. allocSegment and freeSegment hand out file positions,
 * reusing segments parked in the GC block before growing the file. flush pushes every block and
 * BAT and reports write errors that releaseSegment had to defer.
 */
package com.syretec.javusql.file;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.Dbs;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Vector;

/**
Database file management.
*/

public class DbsFile
{
  /**
   * Segment size and the MAT head come from here, so it is saved in createFile or loaded in
   * openFile before the MAT is read or written.
   */
  public DbsFileConfig   config;
  /**
   * The MAT header is four ints at offsets 0, 4, 8 and 12: header size, item size, block count and
   * a zero; see updateMATHeader.
   */
  static int             MAT_HEADER_SIZE  = 16; // MAT header size
  /**
   * Each MAT item is eight ints; block n's item starts at 16 + n*32, so block 2's item starts at
   * byte 80.
   */
  static int             MAT_ITEM_SIZE    = 32; // size of MAT item
  public String          fileName;
  /**
   * Set when open gets a null name; a temporary file skips the exists check in createFile and the
   * flush in updateSchema.
   */
  boolean                isTemporary;
  /**
   * When set, close skips the flush and deletes the file after closing it.
   */
  boolean                deleteOnClose;
  /**
   * A null file means closed; close returns at once in that case.
   */
  RandomAccessFile       file;
  /**
   * Taken with tryLock when the file is opened or created and released in close.
   */
  FileLock               lock;
  /**
     Associates for blocks with their segments.
     Block no is index in `blocks`.
     There can be gaps in `blocks`. Empty entries are marked as null.
  **/
  Vector                 blocks;
  /**
   * In openFile these start as TYPE_INITIAL blocks outside blocks; loadMAT swaps them for the
   * blocks the MAT describes.
   */
  DbsBlock               configBlock;
  DbsBlock               matBlock; // is type TYPE_INITIAL or TYPE_MAT
  /**
   * Holds freed segments that allocSegment reuses before extending the file.
   */
  DbsBlock               gcBlock;
  DbsBlock               schemaBlock;
  /**
   * Number of segments the file spans and the index a brand-new segment gets; on open
   * DbsFileConfig.load sets it from the file length.
   */
  int                    fileSegmentCount;
  /**
   * A failed write of a segment that the cache released; the next flush reports it.
   */
  DbsException           writeError;

  public void setDeleteOnClose(boolean deleteOnClose)
  {
    this.deleteOnClose = deleteOnClose;
  }

  public DbsFile()
  {
    this.config = new DbsFileConfig();
    this.blocks = new Vector();
    this.fileSegmentCount = 0;
    this.deleteOnClose = false;
    this.isTemporary = false;
  }

  /**
   * A null fileName yields a temporary file from createTempFile; create selects createFile,
   * otherwise openFile waits up to timeout ms for the lock.
   */
  public void open(String fileName, boolean create,
		   boolean deleteOnClose, int timeout)
    throws DbsException
  {
    this.fileName = fileName;
    this.isTemporary = fileName == null;
    this.deleteOnClose = deleteOnClose;
    if (isTemporary)
      this.fileName = getTmpFileName();
    if (create)
      createFile();
    else
      openFile(timeout);
  }

  private String getTmpFileName()
    throws DbsException
  {
    try
    {
      // The temp file exists on return, which is why createFile skips its existence check for
      // temporary files.
      return File.createTempFile("tmp", ".dbs").getCanonicalPath();
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1001,
	"Can't create temporary file. "+e.getMessage());
    }
  }

  public synchronized void flush()
    throws DbsException
  {
    // Each block is flushed and then its BAT; an exception from one block stops the loop before
    // later blocks.
    for (int i = 0; i < blocks.size(); i++)
    {
      DbsBlock dataBlock;
      if (null != (dataBlock = (DbsBlock)blocks.elementAt(i)))
      {
	dataBlock.flush();
	if (null != dataBlock.bat)
	  dataBlock.bat.flush();
      }
    }
    // A deferred write error is thrown only once, because the field is cleared before the throw.
    if (writeError != null)
    {
      DbsException e = writeError;
      writeError = null;
      throw e;
    }
  }

  private void closeBlocks()
  {
    // Closes blocks without flushing them; close calls flush first when the file is kept.
    for (int i = 0; i < blocks.size(); i++)
    {
      DbsBlock dataBlock;
      if (null != (dataBlock = (DbsBlock)blocks.elementAt(i)))
      {
	dataBlock.close();
	if (null != dataBlock.bat)
	  dataBlock.bat.close();
      }
    }
  }


  /**
  Closes file; flushes all modified segments to disk unless
  the file is deleted on close.
  */
  public void close()
  {
    if (file == null)
    {
      return; // file is already closed
    }

    // A file that will be deleted is not flushed. close reports no error; commit and autocommit
    // flush before it and report theirs.
    if (!deleteOnClose)
    {
      try { flush(); } // flush all blocks
      catch (DbsException e) { }
    }
    closeBlocks();

    try
    {
      // If release or close throws, the nulling below is skipped, so file stays set and a later
      // close runs again.
      if (lock != null)
	lock.release();
      file.close();
      lock = null;
      file = null;
      // A failed delete is not reported, since File.delete signals it only by returning false.
      if (deleteOnClose)
        (new File(fileName)).delete();
    }
    catch (IOException e)
    {
    }
  }



//..............................................................................
// File open/create
//..............................................................................


  void createFile()
    throws DbsException
  {
    File javaFile = new File(this.fileName);
    // An existing non-temporary file is refused rather than overwritten.
    if (javaFile.exists() && !this.isTemporary)
    {
      throw new DbsException(EX.FILE, 1002,
	"File "+fileName+" already exists.");
    }

    // Creates the directory named by this pathname, including
    // any necessary but nonexistent parent directories.
    // Note that if this operation fails it may have succeeded
    // in creating some of the necessary parent directories.
    File parentDir = javaFile.getParentFile();
    // The mkdirs result is not checked; a failure surfaces as open error 1004 below.
    if (parentDir != null && !parentDir.exists() )
      parentDir.mkdirs();

    try
    {
      file = new RandomAccessFile(fileName, "rw");
      // tryLock returns null when another process holds the lock; create does not wait, unlike
      // openFile.
      if ((lock = file.getChannel().tryLock()) == null)
      {
	throw new DbsException(EX.FILE, 1003,
	  "Can't lock file " + fileName+" ");
      }
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1004,
	"File "+fileName+" open error.");
    }

    // These three are created with initial=true because no MAT exists yet to record them, which
    // makes them blocks 0, 1 and 2; their items and the header are written only after config.save
    // has stored the MAT head.
    configBlock = createBlock0(DbsBlock.TYPE_HR_CONFIG, 0, true);
    matBlock    = createBlock0(DbsBlock.TYPE_MAT,       0, true);
    gcBlock     = createBlock0(DbsBlock.TYPE_GC,        0, true);
    config.save(configBlock, matBlock);

    updateMATHeader();
    updateMATItem(configBlock);
    updateMATItem(matBlock);
    updateMATItem(gcBlock);

    // createBlock writes the schema block's MAT item and the grown block count.
    schemaBlock = createBlock(DbsBlock.TYPE_HR_SCHEMA, 0);
    // The text starts with an empty line, so loadSchema on a new file returns an empty string.
    updateSchema("\r\n\r\n");
  }


  void openFile(int loginTimeout)
    throws DbsException
  {
    File javaFile = new File(fileName);
    if (!javaFile.exists())
    {
      throw new DbsException(EX.FILE, 1005,
	"file "+fileName+" not exists");
    }

    if (!javaFile.canWrite())
    {
      throw new DbsException(EX.FILE, 1006,
	"can't write file "+fileName+" ");
    }

    try
    {
      file = new RandomAccessFile(fileName, "rw");
      // Retries every 80 ms until the budget is spent: with 200 ms, msLeft goes 120, 40, -40 and
      // the lock is tried four times before error 1018. With 0 ms, the first failure raises 1007,
      // and an interrupted sleep also falls through to the throw.
      int msLeft = loginTimeout;
      while ((lock = file.getChannel().tryLock()) == null)
      {
        if (msLeft > 0)
        {
          try
          {
            msLeft -= 80;
            Thread.sleep(80);
            continue;
          } catch (InterruptedException e) { }
        }
        if (loginTimeout > 0)
          throw new DbsException(EX.FILE, 1018,
	    "Login timeout: Can't lock file "+fileName+" ");
        else
          throw new DbsException(EX.FILE, 1007,
	    "Can't lock file " + fileName+" ");
      }
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1008,
	"File "+fileName+" open error.");
    }

    try
    {
      // Segment 0 is read through a temporary block; load sets segmentSize, matSegment and
      // fileSegmentCount, which the MAT read below depends on.
      configBlock = createInitialBlock(0);
      config.load(configBlock, this);
      matBlock = createInitialBlock(config.matSegment);
      loadMAT();
    }
    catch (DbsException e)
    {
      // Closing the file also releases the channel's lock, so a failed open leaves the file
      // unlocked.
      try { file.close(); } catch (IOException ee) { }
      throw e;
    }
  }



//..............................................................................
// Block create/load
//..............................................................................


  public DbsBlock createInitialBlock(int headSegment)
  {
    // Builds a block numbered -1 that is not placed in blocks, starting at headSegment with
    // segmentCount -1, for reading the config and MAT before loadMAT knows the real blocks.
    DbsBlock dataBlock;
    dataBlock = new DbsBlock(this, -1, false, DbsBlock.TYPE_INITIAL, 0);
    dataBlock.headSegment = headSegment;
    dataBlock.segmentCount = -1;
    return dataBlock;
  }

  public DbsBlock createBlock(int type, int flags)
    throws DbsException
  {
    return createBlock0(type, flags, false);
  }

  DbsBlock createBlock0(int type, int flags, boolean initial)
    throws DbsException
  {
    // Takes the first null slot, so numbers freed by freeBlock are reused: with slots [config,
    // MAT, null, x] the new block gets 2. A slot is appended only when there is no gap.
    int blockNo;
    for (blockNo = 0;
      blockNo < blocks.size() && null != blocks.elementAt(blockNo);
      blockNo++
    );
    if (blockNo == blocks.size())
    {
      blocks.addElement(null);
    }
    DbsBlock dataBlock;
    dataBlock = new DbsBlock(this, blockNo, false, type, flags);
    blocks.setElementAt(dataBlock, blockNo);
    // Initial blocks skip the MAT update because the MAT may not exist yet; createFile writes
    // their items afterwards.
    if (!initial)
    {
      updateMATItem(dataBlock);
      updateMATHeader();
    }
    return dataBlock;
  }

  public DbsBlock getBlock(int blockNo)
    throws DbsException
  {
    // Out-of-range numbers and freed slots both raise 1009.
    DbsBlock dataBlock = null;
    if (blockNo >= 0 && blockNo < blocks.size())
      dataBlock = (DbsBlock)blocks.elementAt(blockNo);
    if (dataBlock == null)
      throw new DbsException(EX.FILE, 1009,
	"Database file error.");
    return dataBlock;
  }



//..............................................................................
// Block hierarchy load/save
//..............................................................................


  void updateMATItem(DbsBlock dataBlock)
    throws DbsException
  {
    // Item layout: 0 type, 4 segment count, 8 head, 12 tail, 16 flags, 20 to 28 BAT count, head
    // and tail.
    long ptr = MAT_HEADER_SIZE + dataBlock.blockNo * MAT_ITEM_SIZE;
    // A BAT block shares its owner's number, so it rewrites only the last three ints of that item.
    if (!dataBlock.isBat)
    {
      matBlock.setInteger(ptr+0, dataBlock.type);
      matBlock.setInteger(ptr+4, dataBlock.segmentCount);
      matBlock.setInteger(ptr+8, dataBlock.headSegment);
      matBlock.setInteger(ptr+12, dataBlock.tailSegment);
      matBlock.setInteger(ptr+16, dataBlock.flags);
      if (dataBlock.bat == null)
      {
	// 0, -1, -1 marks "no BAT", and loadMAT reads a count of 0 the same way.
	matBlock.setInteger(ptr+20, 0);
	matBlock.setInteger(ptr+24, -1);
	matBlock.setInteger(ptr+28, -1);
      }
      else
      {
	matBlock.setInteger(ptr+20, dataBlock.bat.segmentCount);
	matBlock.setInteger(ptr+24, dataBlock.bat.headSegment);
	matBlock.setInteger(ptr+28, dataBlock.bat.tailSegment);
      }
    }
    else
    {
      matBlock.setInteger(ptr+20, dataBlock.segmentCount);
      matBlock.setInteger(ptr+24, dataBlock.headSegment);
      matBlock.setInteger(ptr+28, dataBlock.tailSegment);
    }
  }


  void updateMATHeader()
    throws DbsException
  {
    matBlock.setInteger(0,MAT_HEADER_SIZE);
    matBlock.setInteger(4,MAT_ITEM_SIZE);
    // The count is blocks.size() with gaps included, so loadMAT visits every slot, and freed
    // blocks remain as TYPE_EMPTY items.
    matBlock.setInteger(8,blocks.size());
    matBlock.setInteger(12,0);
  }


  void loadMAT()
    throws DbsException
  {
    // Reads the count and items through the TYPE_INITIAL MAT block that openFile set up.
    int count = matBlock.getInteger(8);
    long ptr = MAT_HEADER_SIZE;
    for(int i=0; i<count; i++, ptr += MAT_ITEM_SIZE)
    {
      int type = matBlock.getInteger(ptr+0);
      DbsBlock dataBlock;
      if (type == DbsBlock.TYPE_EMPTY)
      {
        dataBlock = null;
      }
      else
      {
        int flags = matBlock.getInteger(ptr+16);
        dataBlock = new DbsBlock(this, i, false, type, flags);
        dataBlock.segmentCount = matBlock.getInteger(ptr+4);
        dataBlock.headSegment = matBlock.getInteger(ptr+8);
	dataBlock.tailSegment = matBlock.getInteger(ptr+12);
	// setSize fills segments with nulls up to segmentCount; no segment data is read here.
	dataBlock.segments.setSize(dataBlock.segmentCount);

        int batCount = matBlock.getInteger(ptr+20);
        if (batCount > 0)
        { 
	  DbsBlock batBlock = new DbsBlock
	    (this, i, true, DbsBlock.TYPE_BAT, 0);
          batBlock.segmentCount = batCount;
          batBlock.headSegment = matBlock.getInteger(ptr+24);
          batBlock.tailSegment = matBlock.getInteger(ptr+28);
	  batBlock.segments.setSize(batBlock.segmentCount);
          dataBlock.bat = batBlock;
        }
      }
      // Empty items still add a null slot so every block keeps its MAT index as its number.
      blocks.addElement(dataBlock);
      if (type == DbsBlock.TYPE_HR_CONFIG)
      {
	// The temporary config and MAT blocks from openFile are closed and replaced by the
	// MAT-described ones.
	configBlock.close();
        configBlock = dataBlock;
      }
      else if (type == DbsBlock.TYPE_MAT)
      {
	matBlock.close();
        matBlock = dataBlock;
      }
      else if (type == DbsBlock.TYPE_GC)
      {
        gcBlock = dataBlock;
      }
      else if (type == DbsBlock.TYPE_HR_SCHEMA)
      {
        schemaBlock = dataBlock;
      }
    }

    // A file without a GC or schema block is rejected as damaged.
    if (gcBlock == null)
    {
      throw new DbsException(EX.FILE, 1016,
        "Database file error.");
    }

    if (schemaBlock == null)
    {
      throw new DbsException(EX.FILE, 1017,
        "Database file error.");
    }
  }


  public void updateSchema(String s)
    throws DbsException
  {
    BlockOutputStream outStream;
    outStream = new BlockOutputStream(schemaBlock);
    DataOutputStream outWrite;
    outWrite = new DataOutputStream(outStream);
    try
    {
      // writeBytes keeps only the low byte of each char.
      outWrite.writeBytes(s);
      outWrite.close();
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1012,
	"IO error: "+e.getMessage());
    }
    // Non-temporary files are flushed at once, so the schema is on disk when this returns.
    if (!isTemporary)
    {
      flush();
    }
  }


  public String loadSchema()
    throws DbsException
  {
    BlockInputStream inStream;
    inStream = new BlockInputStream(schemaBlock);
    BufferedReader inReader;
    // Decodes with the platform default charset.
    inReader = new BufferedReader(new InputStreamReader(inStream));
    StringBuffer sb = new StringBuffer();
    try
    {
      String s;
      // Lines are joined with a space, and reading stops at the first empty line, so text after a
      // blank line is not returned.
      while ((s = inReader.readLine()) != null && s.length()>0)
      {
        sb.append(s);
	sb.append(" ");
      }
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1013,
	"IO error: "+e.getMessage());
    }
    return sb.toString();
  }


//..............................................................................
// Segment load/save from/to file
//..............................................................................


  void saveSegment(DbsSegment segment)
    throws DbsException
  {
    try
    {
      // The long cast avoids int overflow: index 600000 times 4096 is 2,457,600,000, which is past
      // int range.
      file.seek(segment.segFileIndex * (long)config.segmentSize);
      file.write(segment.data);
      // The modified flag is cleared only after a successful write, so a failed write leaves the
      // segment dirty.
      segment.clrModified();
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1022,
	"IO error: "+e);
    }
  }

  DbsSegment loadSegment(DbsBlock block, int index, int fileIndex)
    throws DbsException
  {
    DbsSegment segment = new DbsSegment(block, index, fileIndex);
    try
    {
      file.seek(fileIndex * (long)config.segmentSize);
      // A segment is always written whole, so a short read is an error too.
      file.readFully(segment.data);
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1023,
	"IO error: "+e);
    }
    return segment;
  }



//..............................................................................
// Segment create/delete
//..............................................................................


  synchronized
  DbsSegment allocSegment(DbsBlock block, int index)
    throws DbsException
  {
    // Reuses the tail segment of the GC block first; a new index at the file's end is taken only
    // when none is left.
    DbsSegment segment = gcBlock.detachTailSegment();
    if (segment != null)
    {
      return segment;
    }
    else if (fileSegmentCount == Integer.MAX_VALUE)
    {
      throw new DbsException(EX.FILE, 1014,
	"File too large.");
    }
    else
    {
      segment = new DbsSegment(block, index, fileSegmentCount++);
      return segment;
    }
  }


  synchronized
  void freeSegment(DbsSegment segment)
    throws DbsException
  {
    // Unlocked first, whether it is dropped or parked.
    segment.unlock();
    // A segment at the file's end is released from the cache and the file truncated by one
    // segment; with 10 segments of 4096 bytes, this leaves 36864 bytes. Truncation errors are
    // ignored. Any other segment goes to the GC block.
    if (segment.segFileIndex == fileSegmentCount - 1)
    {
      Dbs.dbms.cacheReleaseSegment(segment);
      fileSegmentCount--;
      try
      {
        file.setLength(fileSegmentCount * (long)config.segmentSize);
      }
      catch (IOException e) {}
    }
    else
      gcBlock.appendSegment(segment);
  }

  
  public synchronized
  void releaseSegment(DbsSegment segment)
  {
    // Modified data is written back before the segment is detached from its block. The cache
    // cannot take an error here, so the next flush reports it.
    if (segment.modified)
    {
      try { segment.flush(); }
      catch (DbsException e) { writeError = e; }
    }
    segment.unlock();
    // Detaches the segment from its block's segments vector at its block index.
    segment.block.segments.setElementAt(null, segment.segBlockIndex);
  }


  public synchronized
  void freeBlock(DbsBlock dataBlock)
    throws DbsException
  {
    // Free segments.
    while (dataBlock.segmentCount > 0)
    {
      freeSegment(dataBlock.detachTailSegment());
    }
    if (dataBlock.bat != null) {
      while (dataBlock.bat.segmentCount > 0)
      {
        freeSegment(dataBlock.bat.detachTailSegment());
      }
      dataBlock.bat = null;
    }
    // Make empty MAT item.
    dataBlock.type = DbsBlock.TYPE_EMPTY;
    updateMATItem(dataBlock);
    blocks.setElementAt(null, dataBlock.blockNo);
    flush();
  }


} // class DbsFile
