/*
 * Carries the completion record of an upload: message type, file type, flag ID, object index,
 * object data type and object hash. Writing instances fill the fields and call pack. Reading
 * instances, built over a received buffer, call unpack, which assigns the fields in the same
 * sequence.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ftp_upload_file_finished
{
    public short    iMsgType;
    public short    iFileType;
    /**
     * iFlagID and iObjIndex are long so they can hold any value up to 4294967295 from GetUInt32,
     * which an int cannot.
     */
    public long        iFlagID;
    public long        iObjIndex;
    public short    iObjDataType;
    public String    szObjHash;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    public ptl_imp_ftp_upload_file_finished( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_ftp_upload_file_finished( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    public ptl_imp_ftp_upload_file_finished( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iMsgType    = 0;
        iFileType    = 0;
        iFlagID        = 0;
        iObjIndex    = 0;
        iObjDataType= 0;
        szObjHash    = "";
    }
    
    public void pack()
    {
        // The UInt08 fields are not contiguous: iObjDataType comes after the two UInt32 fields, so
        // both sides must keep this exact sequence.
        ptl_pack.PutUInt08    (iMsgType);
        ptl_pack.PutUInt08    (iFileType);
        ptl_pack.PutUInt32    (iFlagID);
        ptl_pack.PutUInt32    (iObjIndex);
        ptl_pack.PutUInt08    (iObjDataType);
        ptl_pack.PutAniString(szObjHash);
    }
    
    public void unpack()
    {
        iMsgType    = ptl_unpack.GetUInt08();
        iFileType    = ptl_unpack.GetUInt08();
        iFlagID        = ptl_unpack.GetUInt32();
        iObjIndex    = ptl_unpack.GetUInt32();
        iObjDataType= ptl_unpack.GetUInt08();
        szObjHash    = ptl_unpack.GetAniString();
   }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
