/*
 * Wraps a single message-length value for transfer. pack writes it with PutUInt08 and unpack reads
 * it with GetUInt08, and the constructor decides which of the two helpers exists.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_upload_file_block
{
    public short    iMessageLen;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    public ptl_imp_ftp_upload_file_block( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_upload_file_block( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    /**
     * Receiving constructor: call unpack before reading iMessageLen, which otherwise keeps the
     * zero set by init.
     */
    public ptl_imp_ftp_upload_file_block( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iMessageLen = 0;
    }
    
    public void pack()
    {
        ptl_pack.PutUInt08    (iMessageLen);
    }
    
    public void unpack()
    {
        iMessageLen = ptl_unpack.GetUInt08();
    }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
