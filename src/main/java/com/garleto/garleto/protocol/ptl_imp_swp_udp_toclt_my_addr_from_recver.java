/*
 * Carries address data for one sender–receiver pair: a source code, three IP strings and a LAN
 * port. Objects are built as writers from a protocol id or as readers over a received byte array,
 * and init resets the fields first. pack and unpack follow the same seven-field order, so a change
 * to one needs the same change to the other.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_udp_toclt_my_addr_from_recver {
    public long iSender; //发送方
    public long iRecver; //接收者
    /**
     * Held in a short but written with PutUInt08 and read back with GetUInt08. The codes listed in
     * the existing comment, 0 to 2, fit that width.
     */
    public short iIPType; //0:来自SenderNatIP，1:来自RecverNatIP，2:来自RecverLanIP;
    public String szSenderNatIP; //iSender眼里看到自己的最真实IP
    public String szRecverNatIP; //iRecver眼里看到iSender的最真实IP
    public String szRecverLanIP; //iRecver的本机IP，或者局域网内同一个路由的IP
    public short iRecverLanPort;

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_swp_udp_toclt_my_addr_from_recver(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_swp_udp_toclt_my_addr_from_recver(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_swp_udp_toclt_my_addr_from_recver(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        iSender = 0;
        iRecver = 0;
        iIPType = 0;
        szSenderNatIP = "";
        szRecverNatIP = "";
        szRecverLanIP = "";
        iRecverLanPort = 0;
    }

    /**
     * The ids come first, then the type byte, then the three Ani IP strings in sender-NAT,
     * receiver-NAT, receiver-LAN order, and the port last. unpack must keep this order.
     */
    public void pack() {
        ptl_pack.PutUInt32(iSender);
        ptl_pack.PutUInt32(iRecver);
        ptl_pack.PutUInt08(iIPType);
        ptl_pack.PutAniString(szSenderNatIP);
        ptl_pack.PutAniString(szRecverNatIP);
        ptl_pack.PutAniString(szRecverLanIP);
        ptl_pack.PutUInt16(iRecverLanPort);
    }

    public void unpack() {
        iSender = ptl_unpack.GetUInt32();
        iRecver = ptl_unpack.GetUInt32();
        iIPType = ptl_unpack.GetUInt08();
        szSenderNatIP = ptl_unpack.GetAniString();
        szRecverNatIP = ptl_unpack.GetAniString();
        szRecverLanIP = ptl_unpack.GetAniString();
        iRecverLanPort = ptl_unpack.GetUInt16();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
