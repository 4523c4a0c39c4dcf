/*
 * Serializes six settings values: two on/off switches, two 16-bit numbers, one string and a
 * trailing 16-bit count. One constructor wraps received bytes in a ptl_get for unpack(). The
 * others create a ptl_put for pack(), GetBuffer() and GetPosition(), and the wrapper an instance
 * does not use stays null. The statement order in pack() and unpack() is the wire layout, so both
 * must list the same fields in the same order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_ad_messageform_sync {

    public boolean bAdSwitch;
    public boolean bShowScrollBar;
    public short iAdWidth;
    public short iRefreshSeconds;
    public String szUrl;
    public short iDeptCount;

    public ptl_imp_ad_messageform_sync(byte[] pMemoryBuffer,int iMemoryCapacity)
    {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }


    public ptl_imp_ad_messageform_sync(int ptl_id, int iMemoryCapacity)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_ad_messageform_sync(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    /**
     * Sets the defaults before the wrapper is created, so pack() sends false, 0 or the empty URL
     * for any field the caller left unset.
     */
    private void init() {
        bAdSwitch = false;
        bShowScrollBar = false;
        iAdWidth = 0;
        iRefreshSeconds = 0;
        szUrl = "";
        iDeptCount = 0;
    }

    public void pack() {
        ptl_pack.PutSwitch(bAdSwitch);
        ptl_pack.PutSwitch(bShowScrollBar);
        ptl_pack.PutUInt16(iAdWidth);
        ptl_pack.PutUInt16(iRefreshSeconds);
        // This is the only variable-length field. The count is read after it, so it lands
        // correctly only if PutAniString and GetAniString agree on the string's length.
        ptl_pack.PutAniString(szUrl);
        ptl_pack.PutUInt16(iDeptCount);
    }

    public void unpack() {
        bAdSwitch = ptl_unpack.GetSwitch();
        bShowScrollBar = ptl_unpack.GetSwitch();
        iAdWidth = ptl_unpack.GetUInt16();
        iRefreshSeconds = ptl_unpack.GetUInt16();
        szUrl = ptl_unpack.GetAniString();
        iDeptCount = ptl_unpack.GetUInt16();
    }

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    /**
     * Reads from ptl_pack, so it throws NullPointerException on an instance built from a byte
     * buffer.
     */
    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return  ptl_pack.GetPosition();
    }
}
