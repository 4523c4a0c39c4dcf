/*
 * Carries only a sender id and a receiver id, each as a 32-bit unsigned value, in the order sender
 * then receiver. A protocol-id constructor gives an object that packs, and the byte-array
 * constructor gives one that unpacks.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_udp_to_recver_letsgo {
    public long iSender;//发送方
    public long iRecver;//接收者

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    /**
     * Leaves ptl_unpack null, so this instance is for pack, GetBuffer and GetPosition only.
     */
    public ptl_imp_swp_udp_to_recver_letsgo(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_swp_udp_to_recver_letsgo(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    /**
     * Leaves ptl_pack null, so call only unpack on this instance.
     */
    public ptl_imp_swp_udp_to_recver_letsgo(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        iSender = 0;
        iRecver = 0;
    }

    public void pack() {
        ptl_pack.PutUInt32(iSender);
        ptl_pack.PutUInt32(iRecver);
    }

    public void unpack() {
        iSender = ptl_unpack.GetUInt32();
        iRecver = ptl_unpack.GetUInt32();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
