/*
 * Carries one download request between peers: a sender fills the public fields and calls pack, and
 * a receiver wraps received bytes and calls unpack. Each constructor creates only one of ptl_pack
 * or ptl_unpack and leaves the other null, so an instance either writes or reads. pack and unpack
 * walk the same eight fields in the same order, and that shared order is what keeps the two sides
 * in step.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_download_file
{
    public boolean    bIsApp;
    public long        iFlagID;
    public short    iFileType;
    public short    iMainType;
    public short    iSubType;
    public String    szObjHash;
    public long        iObjFileID;
    public long        iResumeOffset;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    public ptl_imp_ftp_download_file( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_download_file( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    /**
     * Reading side: ptl_pack stays null here, so pack, GetBuffer and GetPosition throw
     * NullPointerException on this instance.
     */
    public ptl_imp_ftp_download_file( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    /**
     * These defaults let an unset request still pack: zeros, false, and an empty hash instead of a
     * null String.
     */
    private void init()
    {
        bIsApp         = false;
        iFlagID        = 0;
        iFileType    = 0;
        iMainType    = 0;
        iSubType    = 0;
        szObjHash    = "";
        iObjFileID    = 0;
        iResumeOffset= 0;
     }
    
    /**
     * Reordering, adding or dropping a write here needs the same change in unpack and on the peer,
     * because this code matches fields only by their position.
     */
    public void pack()
    {
        ptl_pack.PutSwitch    (bIsApp);
        ptl_pack.PutUInt32    (iFlagID);
        ptl_pack.PutUInt08    (iFileType);
        ptl_pack.PutUInt08    (iMainType);
        ptl_pack.PutUInt08    (iSubType);
        ptl_pack.PutAniString(szObjHash);
        ptl_pack.PutUInt64    (iObjFileID);
        ptl_pack.PutUInt64    (iResumeOffset);
    }
    
    public void unpack()
    {
        bIsApp         = ptl_unpack.GetSwitch();
        iFlagID        = ptl_unpack.GetUInt32();
        iFileType    = ptl_unpack.GetUInt08();
        iMainType    = ptl_unpack.GetUInt08();
        iSubType    = ptl_unpack.GetUInt08();
        szObjHash    = ptl_unpack.GetAniString();
        iObjFileID    = ptl_unpack.GetUInt64();
        iResumeOffset= ptl_unpack.GetUInt64();
   }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
