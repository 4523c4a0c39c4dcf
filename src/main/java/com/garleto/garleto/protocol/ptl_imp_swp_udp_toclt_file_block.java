/*
 * Holds a sender id, a receiver id and a 16-bit length, written and read in that order through
 * ptl_put or ptl_get. Which helper exists depends on the constructor: the protocol-id constructors
 * create the writer, and the byte-array constructor creates the reader.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_udp_toclt_file_block {
    public long iSender; //发送方
    public long iRecver; //接收方
    /**
     * Stored in a Java short and sent with PutUInt16. A short tops out at 32767, so any length
     * above that is held here as a negative number.
     */
    public short iMessageLen; //下一个包的长度

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_swp_udp_toclt_file_block(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_swp_udp_toclt_file_block(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_swp_udp_toclt_file_block(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        iSender = 0;
        iRecver = 0;
        iMessageLen = 0;
    }

    public void pack() {
        ptl_pack.PutUInt32(iSender);
        ptl_pack.PutUInt32(iRecver);
        ptl_pack.PutUInt16(iMessageLen);
    }

    public void unpack() {
        iSender = ptl_unpack.GetUInt32();
        iRecver = ptl_unpack.GetUInt32();
        iMessageLen = ptl_unpack.GetUInt16();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
