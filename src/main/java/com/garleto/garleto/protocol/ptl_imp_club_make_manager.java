/*
 * Turns a message holding a club ID, a one-byte iMakeType and receiver and sender UIDs into a
 * protocol buffer and back. The byte-array constructor prepares reading via unpack. The ptl_id
 * constructors prepare writing via pack, optionally passing a protocol version to ptl_put.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//任命管理员
public class ptl_imp_club_make_manager {
    public long iClubID;
    public short iMakeType;
    public long iRecvUID;
    public long iSendUID;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_make_manager(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_make_manager(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_make_manager(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init(){
        iClubID = 0;
        iMakeType = 0;
        iRecvUID = 0;
        iSendUID = 0;
    }

    /**
     * iMakeType sits between the club ID and the two UIDs, breaking the run of 32-bit fields; keep
     * unpack in the same order.
     */
    public void pack(){
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt08(iMakeType);
        ptl_pack.PutUInt32(iRecvUID);
        ptl_pack.PutUInt32(iSendUID);
    }				
    public void unpack(){
        iClubID = ptl_unpack.GetUInt32();
        iMakeType = ptl_unpack.GetUInt08();
        iRecvUID = ptl_unpack.GetUInt32();
        iSendUID = ptl_unpack.GetUInt32();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
