/*
 * Returns an object file ID and hash to the uploader. The sender sets both and calls pack, and the
 * receiver wraps the reply bytes and calls unpack. Only the helper for the chosen direction is
 * created.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_upload_file_finished_ret
{
    public long        iObjFileID;
    public String    szObjHash;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    public ptl_imp_ftp_upload_file_finished_ret( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_upload_file_finished_ret( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    /**
     * Receiving side: GetBuffer and GetPosition use ptl_pack, so they throw NullPointerException
     * on an instance built here.
     */
    public ptl_imp_ftp_upload_file_finished_ret( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iObjFileID        = 0;
        szObjHash    = "";
    }
    
    /**
     * The ID is written before the string, and unpack depends on that order to find where the hash
     * starts.
     */
    public void pack()
    {
        ptl_pack.PutUInt64    (iObjFileID);
        ptl_pack.PutAniString(szObjHash);
    }
    
    public void unpack()
    {
        iObjFileID        = ptl_unpack.GetUInt64();
        szObjHash    = ptl_unpack.GetAniString();
   }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
