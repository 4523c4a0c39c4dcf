/*
 * Serializes a user ID as a 32-bit field, followed by a 16-bit length. The byte-buffer constructor
 * prepares unpack(), and the ID constructors prepare pack(). Both methods handle the two fields in
 * the same order, so the sender and the reader must change together.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ad_get_focus {

    /**
     * Stored in a long so that every unsigned 32-bit value fits.
     */
    public long iUserUID;
    public short iAdBufferLen;

    public ptl_imp_ad_get_focus(byte[] pMemoryBuffer,int iMemoryCapacity)
    {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }


    public ptl_imp_ad_get_focus(int ptl_id, int iMemoryCapacity)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_ad_get_focus(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    private void init() {
        iUserUID = 0;
        iAdBufferLen = 0;
    }

    /**
     * This needs an ID constructor; after the buffer constructor, ptl_pack is null and the call
     * throws NullPointerException.
     */
    public void pack() {
        ptl_pack.PutUInt32(iUserUID);
        ptl_pack.PutUInt16(iAdBufferLen);
    }

    public void unpack() {
        iUserUID = ptl_unpack.GetUInt32();
        iAdBufferLen = ptl_unpack.GetUInt16();
    }

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return  ptl_pack.GetPosition();
    }
}
