/*
 * Carries a single resume offset in reply to an upload request, written by pack and read by
 * unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_upload_file_ret
{
    /**
     * init sets 0, so a reply packed without assigning this field sends zero.
     */
    public long        iResumeOffset;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    public ptl_imp_ftp_upload_file_ret( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_upload_file_ret( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    /**
     * A reading instance has no ptl_pack, so it cannot be reused to build a reply. A separate
     * instance from one of the other two constructors is needed for that.
     */
    public ptl_imp_ftp_upload_file_ret( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iResumeOffset= 0;
    }
    
    public void pack()
    {
        ptl_pack.PutUInt64    (iResumeOffset);
    }
    
    public void unpack()
    {
        iResumeOffset= ptl_unpack.GetUInt64();
    }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
