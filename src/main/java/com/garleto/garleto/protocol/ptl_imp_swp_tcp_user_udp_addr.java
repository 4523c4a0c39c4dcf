/*
 * Carries one message's sender, receiver and file details, including the sender's NAT and LAN
 * addresses and the receiver's NAT address, between a set of fields and a protocol buffer. The
 * constructor decides the direction. The protocol-id constructors build a ptl_put for writing, and
 * the byte-array constructor builds a ptl_get for reading. Each constructor calls init first, so
 * any field left unset is packed as zero, false or an empty string. pack and unpack walk the
 * twelve fields in the same order, and that order is the wire layout.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_tcp_user_udp_addr {
    public long iSender; //            //索要文件用户
    public long iRecver; //            //要文件用户
    public long iNodeID; //            //节点号
    public boolean bIsDir; //            //是目录模式
    public String szSenderNatIP; //            //对方的真实IP(ANSI)
    public short iSenderNatPort; //            //发送方Nat端口
    public String szSenderLanIP; //            //发送方的局域网IP(ANSI)
    public short iSenderLanPort; //            //发送方的端口
    public String szRecverNatIP; //            //接收方的NatIP(ANSI)
    public String szFilename; //            //文件外网名(UNI)
    public long iFileSize; //            //文件大小
    public String szFileHash; //            //Hash值(ANSI)

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    /**
     * Write-side constructor: only ptl_pack is created, so this object can pack but not unpack.
     */
    public ptl_imp_swp_tcp_user_udp_addr(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_swp_tcp_user_udp_addr(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    /**
     * Read-side constructor: ptl_pack stays null, so pack, GetBuffer and GetPosition must not be
     * called on this object.
     */
    public ptl_imp_swp_tcp_user_udp_addr(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        iSender = 0;
        iRecver = 0;
        iNodeID = 0;
        bIsDir = false;
        szSenderNatIP = "";
        iSenderNatPort = 0;
        szSenderLanIP = "";
        iSenderLanPort = 0;
        szRecverNatIP = "";
        szFilename = "";
        iFileSize = 0;
        szFileHash = "";
    }

    /**
     * The field order here must match unpack exactly. The IP strings and the hash use the Ani
     * string writer, while the file name uses the Uni one, and the reader must use the same
     * variant for each field.
     */
    public void pack() {
        ptl_pack.PutUInt32(iSender);
        ptl_pack.PutUInt32(iRecver);
        ptl_pack.PutUInt32(iNodeID);
        ptl_pack.PutSwitch(bIsDir);
        ptl_pack.PutAniString(szSenderNatIP);
        ptl_pack.PutUInt16(iSenderNatPort);
        ptl_pack.PutAniString(szSenderLanIP);
        ptl_pack.PutUInt16(iSenderLanPort);
        ptl_pack.PutAniString(szRecverNatIP);
        ptl_pack.PutUniString(szFilename);
        ptl_pack.PutUInt64(iFileSize);
        ptl_pack.PutAniString(szFileHash);
    }

    public void unpack() {
        iSender = ptl_unpack.GetUInt32();
        iRecver = ptl_unpack.GetUInt32();
        iNodeID = ptl_unpack.GetUInt32();
        bIsDir = ptl_unpack.GetSwitch();
        szSenderNatIP = ptl_unpack.GetAniString();
        iSenderNatPort = ptl_unpack.GetUInt16();
        szSenderLanIP = ptl_unpack.GetAniString();
        iSenderLanPort = ptl_unpack.GetUInt16();
        szRecverNatIP = ptl_unpack.GetAniString();
        szFilename = ptl_unpack.GetUniString();
        iFileSize = ptl_unpack.GetUInt64();
        szFileHash = ptl_unpack.GetAniString();
    }

    /**
     * Returns the packer's buffer. Read it after pack, together with GetPosition, which reports
     * the packer's current position.
     */
    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
