/*
 * Carries just a receiver UID and a sender UID between two fields and a protocol buffer. The
 * byte-array constructor makes a reader whose unpack fills the fields through ptl_unpack. The
 * ptl_id constructors make a writer whose pack writes them through ptl_pack, after which GetBuffer
 * and GetPosition report the result. The unused helper stays null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_flash_screen {
    public long iRecvUID;
    public long iSendUID;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_flash_screen(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_flash_screen(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_flash_screen(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init(){
        iRecvUID = 0;
        iSendUID = 0;
    }

    /**
     * iRecvUID is written before iSendUID; unpack must keep that order.
     */
    public void pack(){
        ptl_pack.PutUInt32(iRecvUID);
        ptl_pack.PutUInt32(iSendUID);
    }				
    public void unpack(){
        iRecvUID = ptl_unpack.GetUInt32();
        iSendUID = ptl_unpack.GetUInt32();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
