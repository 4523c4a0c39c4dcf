/*
 * Exchanges a sender id, a receiver id, and an IP string plus port for each side through a
 * protocol buffer. Objects are made for writing from a protocol id, optionally with a protocol
 * version, or for reading from a received byte array. init empties the strings and zeroes the
 * numbers, so anything left unset still packs.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_udp_tosvr_isready_from_recver {
    public long iSender;
    public long iRecver;
    public String szSenderIP;
    public short iSenderPort;
    public String szRecverIP;
    public short iRecverPort;

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_swp_udp_tosvr_isready_from_recver(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_swp_udp_tosvr_isready_from_recver(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_swp_udp_tosvr_isready_from_recver(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        iSender = 0;
        iRecver = 0;
        szSenderIP = "";
        iSenderPort = 0;
        szRecverIP = "";
        iRecverPort = 0;
    }

    /**
     * The order is sender id and receiver id, then the sender IP and port, then the receiver IP
     * and port. Each IP is an Ani string, and each port goes through PutUInt16 from a short.
     */
    public void pack() {
        ptl_pack.PutUInt32(iSender);
        ptl_pack.PutUInt32(iRecver);
        ptl_pack.PutAniString(szSenderIP);
        ptl_pack.PutUInt16(iSenderPort);
        ptl_pack.PutAniString(szRecverIP);
        ptl_pack.PutUInt16(iRecverPort);
    }

    public void unpack() {
        iSender = ptl_unpack.GetUInt32();
        iRecver = ptl_unpack.GetUInt32();
        szSenderIP = ptl_unpack.GetAniString();
        iSenderPort = ptl_unpack.GetUInt16();
        szRecverIP = ptl_unpack.GetAniString();
        iRecverPort = ptl_unpack.GetUInt16();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
