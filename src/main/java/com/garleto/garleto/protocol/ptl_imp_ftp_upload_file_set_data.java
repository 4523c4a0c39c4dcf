package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

/**
 * Describes one chunk: a 64-bit address, then part size and read size as two 16-bit fields, in
 * that order on both sides.
 */
public class ptl_imp_ftp_upload_file_set_data
{
    public long    iFileAddr;
    public short iPartSize;
    /**
     * iReadSize follows iPartSize on the wire. Swapping the two Put or Get calls on one side only
     * mixes the values up.
     */
    public short iReadSize;
 
    public ptl_get            ptl_unpack;
    public ptl_put            ptl_pack;
    
    public ptl_imp_ftp_upload_file_set_data( int iServer, int iCharset, int inKeepPtlData )
    {
        init();
        ptl_pack = new ptl_put( iServer, iCharset, inKeepPtlData );
    }
    
    public ptl_imp_ftp_upload_file_set_data( int iServer, int iCharset )
    {
        init();
        ptl_pack = new ptl_put( iServer, iCharset );
    }
    
    /**
     * Receiving constructor: ptl_pack stays null.
     */
    public ptl_imp_ftp_upload_file_set_data( byte[] byMessage, int iMessageLength )
    {
        init();
        ptl_unpack = new ptl_get( byMessage, iMessageLength );
    }
    
    private void init()
    {
        iFileAddr    = 0;
        iPartSize    = 0;
        iReadSize    = 0;
    }
    
    public void pack()
    {
        ptl_pack.PutUInt64    (iFileAddr);
        ptl_pack.PutUInt16    (iPartSize);
        ptl_pack.PutUInt16    (iReadSize);
    }
    
    public void unpack()
    {
        iFileAddr    = ptl_unpack.GetUInt64();
        iPartSize    = ptl_unpack.GetUInt16();
        iReadSize    = ptl_unpack.GetUInt16();
    }
    
    public byte[]    GetBuffer()        { return ptl_pack.GetBuffer(); }
    public int        GetPosition()    { return ptl_pack.GetPosition(); }
};
