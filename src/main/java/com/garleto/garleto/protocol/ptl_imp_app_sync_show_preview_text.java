/*
 * Serializes a 32-bit user ID, one on/off switch and a device token string, in that order. The
 * constructor used decides whether the instance can pack, through ptl_put, or unpack, through
 * ptl_get. Both directions must list the three fields in the same order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_app_sync_show_preview_text {

    /**
     * Stored in a long, so every unsigned 32-bit value fits.
     */
    public long iUserID;
    public boolean bShow;
    public String szDeviceToken;

    public ptl_imp_app_sync_show_preview_text(byte[] pMemoryBuffer,int iMemoryCapacity)
    {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    public ptl_imp_app_sync_show_preview_text(int ptl_id, int iMemoryCapacity)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_app_sync_show_preview_text(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    private void init() {
        iUserID = 0;
        bShow = false;
        szDeviceToken = "";
    }

    public void pack() {
        ptl_pack.PutUInt32(iUserID);
        // The switch sits between the ID and the token. unpack() reads it at the same point, so
        // the token's position depends on how many bytes PutSwitch writes.
        ptl_pack.PutSwitch(bShow);
        ptl_pack.PutAniString(szDeviceToken);
    }

    public void unpack() {
        iUserID = ptl_unpack.GetUInt32();
        bShow = ptl_unpack.GetSwitch();
        szDeviceToken = ptl_unpack.GetAniString();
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
