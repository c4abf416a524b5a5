package com.syretec.javusql.file;

import com.syretec.javusql.DArrayFuns;
import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;
import com.syretec.javusql.dbms.Dbs;

import java.util.Vector;

/**
 * block handling is very simple: if segments are asked that would leave
 * blank segments inside the block, they're allocated (brute force approach)
 * 
 * Each segment has a field that contains the block no that owns it.
 * 
 */
public class DbsBlock {
	public static int TYPE_INITIAL = -3; // first block of file, shouldn't be extended
	public static int TYPE_BAT = -2;
	public static int TYPE_EMPTY = -1;
	public static int TYPE_HR_CONFIG = 1;// hr config file
	public static int TYPE_MAT = 2; // mat
	public static int TYPE_GC = 3; // MAT garbage collection
	public static int TYPE_HR_SCHEMA = 4; // hr schema
	public static int TYPE_PRIMARY_INDEX = 5;
	public static int TYPE_INDEX = 6;
	
	public static int FLAG_OPTIONAL_BAT = 1; // means optionally use BAT if segno> threshold 

	public DbsFileConfig fileConfig;

	public DbsFile file() {
		return file;
	}

	DbsFile file; // reference to file
	int blockNo; // progressive number of block inside file
	int type; // type of block (see constants)
	public int flags;
	/**
	 * BAT blocks mark their segments with flag 16 in appendSegment.
	 */
	boolean isBat; // a segment of a BAT block
	int headSegment;
	int tailSegment;
	int segmentCount; // how many segments in this block
	/**
	 * When present, the BAT holds each segment's file index as a 4 byte integer at segBlockIndex *
	 * 4, giving direct lookup instead of walking the chain.
	 */
	DbsBlock bat; // where the BAT are, if !=null
	/**
	 * Cache indexed by segBlockIndex; null entries are segments not loaded yet.
	 */
	Vector segments; // contain segments inside
	int segmentDataSize;

	public DbsBlock(DbsFile file, int blockNo, boolean isBat, int type,
			int flags) {
		this.file = file;
		fileConfig = file.config;
		this.segmentDataSize=file.config.segmentDataSize;
		this.blockNo = blockNo;
		this.isBat = isBat;
		this.type = type;
		this.flags = flags;
		headSegment = -1;
		tailSegment = -1;
		segmentCount = 0;
		segments = new Vector();
		bat = null;
	}

	/**
	 * Removes last segment from block. Performs the necessary updates of
	 * DbsFile. Returned segment doesn't have this block associated (segBlockIndex is completely invalid). Do not throw away call unless you appended it to another block
	 * soon.
	 */
	DbsSegment detachTailSegment() throws DbsException {
		// Returns null on an empty block. The MAT entry is updated before the segment is handed
		// back.
		DbsSegment tail;
		if (headSegment == -1)
			return null;
		tail = getSegment(segmentCount - 1, false);

		if (segmentCount == 1) {
			tailSegment = -1;
			headSegment = -1;
		} else {
			DbsSegment prev = getSegment(segmentCount - 2, false);
			prev.setNext(-1);
			tailSegment = prev.segFileIndex;
		}
		segmentCount--;
		// Shrinks the cache so it matches segmentCount and the old tail cannot be returned again.
		segments.setSize(segmentCount);
		file().updateMATItem(this);
		tail.block = null;
		return tail;
	}

	public DbsSegment extendBlock(int segBlockIndex) throws DbsException {
		DbsSegment newSegment;
		// creates them one by one up to the requested one
		while (segBlockIndex > segmentCount) {
			extendBlock(segmentCount);
		}
		newSegment = file().allocSegment(this, segBlockIndex);

		appendSegment(newSegment);

		// The BAT is built once, when an optional BAT block first grows past batThreshold.
		if (bat == null && (flags & FLAG_OPTIONAL_BAT) != 0 && segmentCount > fileConfig.batThreshold) {
				createBat();
		}
		return newSegment;
	}

	/**
	 * Creates a BAT for the block. Block must be optionbat+ and have more
	 * segments than batThreshold
	 *  
	 */
	private void createBat() throws DbsException {
		int i;
		DbsSegment seg;
		// The BAT shares this block's number and has flags 0, so it never builds a BAT of its own.
		bat = new DbsBlock(file(), blockNo, true, TYPE_BAT, 0);
		for (i = 0; i < segmentCount; i++) {
			seg = getSegment(i, false);
			bat.setInteger(i * 4, seg.segFileIndex);
		}
		file().updateMATItem(this);
	}

	/**
	 * Appends passed segment to the end of the block. Updates all
	 * lists in segment if necessary. Sets blockno of segment too.
	 *  
	 */

	public void appendSegment(DbsSegment segment) throws DbsException {
		// Links the segment onto the tail of the doubly linked chain and clears its data, so old
		// content is lost.
		segment.block = this;
		segment.segBlockIndex = segmentCount;
		segment.clear();
		segment.setBlockNo(blockNo);
		segment.setNext(-1);
		segment.setPrev(tailSegment);
		segment.setFlags(isBat ? 16 : 0);
		tailSegment = segment.segFileIndex;
		if (segmentCount == 0) // if it's first segment we touch...
			headSegment = segment.segFileIndex;
		else
			getSegment(segmentCount-1,false).setNext(segment.segFileIndex);
		segmentCount++;
		segments.addElement(segment);
		if (bat != null) {
			bat.setInteger(segment.segBlockIndex * 4, segment.segFileIndex);
		}
		file().updateMATItem(this);
	}

	/**
	 * 
	 * Asks for a segment. Returns segment. Always return a valid
	 * segment unless there is some mess around. Asking for a bigger segment
	 * causes all the hole created between current and greater to be filled in
	 * 
	 * @throws DbsException
	 *  
	 */
	// gets the segment; when it is not cached, checks whether the block has a
	// BAT, and if so reads the BAT. When it still does not exist and extend is set,
	// gives the requested segment plus all the holes up to the requested segment
	// included, allocating them if needed. When extend is not set, it is an error
	public DbsSegment getSegment(int segBlockIndex, boolean extend)
			throws DbsException {
		DbsSegment segment;
		int segFileIndex, blockIndex;
		if (segBlockIndex < segments.size()) {
			segment = (DbsSegment) segments.elementAt(segBlockIndex);
			if (segment != null)
				return segment;
		}
		// The initial block is exempt from the count check, so its segments are always found by
		// walking the chain.
		if (segBlockIndex >= segmentCount && type != TYPE_INITIAL) { // beyond
																	 // the last
			// segment
			if (extend)
				return extendBlock(segBlockIndex); // is we wanted to, extend
			else
				throw new DbsException(EX.FILE_BLOCK, 1001, "Damaged database file"); // file is trashed in some way
		}
		segment = null;
		if (bat != null) { // is block already equipped with bat?
			segFileIndex = bat.getInteger(segBlockIndex * 4);
			segment = file().loadSegment(this, segBlockIndex, segFileIndex);
			// Assumes the cache already has room for segBlockIndex; setElementAt throws otherwise.
			segments.setElementAt(segment, segBlockIndex);
			return segment;
		}
		else {
			// starting segment of sequence
			if (type == TYPE_INITIAL) {
				// we compute up to given index, but segment-1 may be asked
				// again later on 
				blockIndex = segments.size() - 1;
				segments.setSize(segBlockIndex + 1);
			} else {
				blockIndex = segBlockIndex - 1;
				// Walks back to the nearest loaded segment so the chain is followed from there
				// rather than from the head.
				while (blockIndex >= 0 && segments.elementAt(blockIndex) == null)
					blockIndex--;
			}
			// Loads and caches every segment between the known one and the requested one,
			// following next pointers.
			while (blockIndex < segBlockIndex) {
				if (blockIndex == -1)
					segFileIndex = headSegment;
				else
					segFileIndex = ((DbsSegment) segments.elementAt(blockIndex))
							.getNext();
				blockIndex++;
				segment = file().loadSegment(this, blockIndex, segFileIndex);
				segments.setElementAt(segment, blockIndex);
			}
			return segment;
		}

	}

	/**
	 * Writes out the modified segments
	 *  
	 */

	public void flush() throws DbsException {
		DbsSegment seg;
		int i, segno = segments.size();
		// Only modified, loaded segments are written; unloaded ones need no write.
		for (i = 0; i < segno; i++) {
			seg = (DbsSegment) segments.elementAt(i);
			if (seg != null) {
				if (seg.isModified()) {
					seg.flush();
				}
			}
		}
	}

	public void close() {
		Dbs dbms;
		DbsSegment seg;
		dbms = Dbs.dbms;
		// Hands segments back to the shared cache; the block should not be used after this.
		for (int i = 0; i < segments.size(); i++) {
			seg = (DbsSegment) segments.elementAt(i);
			if (seg != null)
				dbms.cacheReleaseSegment(seg);
		}
	}

	public void freeBlock() throws DbsException {
		file().freeBlock(this);
	}

	/**
	 * Computes # of segment for filePos and returns that segment. See
	 * getSegment( int segmentIndex, boolean extend ) for semantics
	 *  
	 */
	public DbsSegment getSegment(long filePos) throws DbsException {
		return getSegment((int) (filePos / fileConfig.segmentDataSize), false);
	}

	public byte getByte(long filePos) throws DbsException {
		int posInSegment;
		posInSegment = (int) (filePos % fileConfig.segmentDataSize);
		// Reads never extend the block, so a position past the end throws "Damaged database file".
		return getSegment((int) (filePos / fileConfig.segmentDataSize), false).data[posInSegment];
	}

	public void setByte(long filePos, byte value) throws DbsException {
		int posInSegment;
		DbsSegment dbs;
		posInSegment = (int) (filePos % fileConfig.segmentDataSize);
		// Writes extend the block, allocating any missing segments up to the target.
		dbs = getSegment((int) (filePos / fileConfig.segmentDataSize), true);
		dbs.data[posInSegment] = value;
		dbs.setModified();
	}

	/**
	 * get 4-byte integer from file at filePos
	 */
	public int getInteger(long filePos) throws DbsException {
		return getInteger(filePos,4);
	}

	/**
	 * set integer in filePos
	 */
	public void setInteger(long filePos, int val) throws DbsException {
		setInteger(filePos,val,4);
	}

	public int getInteger(long filePos, int size) throws DbsException {
		int posInSegment;
		byte[] pool;
		DbsSegment dbs;
		posInSegment = (int) (filePos % segmentDataSize);
		// Values split across a segment boundary go through a temporary buffer. Example: segment
		// size 512, position 510, size 4 covers bytes 510 to 511 and 0 to 1 of the next segment.
		if (posInSegment + size <= segmentDataSize) {
			// The integer and long getters also pass true, so reading past the end grows the
			// block, unlike getByte.
			dbs = getSegment((int) (filePos / segmentDataSize), true);
			return DArrayFuns.getInteger(dbs.data, posInSegment, size);
		} else {
			pool = new byte[size];
			getBytes(filePos, pool);
			return DArrayFuns.getInteger(pool, 0, size);
		}
	}

	public void setInteger(long filePos, int val, int size)
			throws DbsException {
		byte[] pool;
		int posInSegment;
		DbsSegment dbs;
		posInSegment = (int) (filePos % segmentDataSize);
		if (posInSegment + size <= segmentDataSize) {
			dbs = getSegment((int) (filePos / segmentDataSize), true);
			DArrayFuns.setInteger(dbs.data, posInSegment, val, size);
			dbs.setModified();
		} else {
			pool = new byte[size];
			DArrayFuns.setInteger(pool, 0, val, size);
			setBytes(filePos, pool);
		}
	}

	public long getLong(long filePos, int size) throws DbsException {
		int posInSegment;
		byte[] pool;
		DbsSegment dbs;
		posInSegment = (int) (filePos % segmentDataSize);
		if (posInSegment + size <= segmentDataSize) {
			dbs = getSegment((int) (filePos / segmentDataSize), true);
			return DArrayFuns.getLong(dbs.data, posInSegment, size);
		} else {
			pool = new byte[size];
			getBytes(filePos, pool);
			return DArrayFuns.getLong(pool, 0, size);
		}
	}

	public void setLong(long filePos, long val, int size) throws DbsException {
		byte[] pool;
		int posInSegment;
		DbsSegment dbs;
		posInSegment = (int) (filePos % segmentDataSize);
		if (posInSegment + size <= segmentDataSize) {
			dbs = getSegment((int) (filePos / segmentDataSize), true);
			DArrayFuns.setLong(dbs.data, posInSegment, val, size);
			dbs.setModified();
		} else {
			pool = new byte[size];
			DArrayFuns.setLong(pool, 0, val, size);
			setBytes(filePos, pool);
		}
	}

	public long getLong(long filePos) throws DbsException {
		return getLong(filePos, 8);
	}

	/**
	 * set long in filePos
	 */
	public void setLong(long filePos, long val) throws DbsException {
		setLong(filePos, val, 8);
	}

	public void setRowPtr(long filePos, long val) throws DbsException {
		setLong(filePos, val, fileConfig.rowPtrSize);
	}

	public long getRowPtr(long filePos) throws DbsException {
		return getLong(filePos, fileConfig.rowPtrSize);
	}

	public void setColPtr(long filePos, int val) throws DbsException {
		setInteger(filePos, val, fileConfig.colPtrSize);
	}

	public int getColPtr(long filePos) throws DbsException {
		return getInteger(filePos, fileConfig.colPtrSize);
	}

	/**
	 * set bytes from array "from_data" in filePos
	 */
	public void setBytes(long filePos, byte[] from_data)
			throws DbsException {
		int from_dati_pos = 0;
		int remaining_to_write = from_data.length;
		int posInSegment = (int) (filePos % segmentDataSize);
		int num_segment = (int) (filePos / segmentDataSize);

		while (remaining_to_write > 0) {
			// Each pass writes up to the end of the current segment; later passes start at offset
			// 0 of the next one.
			int rqd = segmentDataSize - posInSegment;
			if (rqd > remaining_to_write)
				rqd = remaining_to_write;
			DbsSegment to = getSegment(num_segment, true);
			to.setBytes(posInSegment, rqd, from_dati_pos, from_data);
			from_dati_pos += rqd;
			remaining_to_write -= rqd;
			posInSegment = 0;
			num_segment++;
		}
	}

	/**
	 * get bytes from filePos in to array "toDati"
	 * exactly toDati.length Size byte read
	 */
	public void getBytes(long filePos, byte[] toDati) throws DbsException {
		int from_dati_pos = 0;
		int to_read = toDati.length;
		int posInSegment = (int) (filePos % segmentDataSize);
		int num_segment = (int) (filePos / segmentDataSize);

		// Reads never extend the block; missing segments throw.
		while (to_read > 0) {
			int rqd = segmentDataSize - posInSegment;
			if (rqd > to_read)
				rqd = to_read;
			DbsSegment from = getSegment(num_segment, false); // gets a segment
			from.getBytes(posInSegment, rqd, from_dati_pos, toDati);
			from_dati_pos += rqd;
			to_read -= rqd;
			posInSegment = 0;
			num_segment++;
		}
	}

	public byte[] getBytes(long filePos, int langByte) throws DbsException {
		byte[] toDati = new byte[langByte];
		getBytes(filePos, toDati);
		return toDati;
	}

	/**
	 * write langByte bytes at filePos in file. byte value is setted to 'value' 
	 */
	public void fillBytes(long filePos, int langByte, byte value) throws DbsException {
		int to_write = langByte;
		int posInSegment = (int) (filePos % segmentDataSize);
		int num_segment = (int) (filePos / segmentDataSize);

		while (to_write > 0) {
			int rqd = segmentDataSize - posInSegment;
			if (rqd > to_write)
				rqd = to_write;
			DbsSegment to = getSegment(num_segment, true);
			to.fillBytes(posInSegment, rqd, value);
			to_write -= rqd;
			posInSegment = 0;
			num_segment++;
		}
	}

}
