/*
 * Carries three IDs, iLevel, two switches, the club name and public text, plus two 16-bit counts,
 * between fields and a protocol buffer. pack writes them in a fixed order through ptl_pack, and
 * unpack reads them back in the same order through ptl_unpack. The byte-array constructor makes a
 * reader and the ptl_id constructors make a writer. Calling the other direction's methods finds a
 * null helper.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//增加群用户数据变化
public class ptl_imp_club_upload_userlist {
    public long iClubID;
    public long iUserUID;
    public long iRootUID;
    public short iLevel;
    public boolean bBanTalk;
    public boolean bBanOther;
    public String szClubName;
    public String szClubPublic;
    /**
     * iAddCount and iDelCount are the last two fields, each sent as two bytes with PutUInt16; this
     * class reads and writes only the counts.
     */
    public short iAddCount;
    public short iDelCount;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_upload_userlist(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_upload_userlist(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_upload_userlist(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    /**
     * Both strings start empty, not null, before either helper is created.
     */
    private void init(){
        iClubID = 0;
        iUserUID = 0;
        iRootUID = 0;
        iLevel = 0;
        bBanTalk = false;
        bBanOther = false;
        szClubName = "";
        szClubPublic = "";
        iAddCount = 0;
        iDelCount = 0;
    }

    public void pack(){
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iUserUID);
        ptl_pack.PutUInt32(iRootUID);
        ptl_pack.PutUInt08(iLevel);
        ptl_pack.PutSwitch(bBanTalk);
        ptl_pack.PutSwitch(bBanOther);
        ptl_pack.PutUniString(szClubName);
        ptl_pack.PutUniString(szClubPublic);
        ptl_pack.PutUInt16(iAddCount);
        ptl_pack.PutUInt16(iDelCount);
    }				
    public void unpack(){
        iClubID = ptl_unpack.GetUInt32();
        iUserUID = ptl_unpack.GetUInt32();
        iRootUID = ptl_unpack.GetUInt32();
        iLevel = ptl_unpack.GetUInt08();
        bBanTalk = ptl_unpack.GetSwitch();
        bBanOther = ptl_unpack.GetSwitch();
        szClubName = ptl_unpack.GetUniString();
        szClubPublic = ptl_unpack.GetUniString();
        iAddCount = ptl_unpack.GetUInt16();
        iDelCount = ptl_unpack.GetUInt16();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
