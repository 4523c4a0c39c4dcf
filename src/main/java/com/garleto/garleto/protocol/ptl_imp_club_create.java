/*
 * Moves a create result between fields and a protocol buffer: a user UID, three single-byte
 * values, a club ID and two strings. A received byte array is read through ptl_unpack by unpack. A
 * sender instance built from ptl_id writes through ptl_pack in pack, then hands out the result
 * with GetBuffer and GetPosition. Only the helper that matches the constructor used is non-null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//创建群结果
public class ptl_imp_club_create {
    public long iUserUID;
    public short iResult;
    public short iErrorType;
    public short iJoinType;
    public long iClubID;
    public String szClubName;
    public String szClubPublic;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_create(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_create(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_create(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    /**
     * Strings start empty rather than null, so a sender that sets only some fields still gives
     * PutUniString a String.
     */
    private void init(){
        iUserUID = 0;
        iResult = 0;
        iErrorType = 0;
        iJoinType = 0; 
        iClubID = 0;
        szClubName = "";
        szClubPublic = "";
    }

    public void pack(){
        ptl_pack.PutUInt32(iUserUID);
        ptl_pack.PutUInt08(iResult);
        ptl_pack.PutUInt08(iErrorType);
        ptl_pack.PutUInt08(iJoinType);
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUniString(szClubName);
        ptl_pack.PutUniString(szClubPublic);
    }				
    /**
     * Must read in exactly the order pack writes; reading iJoinType before iErrorType, for
     * example, would silently swap their values, since both are one byte.
     */
    public void unpack(){
        iUserUID = ptl_unpack.GetUInt32();
        iResult = ptl_unpack.GetUInt08();
        iErrorType = ptl_unpack.GetUInt08();
        iJoinType = ptl_unpack.GetUInt08();
        iClubID = ptl_unpack.GetUInt32();
        szClubName = ptl_unpack.GetUniString();
        szClubPublic = ptl_unpack.GetUniString();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
