/*
 * Moves a result byte, club and root IDs, two single-byte values, two strings and iFormWnd between
 * fields and a protocol buffer. unpack fills the fields from the buffer given to the byte-array
 * constructor. pack writes them into the ptl_put made by a ptl_id constructor, and GetBuffer and
 * GetPosition expose what was written. An instance built for one direction has a null helper for
 * the other.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//修改群资料
public class ptl_imp_club_update_info {
    public short iResult;
    public long iClubID;
    public long iRootUID;
    public short iLevel;
    public short iJoinType;
    public String szClubName;
    public String szClubPublic;
    public long iFormWnd;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_update_info(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_update_info(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_update_info(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init(){
        iResult = 0;
        iClubID = 0;
        iRootUID = 0;
        iLevel = 0;
        iJoinType = 0;
        szClubName = "";
        szClubPublic = "";
        iFormWnd = 0;
    }

    public void pack(){
        ptl_pack.PutUInt08(iResult);
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iRootUID);
        ptl_pack.PutUInt08(iLevel);
        ptl_pack.PutUInt08(iJoinType);
        ptl_pack.PutUniString(szClubName);
        ptl_pack.PutUniString(szClubPublic);
        // iFormWnd follows both strings, so a reader reaches it only after consuming szClubName
        // and szClubPublic in full.
        ptl_pack.PutUInt32(iFormWnd);
    }				
    public void unpack(){
        iResult = ptl_unpack.GetUInt08();
        iClubID = ptl_unpack.GetUInt32();
        iRootUID = ptl_unpack.GetUInt32();
        iLevel = ptl_unpack.GetUInt08();
        iJoinType = ptl_unpack.GetUInt08();
        szClubName = ptl_unpack.GetUniString();
        szClubPublic = ptl_unpack.GetUniString();
        iFormWnd = ptl_unpack.GetUInt32();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
