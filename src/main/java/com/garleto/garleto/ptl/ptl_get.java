/*
 * Reads a received message. The constructor wraps the bytes in a ptl_get_mem cursor, consumes the
 * 14-byte header at once, and records whether it matched. Every later Get call delegates to that
 * same cursor, so reading continues right after the header. The result of the check does not block
 * reading, so callers ask VerifyPackage before unpacking.
 */
package com.garleto.garleto.ptl;

public class ptl_get extends ptl_parent{
    private boolean verified_protocol;
    public ptl_get_mem  get;
    protected int ptl_ID;
    protected int iVersion;

    public ptl_get(byte [] pMemoryBuffer, int iMemoryCapacity){
        verified_protocol = false;
        get = null;

        get = new ptl_get_mem(pMemoryBuffer,iMemoryCapacity);
        verified_protocol = GetHeader(iMemoryCapacity);

    }

    /**
     * Reads all six header fields before testing any of them, so the cursor ends after the header
     * even when a test fails. The first value is the length that ptl_parent.GetBuffer wrote, and
     * it must equal the byte count given to the constructor. For example, a message packed to
     * GetPosition 23 must be opened with iMemoryCapacity 23.
     */
    private boolean GetHeader(int iCapacity){
        iMemoryCapacity = GetUInt32();
        ptl_ID = GetUInt32();
        byte ch1 = GetByte();
        byte ch2 = GetByte();
        byte ch3 = GetByte();
        byte ch4 = GetByte();
        iVersion = GetUInt16();

        if(ch1 != def_PTL_HEAD_1)
            return false;
        if(ch2 != def_PTL_HEAD_2)
            return false;
        if(ch3 != def_PTL_HEAD_3)
            return false;
        if(ch4 != def_PTL_HEAD_4)
            return false;
        if(iCapacity != iMemoryCapacity){
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the four marker bytes matched and the stored length equalled the
     * given capacity.
     */
    public boolean VerifyPackage(){
        return verified_protocol;
    }

    public int GetPtlID(){
        return ptl_ID;
    }

    public byte     GetByte(){return get.GetByte();}
    public void 	GetMemory(byte [] pMemory,int iLength){get.GetMemory(pMemory,iLength);};
    public void 	GetMemory(byte [] pMemory){get.GetMemory(pMemory);};
    public String 	GetString(short iCodeType){return get.GetString(iCodeType);};
    public String   GetString(short iCodeType,int iLength){return get.GetString(iCodeType,iLength);};
    public String   GetAniString(){return get.GetAniString();};
    public String   GetUniString(){return get.GetUniString();};
    public short	GetUInt08(){return get.GetUInt08();};
    public short	GetUInt16(){return get.GetUInt16();};
    public short    GetBool08(){return get.GetBool08();};
    public boolean  GetSwitch(){return get.GetSwitch();};
    public int		GetUInt32(){return get.GetUInt32();};
    public long	    GetUInt64(){return get.GetUInt64();};
    public int      GetProtocolVersion() { return iVersion; }

}
