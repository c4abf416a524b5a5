/*
 * Writes bytes into a DbsBlock one by one from position 0; setByte extends the block as needed,
 * and flush or close writes out modified segments.
 */
package com.syretec.javusql.file;

import com.syretec.javusql.DbsException;

import java.io.IOException;
import java.io.OutputStream;

public class BlockOutputStream extends OutputStream
{
    DbsBlock block; // the file block
    long pos = 0;

    public BlockOutputStream( DbsBlock b )
    {
        block = b;
    }

    public void write( int b ) throws IOException
    {
        try
        {
            // Only the low 8 bits of b are stored.
            block.setByte( pos++, ( byte )b );
        }
        catch ( DbsException e )
        {
            throw new IOException( e.getMessage() );
        }
    }

    public void close() throws IOException
    {
        // Closing only flushes; the block's segments are not released here.
        flush();
    }

    public void flush() throws IOException
    {
        try
        {
            block.flush();
        }
        catch ( DbsException e )
        {
            throw new IOException( e.getMessage() );
        }
    }
    
}
