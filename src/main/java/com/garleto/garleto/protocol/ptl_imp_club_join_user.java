/*
 * Carries a club ID, iRootUID, iJoinUID, two one-byte values, two switches and the club name
 * between fields and a protocol buffer. unpack decodes a received byte array through ptl_unpack.
 * pack builds an outgoing message through ptl_pack, and GetBuffer and GetPosition read it back.
 * The constructor chosen decides which helper exists, and the other stays null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//通知用户加入群
public class ptl_imp_club_join_user {
    public long iClubID;
    public long iRootUID;
    public long iJoinUID;
    public short iLevel;
    public short iJoinType;
    public boolean bBanTalk;
    public boolean bBanOther;
    public String szClubName;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_join_user(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_join_user(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_join_user(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    /**
     * Every field is reset, so a sender that sets only iClubID and iJoinUID still packs zeros,
     * false flags and an empty name for the rest.
     */
    private void init(){
        iClubID = 0;
        iRootUID = 0;
        iJoinUID = 0;
        iLevel = 0;
        iJoinType = 0;
        bBanTalk = false;
        bBanOther = false;
        szClubName = "";
    }

    /**
     * Order is three 32-bit values, two single bytes, two switches, then the string; unpack must
     * mirror it field for field.
     */
    public void pack(){
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iRootUID);
        ptl_pack.PutUInt32(iJoinUID);
        ptl_pack.PutUInt08(iLevel);
        ptl_pack.PutUInt08(iJoinType);
        ptl_pack.PutSwitch(bBanTalk);
        ptl_pack.PutSwitch(bBanOther);
        ptl_pack.PutUniString(szClubName);
    }				
    public void unpack(){
        iClubID = ptl_unpack.GetUInt32();
        iRootUID = ptl_unpack.GetUInt32();
        iJoinUID = ptl_unpack.GetUInt32();
        iLevel = ptl_unpack.GetUInt08();
        iJoinType = ptl_unpack.GetUInt08();
        bBanTalk = ptl_unpack.GetSwitch();
        bBanOther = ptl_unpack.GetSwitch();
        szClubName = ptl_unpack.GetUniString();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
