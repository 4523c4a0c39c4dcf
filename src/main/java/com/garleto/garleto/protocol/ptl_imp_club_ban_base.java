/*
 * Carries a club ID, a sender UID and a ban flag between these fields and a protocol buffer. The
 * byte-array constructor sets up ptl_unpack so unpack can read a received message. The ptl_id
 * constructors set up ptl_pack so pack can build one, optionally passing a protocol version. Each
 * instance therefore works in one direction only, and pack and unpack must use the same field
 * order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//群发言状态变化
public class ptl_imp_club_ban_base {
    public long iClubID;
    public long iSendUID;
    public boolean bBan;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    /**
     * Receiving side only: ptl_pack stays null here, so calling pack, GetBuffer or GetPosition on
     * this instance would throw NullPointerException.
     */
    public ptl_imp_club_ban_base(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_ban_base(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_ban_base(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init(){
        iClubID = 0;
        iSendUID = 0;
        bBan = false;
    }

    public void pack(){
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iSendUID);
        ptl_pack.PutSwitch(bBan);
    }				
    public void unpack(){
        iClubID = ptl_unpack.GetUInt32();
        iSendUID = ptl_unpack.GetUInt32();
        bBan = ptl_unpack.GetSwitch();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
