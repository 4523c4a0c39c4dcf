package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//查询群公告
public class ptl_imp_club_get_public {
    public short iResult;
    /**
     * The ids are UInt32 on the wire and held in long, since a Java int cannot hold values above
     * 2147483647.
     */
    public long iClubID;
    public long iUserUID;
    public String szClubPublic;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_get_public(byte[] pBuffer, int iPosition){
        init();
        ptl_unpack = new ptl_get(pBuffer, iPosition);
    }
    public ptl_imp_club_get_public(int iMajorOperate, int iMinorOperate){
        init();
        ptl_pack = new ptl_put(iMajorOperate, iMinorOperate);
    }
    public ptl_imp_club_get_public(int iMajorOperate, int iMinorOperate, int iVersion){
        init();
        ptl_pack = new ptl_put(iMajorOperate, iMinorOperate, iVersion);
    }
    private void init(){
        iResult = 0;
        iClubID = 0;
        iUserUID = 0;
        szClubPublic = "";
    }

    /**
     * Order is result, club, user, then the notice string; unpack reads the same sequence.
     */
    public void pack(){
        ptl_pack.PutUInt08(iResult);
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iUserUID);
        ptl_pack.PutUniString(szClubPublic);
    }				
    public void unpack(){
        iResult = ptl_unpack.GetUInt08();
        iClubID = ptl_unpack.GetUInt32();
        iUserUID = ptl_unpack.GetUInt32();
        szClubPublic = ptl_unpack.GetUniString();
    }
    
    /**
     * GetBuffer and GetPosition read the packing side, so they work only on instances built with
     * op codes.
     */
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
