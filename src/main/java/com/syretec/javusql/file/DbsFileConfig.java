/*
 * Holds the file's layout settings and converts them to and from the text header at the start of
 * the config block: a SimpleSQL line, one "key: value" line per setting, then a blank line. save
 * writes this header when a file is created and takes the MAT head from the MAT block. load parses
 * it on open, also setting the owning file's segment count, and rejects files whose settings this
 * code does not handle. Settings missing from the header keep their defaults.
 */
package com.syretec.javusql.file;

import com.syretec.javusql.DbsException;
import com.syretec.javusql.EX;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class DbsFileConfig
{
  // Configurable values.
  int     segmentSize       =  1024*4;
  int     segmentInfoSize   =  16;
  /**
   * Derived value, 4096 - 16 = 4080 by default; load recomputes it after reading the header.
   */
  int     segmentDataSize   =  segmentSize - segmentInfoSize;
  /**
   * Only a default; save replaces it with the MAT block's actual head segment.
   */
  int     matSegment        =  1; // head segment of MAT
  public int     heapGrid       =  16;
  public int     rowPtrSize     =  8;
  public int     colPtrSize     =  4;
  int     batThreshold      =  4;
  /**
   * load accepts only Integer.MAX_VALUE here.
   */
  int     indexWidth        =  Integer.MAX_VALUE;
  /**
   * load accepts only ISO-8859-1 or UTF-8 here, together with no lang value and big-endian order.
   */
  public String  charset           =  "UTF-8";
  String  lang              =  "";
  boolean bigEndian         =  true;


  /**
  Writes the configuration header into configBlock,
  recording the head segment of matBlock.
  */
  public void save(DbsBlock configBlock, DbsBlock matBlock)
    throws DbsException
  {
    BlockOutputStream out = new BlockOutputStream(configBlock);
    DataOutputStream writer = new DataOutputStream(out);
    try
    {
      writer.writeBytes("SimpleSQL\r\n");
      // Updated before it is written so the header points at the real MAT head.
      matSegment = matBlock.headSegment;
      // writeBytes stores one byte per char, matching the ISO8859_1 decoding used by load.
      writer.writeBytes("format: 101\r\n");
      writer.writeBytes("segment.size: "+Integer.toString(segmentSize)+"\r\n");
      writer.writeBytes("segment.info.size: "+
	Integer.toString(segmentInfoSize)+"\r\n");
      writer.writeBytes("mat.segment: "+Integer.toString(matSegment)+"\r\n");
      writer.writeBytes("row.ptr.size: "+Integer.toString(rowPtrSize)+"\r\n");
      writer.writeBytes("col.ptr.size: "+Integer.toString(colPtrSize)+"\r\n");
      writer.writeBytes("heap.grid: "+Integer.toString(heapGrid)+"\r\n");
      writer.writeBytes("bat.threshold: "+
	Integer.toString(batThreshold)+"\r\n");
      writer.writeBytes("index.width: "+Integer.toString(indexWidth)+"\r\n");
      writer.writeBytes("charset: "+charset+"\r\n");
      writer.writeBytes("lang: "+lang+"\r\n");
      writer.writeBytes
        (bigEndian ? "byte.order: big endian\r\n"
         : "byte.order: little endian\r\n");
      // The blank line ends the header; load's loop stops at it.
      writer.writeBytes("\r\n");
      writer.close();
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1020, "IO error: "+e.getMessage());
    }
  }


  public void load(DbsBlock configBlock, DbsFile fileID)
    throws DbsException
  {
    BlockInputStream inputStream = new BlockInputStream(configBlock);
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader
        (new InputStreamReader(inputStream, "ISO8859_1"));
    }
    catch (UnsupportedEncodingException e)
    {
      throw new DbsException(EX.FILE, 1019, e.toString());
    }
    try
    {
      String s;
      // The first 9 chars must match SimpleSQL, ignoring case.
      char[] buf = new char[9];
      reader.read(buf);
      s = new String(buf);
      if (!s.equalsIgnoreCase("SimpleSQL"))
	throw new DbsException(EX.FILE, 1010,
	  "Wrong "+fileID.fileName+" file format.");
      s = reader.readLine(); // skip the rest of first line
      while ((s = reader.readLine()) != null && s.length()>0)
      {
	int i;
	if ( (i=s.indexOf(':')) == -1 ) continue; // non config info
	String tag = s.substring(0,i).trim().toLowerCase();
	String sval = s.substring(i+1).trim();
	if (tag.equals("format"))
	{
          // Only versions 100 and 101 pass; tags that are not recognised are ignored.
          if (!(sval.equals("100") || sval.equals("101")))
            throw new DbsException(EX.FILE, 1011,
              "Wrong "+fileID.fileName+" file format version: "+sval+".");
	}
	else if (tag.equals("segment.size"))
        {
	  segmentSize       = parseInt(sval, segmentSize);
	  // The segment count follows from the file length: a 40960-byte file with 4096-byte segments
	  // has 10.
	  fileID.fileSegmentCount =
	    (int)(fileID.file.length()/segmentSize);
        }
	else if (tag.equals("segment.info.size"))
	  segmentInfoSize   = parseInt(sval, segmentInfoSize);
	else if (tag.equals("mat.segment"))
	  matSegment        = parseInt(sval, matSegment);
	else if (tag.equals("row.ptr.size"))
	  rowPtrSize        = parseInt(sval, rowPtrSize);
	else if (tag.equals("col.ptr.size"))
	  colPtrSize        = parseInt(sval, colPtrSize);
	else if (tag.equals("heap.grid"))
	  heapGrid          = parseInt(sval, heapGrid);
	else if (tag.equals("bat.threshold"))
	  batThreshold      = parseInt(sval, batThreshold);
	else if (tag.equals("index.width"))
	  indexWidth        = parseInt(sval, indexWidth);
	else if (tag.equals("charset"))
	  charset           = sval;
	else if (tag.equals("lang"))
	  lang              = sval;
	else if (tag.equals("byte.order"))
	  bigEndian         = !sval.equalsIgnoreCase("little endian");
      }
      // Recomputed after the loop so it reflects both sizes, whatever their order in the header.
      segmentDataSize = segmentSize - segmentInfoSize;
    }
    catch (IOException e)
    {
      throw new DbsException(EX.FILE, 1021, "IO error: "+e.getMessage());
    }
    // Any setting this code cannot handle fails the open with 1015.
    if (indexWidth == Integer.MAX_VALUE &&
	(charset.equalsIgnoreCase("ISO-8859-1") ||
	  charset.equalsIgnoreCase("UTF-8")
	) &&
	lang.equals("") &&
	bigEndian
    )
      ;
    else
      throw new DbsException(EX.FILE, 1015,
	"File uses not supported feature. Upgrade JavuSQL.");
  }

  /**
   * A malformed number keeps the current value instead of failing; for example, "heap.grid: x"
   * leaves 16.
   */
  int parseInt(String s, int defaultVal)
  {
    try
    {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {}
    return defaultVal;
  }

} // class DbsFileConfig
