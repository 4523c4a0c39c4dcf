/*
 * Converts a per-user club record to and from a protocol buffer: a club ID, a user UID, a one-byte
 * iLevel, three switches and a two-byte iCompressLen. unpack takes received bytes through
 * ptl_unpack, and pack writes outgoing messages through ptl_pack. Each constructor creates only
 * one of the two helpers, so an instance is either a reader or a writer.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//更新用户群资料
public class ptl_imp_club_update_userlist {
    public long iClubID;
    public long iUserUID;
    public short iLevel;
    public boolean bBanTalk;
    public boolean bBanOther;
    /**
     * Here compression is a boolean switch, unlike the one-byte short in ptl_imp_club_get_struct,
     * so field handling differs between the two classes.
     */
    public boolean bCompressed;
    public short iCompressLen;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_update_userlist(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_update_userlist(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_update_userlist(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init(){
        iClubID = 0;
        iUserUID = 0;
        iLevel = 0;
        bBanTalk = false;
        bBanOther = false;
        bCompressed = false;
        iCompressLen = 0;
    }

    public void pack(){
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iUserUID);
        ptl_pack.PutUInt08(iLevel);
        ptl_pack.PutSwitch(bBanTalk);
        ptl_pack.PutSwitch(bBanOther);
        ptl_pack.PutSwitch(bCompressed);
        ptl_pack.PutUInt16(iCompressLen);
    }				
    /**
     * The three switches must be read in the same order pack wrote them; swapping bBanTalk and
     * bBanOther would go unnoticed.
     */
    public void unpack(){
        iClubID = ptl_unpack.GetUInt32();
        iUserUID = ptl_unpack.GetUInt32();
        iLevel = ptl_unpack.GetUInt08();
        bBanTalk = ptl_unpack.GetSwitch();
        bBanOther = ptl_unpack.GetSwitch();
        bCompressed = ptl_unpack.GetSwitch();
        iCompressLen = ptl_unpack.GetUInt16();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
