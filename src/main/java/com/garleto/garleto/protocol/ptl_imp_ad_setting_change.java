/*
 * Serializes a single value as one byte: pack() writes iAdType with PutUInt08 and unpack() reads
 * it back with GetUInt08. The constructor decides whether the ptl_put or the ptl_get wrapper
 * exists, and the other stays null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ad_setting_change {

    /**
     * A short carrying an 8-bit wire field, so only values that fit in one byte survive a round
     * trip.
     */
    public short iAdType;

    public ptl_imp_ad_setting_change(byte[] pMemoryBuffer,int iMemoryCapacity)
    {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }


    public ptl_imp_ad_setting_change(int ptl_id, int iMemoryCapacity)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_ad_setting_change(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    private void init() {
        iAdType = 0;
    }

    /**
     * This needs an ID constructor; on an instance built from a buffer, ptl_pack is null.
     */
    public void pack() {
        ptl_pack.PutUInt08(iAdType);
    }

    public void unpack() {
        iAdType = ptl_unpack.GetUInt08();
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
