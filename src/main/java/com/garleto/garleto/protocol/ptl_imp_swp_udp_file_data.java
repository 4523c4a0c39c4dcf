/*
 * Packs and unpacks a two-field record, a data length and an offset, each through the 64-bit
 * unsigned put and get calls. Write-side objects come from the protocol-id constructors, and
 * read-side ones from the byte-array constructor.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_udp_file_data {
    public long iDataLen;
    public long iOffset;

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_swp_udp_file_data(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_swp_udp_file_data(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_swp_udp_file_data(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        iDataLen = 0;
        iOffset = 0;
    }

    /**
     * The length goes before the offset, and unpack reads them in that same order.
     */
    public void pack() {
        ptl_pack.PutUInt64(iDataLen);
        ptl_pack.PutUInt64(iOffset);
    }

    public void unpack() {
        iDataLen = ptl_unpack.GetUInt64();
        iOffset = ptl_unpack.GetUInt64();
    }

    /**
     * Valid only on write-side objects, since ptl_pack is null otherwise.
     */
    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
