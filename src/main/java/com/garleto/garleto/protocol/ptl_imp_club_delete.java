/*
 * Packs or unpacks a result byte, a club ID and a root UID for one protocol message. The
 * constructor decides which helper exists: the byte-array form builds only ptl_unpack, and the
 * ptl_id forms build only ptl_pack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//解散群
public class ptl_imp_club_delete {
    public short iResult;
    public long iClubID;
    public long iRootUID;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_delete(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_delete(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_delete(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init() {
        iResult = 0;
        iClubID = 0;
        iRootUID = 0;
    }

    /**
     * Wire layout is one byte from PutUInt08, then two PutUInt32 values; unpack reads them back in
     * the same order.
     */
    public void pack() {
        ptl_pack.PutUInt08(iResult);
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iRootUID);
    }				
    public void unpack() {
        iResult = ptl_unpack.GetUInt08();
        iClubID = ptl_unpack.GetUInt32();
        iRootUID = ptl_unpack.GetUInt32();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
