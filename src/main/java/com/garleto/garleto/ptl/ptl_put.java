/*
 * Starts every outgoing message by writing its 14-byte header at construction: a 4-byte length
 * placeholder, the ID, four marker bytes and a 2-byte version. With no version given, the version
 * is 99.
 */
package com.garleto.garleto.ptl;

public class ptl_put extends ptl_put_mem {
    int iVersion;

    public ptl_put(int ptl_id,int iMemoryCapacityIn){
        super(iMemoryCapacityIn);
        iVersion = 99;
        PutHeader(ptl_id);
    }

    public ptl_put(int ptl_id,int iMemoryCapacityIn,int iProtocolVersion){
        super(iMemoryCapacityIn);
        iVersion = iProtocolVersion;
        PutHeader(ptl_id);
    }

    /**
     * The header takes 4 + 4 + 4 + 2 = 14 bytes, so iForResetPosition becomes 14. Reset then
     * rewinds only the body and keeps the header for reuse.
     */
    public void PutHeader(int ptl_id){
        PutUInt32(0);      // capacity
        PutUInt32(ptl_id); // ptl id

        PutByte(def_PTL_HEAD_1);
        PutByte(def_PTL_HEAD_2);
        PutByte(def_PTL_HEAD_3);
        PutByte(def_PTL_HEAD_4);

        PutUInt16(iVersion);     // put the protocol version

        iForResetPosition = iMemoryPosition;
    }

    public void Reset(){
        iMemoryPosition = iForResetPosition;
    }

    public void SetPosition(int iPosition){
        iMemoryPosition = iPosition;
    }
}
