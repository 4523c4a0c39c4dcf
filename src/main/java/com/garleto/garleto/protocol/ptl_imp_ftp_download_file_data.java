/*
 * Carries one chunk descriptor, an address into the file and a part size, through a pack and
 * unpack pair. The constructor chosen decides whether the instance writes through ptl_pack or
 * reads through ptl_unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_download_file_data
{
    public long    iFileAddr;
    /**
     * Java's short is signed and tops out at 32767, so that is the largest part size this field
     * holds as a positive value.
     */
    public short iPartSize;
 
    public ptl_get            ptl_unpack;
    public ptl_put            ptl_pack;
    
    public ptl_imp_ftp_download_file_data( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_download_file_data( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    public ptl_imp_ftp_download_file_data( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iFileAddr    = 0;
        iPartSize    = 0;
    }
    
    public void pack()
    {
        ptl_pack.PutUInt64    (iFileAddr);
        ptl_pack.PutUInt16    (iPartSize);
    }
    
    public void unpack()
    {
        iFileAddr    = ptl_unpack.GetUInt64();
        iPartSize    = ptl_unpack.GetUInt16();
    }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
