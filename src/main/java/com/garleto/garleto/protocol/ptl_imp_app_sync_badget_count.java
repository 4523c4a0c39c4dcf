/*
 * Serializes a 32-bit user ID, a 16-bit count and a device token string, in that order. The
 * byte-buffer constructor prepares unpack(), and the ID constructors prepare pack(), GetBuffer()
 * and GetPosition(). Both directions must keep the same three-field order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_app_sync_badget_count {

    public long iUserID;
    /**
     * A short, so it cannot hold counts above 32767 as positive numbers, even though the wire
     * field is 16 bits unsigned.
     */
    public short iBadgeCount;
    public String szDeviceToken;

    public ptl_imp_app_sync_badget_count(byte[] pMemoryBuffer,int iMemoryCapacity)
    {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    public ptl_imp_app_sync_badget_count(int ptl_id, int iMemoryCapacity)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_app_sync_badget_count(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    private void init() {
        iUserID = 0;
        iBadgeCount = 0;
        szDeviceToken = "";
    }

    /**
     * The string goes last, so a change to its length encoding affects no other field. The call
     * needs an ID constructor because ptl_pack is null otherwise.
     */
    public void pack() {
        ptl_pack.PutUInt32(iUserID);
        ptl_pack.PutUInt16(iBadgeCount);
        ptl_pack.PutAniString(szDeviceToken);
    }

    public void unpack() {
        iUserID = ptl_unpack.GetUInt32();
        iBadgeCount = ptl_unpack.GetUInt16();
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
