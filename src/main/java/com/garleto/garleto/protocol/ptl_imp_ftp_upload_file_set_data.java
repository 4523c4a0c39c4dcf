/*
 * Describes one block of upload data by a file address, a part size and a read size, moved through
 * pack and unpack in that order. Its first two fields match ptl_imp_ftp_download_file_data, and
 * iReadSize follows them as a third.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_upload_file_set_data
{
    public long    iFileAddr;
    /**
     * Both sizes are signed Java shorts, so 32767 is the largest value either holds as a positive
     * number.
     */
    public short iPartSize;
    public short iReadSize;
 
    public ptl_get            ptl_unpack;
    public ptl_put            ptl_pack;
    
    public ptl_imp_ftp_upload_file_set_data( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_upload_file_set_data( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    public ptl_imp_ftp_upload_file_set_data( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iFileAddr    = 0;
        iPartSize    = 0;
        iReadSize    = 0;
    }
    
    public void pack()
    {
        ptl_pack.PutUInt64    (iFileAddr);
        ptl_pack.PutUInt16    (iPartSize);
        ptl_pack.PutUInt16    (iReadSize);
    }
    
    public void unpack()
    {
        iFileAddr    = ptl_unpack.GetUInt64();
        iPartSize    = ptl_unpack.GetUInt16();
        iReadSize    = ptl_unpack.GetUInt16();
    }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
