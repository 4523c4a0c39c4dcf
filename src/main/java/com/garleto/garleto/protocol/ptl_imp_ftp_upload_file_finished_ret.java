package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

/**
 * Wire layout is a 64-bit file ID, then an Ani string hash, identical to
 * ptl_imp_ftp_upload_file_finished_by_second.
 */
public class ptl_imp_ftp_upload_file_finished_ret
{
    public long        iObjFileID;
    public String    szObjHash;
 
    public ptl_get                ptl_unpack;
    public ptl_put                ptl_pack;
    
    /**
     * inKeepPtlData is passed straight to ptl_put; this class does not read it.
     */
    public ptl_imp_ftp_upload_file_finished_ret( int iServer, int iCharset, int inKeepPtlData )
    {
        init();
        ptl_pack = new ptl_put( iServer, iCharset, inKeepPtlData );
    }
    
    public ptl_imp_ftp_upload_file_finished_ret( int iServer, int iCharset )
    {
        init();
        ptl_pack = new ptl_put( iServer, iCharset );
    }
    
    /**
     * Until unpack runs, iObjFileID is 0 and szObjHash is empty, as set by init.
     */
    public ptl_imp_ftp_upload_file_finished_ret( byte[] byMessage, int iMessageLength )
    {
        init();
        ptl_unpack = new ptl_get( byMessage, iMessageLength );
    }
    
    private void init()
    {
        iObjFileID        = 0;
        szObjHash    = "";
    }
    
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
