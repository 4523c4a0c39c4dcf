/*
 * Moves a transfer-settings record, a switch followed by three size caps, into or out of a
 * protocol buffer. The protocol-id constructors make a writer and the byte-array constructor makes
 * a reader, both after init sets the switch to false and the caps to zero.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_transfer_setting {
    public boolean bForceTransferZZ; //是否必须要中转
    public long iFileMaxSize; //文件最大尺寸
    public long iOfflineFileMaxSize; //离线文件最大尺寸
    public long iGroupFileMaxSize;//组群下文件最大文件尺寸

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_transfer_setting(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_transfer_setting(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_transfer_setting(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        bForceTransferZZ = false;
        iFileMaxSize = 0;
        iOfflineFileMaxSize = 0;
        iGroupFileMaxSize = 0;
    }

    public void pack() {
        ptl_pack.PutSwitch(bForceTransferZZ);
        // The three caps are longs but go through PutUInt32 and GetUInt32, unlike the file sizes
        // in the swp messages, which use the 64-bit calls. If one side's width changes, the other
        // side's reads break.
        ptl_pack.PutUInt32(iFileMaxSize);
        ptl_pack.PutUInt32(iOfflineFileMaxSize);
        ptl_pack.PutUInt32(iGroupFileMaxSize);
    }

    public void unpack() {
        bForceTransferZZ = ptl_unpack.GetSwitch();
        iFileMaxSize = ptl_unpack.GetUInt32();
        iOfflineFileMaxSize = ptl_unpack.GetUInt32();
        iGroupFileMaxSize = ptl_unpack.GetUInt32();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
