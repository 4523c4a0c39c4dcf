/*
 * Reads a file from start to end through a RandomAccessFile and keeps its own byte offset next to
 * the size taken at open, so callers can tell when the whole file has been consumed. open_file
 * must succeed before any read. read_Uint16 and read_Uint32 decode little-endian values from the
 * next bytes, and finish closes the file. The tracked offset changes only through read_data and
 * set_offset.
 */
package com.garleto.garleto.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileIOReader {
    
    private RandomAccessFile    m_pFile                 = null;


    private long	            m_dwFileSize            = 0;
    private long	            m_dwFileOffset          = 0;


    public FileIOReader()
    {
    }

    public boolean open_file(String filename)
    {
        try
        {
            File file = new File(filename);
            // File.length gives 0 for a missing file, and in that case the open on the next line
            // then fails.
            m_dwFileSize = file.length();

            m_pFile = new RandomAccessFile(filename, "r");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        
        return true;    
    }
    
    public int read_data(byte[] btArray)
    {
        try {
            int iReadSize = 0;
            if (m_pFile != null)
            {
                iReadSize = m_pFile.read(btArray);
                // The offset advances by what read actually returned, which can be less than the
                // array length, and not at the end of the file (-1).
                if (iReadSize > 0)
                    m_dwFileOffset = m_dwFileOffset + iReadSize;
            }

            return iReadSize;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    public int read_Uint16()
    {
        byte[] btArray = new byte[2];
        // The count returned by the read is ignored, so on a short read or at end of file the
        // unfilled bytes stay zero and are decoded as such.
        read_data(btArray);
        
        ByteBuffer buff = ByteBuffer.wrap(btArray);

        buff.order(ByteOrder.LITTLE_ENDIAN);

        // The mask turns the signed short into the range 0 to 65535, so bytes FF FF give 65535
        // rather than -1.
        return buff.getShort() & 0xFFFF;
    }

    public int read_Uint32()
    {
        byte[] btArray = new byte[4];
        read_data(btArray);
        
        ByteBuffer buff = ByteBuffer.wrap(btArray);

        buff.order(ByteOrder.LITTLE_ENDIAN);

        // This value is not masked, so values of 2^31 or more come back negative; bytes 00 00 00
        // 80 give -2147483648.
        return buff.getInt();
    }

    public boolean is_finish()
    {
        // The offset check keeps an empty file, with both values at 0, from ever being reported as
        // finished.
        if (m_dwFileSize == m_dwFileOffset && m_dwFileOffset > 0)
        {
            return true;
        }

        return false;
    }

    public void finish()
    {
        if (m_pFile != null)
        {
            try
            {
                m_pFile.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            m_pFile = null;
        }
    }

    public long get_file_size()
    {
        return m_dwFileSize;
    }

    public long get_offset()
    {
        return m_dwFileOffset;
    }
    
    public void set_offset(long dwOffset)
    {
        try
        {
            // An offset of 0 or less is ignored, so this leaves both the file pointer and the
            // tracked offset unchanged. It needs an open file, because a null m_pFile throws an
            // exception that is not caught here.
            if (dwOffset > 0)
            {
                m_pFile.seek(dwOffset);

                m_dwFileOffset = dwOffset;
            }
        }
        catch (IOException e)
        {
            // After a failed seek the tracked offset is reset to 0, while the file pointer stays
            // where it was.
            m_dwFileOffset = 0;
            e.printStackTrace();
        }        
    }

}
