/*
 * Serializes one user ID as a 32-bit value. pack() writes it through the ptl_put created by an ID
 * constructor, and unpack() reads it through the ptl_get created by the byte-buffer constructor.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_app_light_being_background {

    /**
     * Stored in a long, so the full unsigned 32-bit range fits.
     */
    public long iUserID;

    public ptl_imp_app_light_being_background(byte[] pMemoryBuffer,int iMemoryCapacity)
    {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    public ptl_imp_app_light_being_background(int ptl_id, int iMemoryCapacity)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_app_light_being_background(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    private void init() {
        iUserID = 0;
    }

    /**
     * This needs an ID constructor; on an instance built from a buffer, ptl_pack is null and the
     * call throws NullPointerException.
     */
    public void pack() {
        ptl_pack.PutUInt32(iUserID);
    }

    public void unpack() {
        iUserID = ptl_unpack.GetUInt32();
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
