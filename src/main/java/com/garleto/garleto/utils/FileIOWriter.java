/*
 * Writes a file in pieces through a RandomAccessFile and counts the bytes written against an
 * expected total set by the caller, so writing can resume part way through and its end can be
 * detected. The order of calls matters: set_file_size, and set_offset when resuming, come before
 * create_file so that the file is opened at the resume point. Then write_data is called until it
 * returns true, and finish closes the file.
 */
package com.garleto.garleto.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileIOWriter {
    
    private int                 MEM_CACHE_WRITE_SIZE     = 1024 * 1024;
    
    private RandomAccessFile    m_pFile                 = null;
    

	private long	            m_dwFileSize            = 0;
	private long	            m_dwFileOffset          = 0;
    private boolean             m_bIsFinish             = false;
    private String              m_szSaveFilename        = "";   

    public FileIOWriter()
    {
        
    }

    public boolean create_file(String filename)
    {
        try
        {
            m_pFile = new RandomAccessFile(filename, "rw");
            // Mode "rw" keeps the content already in the file, and seeking to the offset set
            // earlier makes new writes continue after the bytes that are already saved.
            if (m_dwFileOffset > 0)
            {
                m_pFile.seek(m_dwFileOffset);
            }
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }        
        
        return false;
    }
    

    public boolean write_data(byte[] btArray, int iSize)
    {
        try
        {
            m_pFile.write(btArray, 0, iSize);
            // The offset grows by the full requested size, since RandomAccessFile.write either
            // writes every byte or throws.
            m_dwFileOffset  = m_dwFileOffset + iSize;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        
        // True only when this write lands exactly on the expected size. For example, with a size
        // of 100 and an offset of 90, writing 20 bytes gives 110 and returns false.
        if (m_dwFileSize == m_dwFileOffset)
        {
            m_bIsFinish = true;

            return true;
        }
        
        return false;
    }

    public boolean is_finish()
    {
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
    
    public void set_file_size(long dwFileSize)
    {
        m_dwFileSize = dwFileSize;
    }

    public long get_file_size()
    {
        return m_dwFileSize;
    }

    public long get_offset()
    {
        return m_dwFileOffset;
    }
    
    public void set_offset(long offset)
    {
        m_dwFileOffset = offset;
    }
    
    public String GetSaveFilename()
    {
        return m_szSaveFilename;
    }
    
    public long get_file_lastsize()
    {
        long iRecvSize = 0;
        
        if (m_pFile != null)
        {
            // Bytes still to be written, for example a size of 100 and an offset of 40 give 60;
            // the result is 0 while no file is open.
            iRecvSize = m_dwFileSize - m_dwFileOffset;
        }

        return iRecvSize;
    }        

}
