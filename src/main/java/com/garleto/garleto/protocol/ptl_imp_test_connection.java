/*
 * Packs or unpacks a three-field reply: a result code, a database-connected switch and a charset
 * code. The write side comes from the protocol-id constructors and the read side from the
 * byte-array constructor, each after init clears the fields.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_test_connection {
    public short iResult;
    public boolean bDbConnected;
    public short iCharset;
    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_test_connection(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_test_connection(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_test_connection(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        iResult = 0;
        bDbConnected = false;
        iCharset = 0;
    }

    public void pack() {
        // iResult is held in a short but travels through PutUInt08, while iCharset, also a short,
        // goes through PutUInt16. The reader must use the same widths in the same order.
        ptl_pack.PutUInt08(iResult);
        ptl_pack.PutSwitch(bDbConnected);
        ptl_pack.PutUInt16(iCharset);
    }

    public void unpack() {
        iResult = ptl_unpack.GetUInt08();
        bDbConnected = ptl_unpack.GetSwitch();
        iCharset = ptl_unpack.GetUInt16();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
