/*
 * Exposes a DbsBlock as an InputStream read byte by byte from position 0, turning DbsException
 * into IOException.
 */
package com.syretec.javusql.file;

import com.syretec.javusql.DbsException;

import java.io.IOException;
import java.io.InputStream;

public class BlockInputStream extends InputStream
{
	DbsBlock block; // the file block
	long pos=0; // not checked against the block size

	public BlockInputStream( DbsBlock b )
	{
		block = b;
	}
	
	public int read() throws IOException
	{
		try
		{
			// Masking gives 0..255, as read() requires.
			return block.getByte(pos++) & 0xFF;
		}
		catch (DbsException e)
		{
			throw new IOException(e.getMessage());
		}
	}

}
