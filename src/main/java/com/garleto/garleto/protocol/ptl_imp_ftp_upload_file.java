/*
 * Carries one upload request: an application flag, a flag ID, a file type, a size, an object hash
 * and a filename. pack writes them through ptl_pack and unpack reads them through ptl_unpack in
 * matching order. Which helper exists depends on the constructor used, and the other one stays
 * null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

/*upload file*/
public class ptl_imp_ftp_upload_file
{
    public boolean    bIsApp;
    public long        iFlagID;
    public short    iFileType;
    public long        iFileSize;
    public String    szObjHash;
    public String    szFilename;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    public ptl_imp_ftp_upload_file( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_upload_file( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    public ptl_imp_ftp_upload_file( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    /**
     * Strings start empty rather than null, so a request packed without a filename still passes a
     * String to PutUniString.
     */
    private void init()
    {
        bIsApp        = false;
        iFlagID        = 0;
        iFileType    = 0;
        iFileSize    = 0;
        szObjHash    = "";
        szFilename    = "";
    }
    
    public void pack()
    {
        ptl_pack.PutSwitch    (bIsApp);
        ptl_pack.PutUInt32    (iFlagID);
        ptl_pack.PutUInt08    (iFileType);
        ptl_pack.PutUInt64    (iFileSize);
        // The two strings use different calls, PutAniString for the hash and PutUniString for the
        // filename. The peer must use the matching Get call for each, as unpack does.
        ptl_pack.PutAniString(szObjHash);
        ptl_pack.PutUniString(szFilename);
    }
    
    public void unpack()
    {
        bIsApp        = ptl_unpack.GetSwitch();
        iFlagID        = ptl_unpack.GetUInt32();
        iFileType    = ptl_unpack.GetUInt08();
        iFileSize    = ptl_unpack.GetUInt64();
        szObjHash    = ptl_unpack.GetAniString();
        szFilename    = ptl_unpack.GetUniString();
    }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
