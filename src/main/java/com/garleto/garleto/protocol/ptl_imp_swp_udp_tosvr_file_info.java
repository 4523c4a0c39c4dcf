/*
 * Writes file details through a protocol buffer, or reads them back. The record holds ids for the
 * sender, receiver and node, a directory switch, the file name, size and hash, and the sender's
 * LAN address and port. The constructor picks the direction: the protocol-id constructors build
 * the writer, and the byte-array constructor builds the reader. init zeroes every field first.
 * pack and unpack must list the nine fields in the same order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_udp_tosvr_file_info {
    public long iSender;
    public long iRecver;
    public long iNodeID;
    public boolean bIsDir;
    public String szFilename; //(UNI)
    public long iFileSize;
    public String szFileHash; //(ANSI)
    public String szSenderLanIP; //(ANSI)
    public short iSenderLanPort;

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_swp_udp_tosvr_file_info(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_swp_udp_tosvr_file_info(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_swp_udp_tosvr_file_info(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        iSender = 0;
        iRecver = 0;
        iNodeID = 0;
        bIsDir = false;
        szFilename = "";
        iFileSize = 0;
        szFileHash = "";
        szSenderLanIP = "";
        iSenderLanPort = 0;
    }

    /**
     * Starts like the tcp_user_udp_addr message, with three ids and the directory switch. After
     * that it places the file name, size and hash before the sender's LAN address, and it has no
     * NAT fields. The two layouts therefore cannot be read with each other's unpack.
     */
    public void pack() {
        ptl_pack.PutUInt32(iSender);
        ptl_pack.PutUInt32(iRecver);
        ptl_pack.PutUInt32(iNodeID);
        ptl_pack.PutSwitch(bIsDir);
        ptl_pack.PutUniString(szFilename);
        ptl_pack.PutUInt64(iFileSize);
        ptl_pack.PutAniString(szFileHash);
        ptl_pack.PutAniString(szSenderLanIP);
        ptl_pack.PutUInt16(iSenderLanPort);
    }

    public void unpack() {
        iSender = ptl_unpack.GetUInt32();
        iRecver = ptl_unpack.GetUInt32();
        iNodeID = ptl_unpack.GetUInt32();
        bIsDir = ptl_unpack.GetSwitch();
        szFilename = ptl_unpack.GetUniString();
        iFileSize = ptl_unpack.GetUInt64();
        szFileHash = ptl_unpack.GetAniString();
        szSenderLanIP = ptl_unpack.GetAniString();
        iSenderLanPort = ptl_unpack.GetUInt16();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
