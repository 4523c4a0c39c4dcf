/*
 * Carries one user's ID, nickname, show text and state byte in both directions. The first two
 * constructors make a writer whose header is already written, so pack followed by GetBuffer and
 * GetPosition yields the bytes and their length to send. The third constructor wraps received
 * bytes and reads their header, after which unpack fills the fields. The field order in pack and
 * unpack must match.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_show {
    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public long	    iUserID;    	        // 用户 ID
    public String	szName;		            // 用户昵称
    public String   szShow;
    public short	iUserState;	            // 用户状态

    /**
     * Only the helper made here is set and ptl_unpack stays null, so this instance can pack but
     * not unpack.
     */
    public ptl_imp_update_show(int ptl_id,int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
    }

    public ptl_imp_update_show(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
    }

    public ptl_imp_update_show(byte [] pMemoryBuffer,int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
    }

    private void init(){
        iUserID = 0;
        szName = "";
        szShow = "";
        iUserState = 0;
    }

    /**
     * With the name "Al" and an empty show text, the body is 4 + 3 + 1 + 1 = 9 bytes after the
     * 14-byte header, so GetPosition then returns 23.
     */
    public void pack(){
        ptl_pack.PutUInt32(iUserID);
        ptl_pack.PutUniString(szName);
        ptl_pack.PutUniString(szShow);
        ptl_pack.PutUInt08(iUserState);
    }

    public void unpack(){
        iUserID = ptl_unpack.GetUInt32();
        szName = ptl_unpack.GetUniString();
        szShow = ptl_unpack.GetUniString();
        iUserState = ptl_unpack.GetUInt08();
    }

    public byte[] GetBuffer(){
        return ptl_pack.GetBuffer();
    }

    public int GetPosition(){
        return ptl_pack.GetPosition();
    }

}
