/*
 * Holds a club ID, a user UID and the bSelfExit switch, and moves them between these fields and a
 * protocol buffer. A reader instance from the byte-array constructor fills them via unpack. A
 * writer from a ptl_id constructor writes them via pack and then exposes the buffer and write
 * position.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//退出群
public class ptl_imp_club_user_exit {
    public long iClubID;
    public long iUserUID;
    public boolean bSelfExit;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_user_exit(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_user_exit(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_user_exit(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init(){
        iClubID = 0;
        iUserUID = 0;
        bSelfExit = false;
    }

    /**
     * Two 32-bit values, then one switch; unpack reads them in this order.
     */
    public void pack(){
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iUserUID);
        ptl_pack.PutSwitch(bSelfExit);
    }				
    public void unpack(){
        iClubID = ptl_unpack.GetUInt32();
        iUserUID = ptl_unpack.GetUInt32();
        bSelfExit = ptl_unpack.GetSwitch();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
