/*
 * Converts a query message holding a result byte, a club ID, a user UID and the szClubPublic
 * string between fields and a protocol buffer. Reading uses ptl_unpack from the byte-array
 * constructor. Writing uses ptl_pack from the ptl_id constructors, and GetBuffer and GetPosition
 * then report its buffer and current position.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//查询群公告
public class ptl_imp_club_get_public {
    public short iResult;
    public long iClubID;
    public long iUserUID;
    public String szClubPublic;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_get_public(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_get_public(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_get_public(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init(){
        iResult = 0;
        iClubID = 0;
        iUserUID = 0;
        szClubPublic = "";
    }

    /**
     * szClubPublic is the only string and is written last with PutUniString, after the fixed-width
     * numbers.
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
     * Valid only on an instance built with a ptl_id constructor; on a received one ptl_pack is
     * null.
     */
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
