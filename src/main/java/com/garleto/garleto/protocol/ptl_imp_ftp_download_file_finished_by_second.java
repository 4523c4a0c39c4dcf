/*
 * Carries a two-field notice, a flag ID then a file type, written by pack and read back by unpack
 * in that order. Instances built with an ID and capacity only write, and those built over a byte
 * array only read.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_download_file_finished_by_second
{
    /**
     * A long can hold the whole range 0 to 4294967295 of an unsigned 32-bit value, which a Java
     * int cannot.
     */
    public long        iFlagID;
    public short    iFileType;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    public ptl_imp_ftp_download_file_finished_by_second( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_download_file_finished_by_second( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    public ptl_imp_ftp_download_file_finished_by_second( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iFlagID        = 0;
        iFileType    = 0;
     }
    
    public void pack()
    {
        ptl_pack.PutUInt32    (iFlagID);
        ptl_pack.PutUInt08    (iFileType);
    }
    
    public void unpack()
    {
        iFlagID        = ptl_unpack.GetUInt32();
        iFileType    = ptl_unpack.GetUInt08();
   }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
