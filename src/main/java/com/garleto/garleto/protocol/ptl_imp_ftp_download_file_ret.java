/*
 * Carries the answer to a download request: a result code, the file size and a flag, in that
 * order. Senders construct with an ID and capacity, fill the fields, call pack and then take the
 * bytes through GetBuffer and GetPosition. Receivers construct over the received bytes and call
 * unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_download_file_ret
{
    public short    iResult;
    public long        iFileSize;
    public boolean    bPureSocketData;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    public ptl_imp_ftp_download_file_ret( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_download_file_ret( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    public ptl_imp_ftp_download_file_ret( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iResult                = 0;
        iFileSize            = 0;
        bPureSocketData        = false;
     }
    
    public void pack()
    {
        ptl_pack.PutUInt08    (iResult);
        ptl_pack.PutUInt64    (iFileSize);
        ptl_pack.PutSwitch    (bPureSocketData);
    }
    
    /**
     * Reads in exactly the order pack writes. This code does no check, so a buffer whose three
     * fields are in a different order would fill the fields with wrong values.
     */
    public void unpack()
    {
        iResult                = ptl_unpack.GetUInt08();
        iFileSize            = ptl_unpack.GetUInt64();
        bPureSocketData        = ptl_unpack.GetSwitch();
   }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
