/*
 * Holds a club ID, a user UID and two compression values for one protocol message. unpack reads
 * them from a received buffer, and pack writes them into a new one. Each instance gets either
 * ptl_unpack or ptl_pack from its constructor, never both.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//查询群结构包
public class ptl_imp_club_get_struct {
    public long iClubID;
    public long iUserUID;
    /**
     * Despite the flag-like name this is a short sent as one byte by PutUInt08, not a boolean
     * switch as in ptl_imp_club_update_userlist.
     */
    public short bCompressed;
    public short iCompressLen;
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_club_get_struct(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_club_get_struct(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_club_get_struct(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init() {
        iClubID = 0;
        iUserUID = 0;
        bCompressed = 0;
        iCompressLen = 0;
    }

    public void pack() {
        ptl_pack.PutUInt32(iClubID);
        ptl_pack.PutUInt32(iUserUID);
        ptl_pack.PutUInt08(bCompressed);
        ptl_pack.PutUInt16(iCompressLen);
    }				
    /**
     * Reading stops after iCompressLen; nothing past the two-byte length field is consumed here.
     */
    public void unpack() {
        iClubID = ptl_unpack.GetUInt32();
        iUserUID = ptl_unpack.GetUInt32();
        bCompressed = ptl_unpack.GetUInt08();
        iCompressLen = ptl_unpack.GetUInt16();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
