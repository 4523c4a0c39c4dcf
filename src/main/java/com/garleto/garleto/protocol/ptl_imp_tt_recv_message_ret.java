/*
 * Packs or unpacks a message reply record: a leave-word switch, two ids, a state code and a type
 * code, and the sending and receiving user ids. The protocol-id constructors prepare for writing
 * and the byte-array constructor prepares for reading. init resets all seven fields first, and
 * pack and unpack share one field order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_tt_recv_message_ret {
    public boolean bForLeaveword;
    public long iXid;
    public long iMid;
    public short iMessageState;
    public short iMessageType;
    public long iSendUID;
    public long iRecvUID;

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_tt_recv_message_ret(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_tt_recv_message_ret(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_tt_recv_message_ret(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        bForLeaveword = false;
        iXid = 0;
        iMid = 0;
        iMessageState = 0;
        iMessageType = 0;
        iSendUID = 0;
        iRecvUID = 0;
    }

    /**
     * The switch comes first, then the two 32-bit ids, then the state and type as single-byte
     * values taken from shorts, and the two user ids last. Reordering any line here needs the
     * matching change in unpack.
     */
    public void pack() {
        ptl_pack.PutSwitch(bForLeaveword);
        ptl_pack.PutUInt32(iXid);
        ptl_pack.PutUInt32(iMid);
        ptl_pack.PutUInt08(iMessageState);
        ptl_pack.PutUInt08(iMessageType);
        ptl_pack.PutUInt32(iSendUID);
        ptl_pack.PutUInt32(iRecvUID);
    }

    public void unpack() {
        bForLeaveword = ptl_unpack.GetSwitch();
        iXid = ptl_unpack.GetUInt32();
        iMid = ptl_unpack.GetUInt32();
        iMessageState = ptl_unpack.GetUInt08();
        iMessageType = ptl_unpack.GetUInt08();
        iSendUID = ptl_unpack.GetUInt32();
        iRecvUID = ptl_unpack.GetUInt32();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
