/*
 * Carries a user's online-state update, including device, network, two ports and three flags, in
 * both directions. A writer instance, made by the first two constructors, has its header written
 * at construction, so pack followed by GetBuffer and GetPosition gives the bytes to send. A reader
 * instance, made by the third constructor, checks the header of received bytes, and unpack then
 * fills the fields. pack and unpack walk the same field order, so any new field must be added at
 * the same place in both.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_state {
    public long	    iUserID;        // 用户 ID
    public short	iState;	        // 用户在线状态
    public short    iStateType;     // 换机登录还是更新状态
    public short    iDeviceType;    // 设备类型
    public String   szDeviceDesc;   // 设备描述
    public short    iNetworkType;   // 网络类型
    public short	iP2PTcpPort;	// TCP 端口
    public short    iP2PUdpPort;    // UDP 端口
    public boolean  bFromBroadcase; // 是否从广播来的
    public boolean  bFirstTime;     // 是否第一次
    public boolean  bForAppBeingFront; // 是否程序从后台切换到前台

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;


    /**
     * Only ptl_pack is created here, so pack, GetBuffer and GetPosition work while ptl_unpack
     * stays null.
     */
    public ptl_imp_update_state(int ptl_id,int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
    }

    public ptl_imp_update_state(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
    }

    /**
     * Only ptl_unpack is created here and ptl_pack stays null, so only unpack may be called.
     */
    public ptl_imp_update_state(byte [] pMemoryBuffer,int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
    }

    private void init(){
        iUserID = 0;
        iState = 0;
        iStateType = 0;
        iDeviceType = 0;
        szDeviceDesc = "";
        iNetworkType = 0;
        iP2PTcpPort = 0;
        iP2PUdpPort = 0;
        bFromBroadcase = false;
        bFirstTime = false;
        bForAppBeingFront = false;
    }

    /**
     * Writes a 4-byte ID, three single bytes, a zero-terminated UTF-8 description, one network
     * byte, two 2-byte ports, and three flags as 0/1 bytes. With an empty description this is 4 +
     * 3 + 1 + 1 + 4 + 3 = 16 bytes after the 14-byte header.
     */
    public void pack(){
        ptl_pack.PutUInt32(iUserID);
        ptl_pack.PutUInt08(iState);
        ptl_pack.PutUInt08(iStateType);
        ptl_pack.PutUInt08(iDeviceType);
        ptl_pack.PutUniString(szDeviceDesc);
        ptl_pack.PutUInt08(iNetworkType);
        ptl_pack.PutUInt16(iP2PTcpPort);
        ptl_pack.PutUInt16(iP2PUdpPort);
        ptl_pack.PutSwitch(bFromBroadcase);
        ptl_pack.PutSwitch(bFirstTime);
        ptl_pack.PutSwitch(bForAppBeingFront);
    }

    /**
     * Reads in exactly the order pack writes. A port above 32767 comes back negative because
     * GetUInt16 returns a signed short. Any flag byte other than 1 reads as false.
     */
    public void unpack(){
        iUserID = ptl_unpack.GetUInt32();
        iState = ptl_unpack.GetUInt08();
        iStateType = ptl_unpack.GetUInt08();
        iDeviceType = ptl_unpack.GetUInt08();
        szDeviceDesc = ptl_unpack.GetUniString();
        iNetworkType = ptl_unpack.GetUInt08();
        iP2PTcpPort = ptl_unpack.GetUInt16();
        iP2PUdpPort = ptl_unpack.GetUInt16();
        bFromBroadcase = ptl_unpack.GetSwitch();
        bFirstTime = ptl_unpack.GetSwitch();
        bForAppBeingFront = ptl_unpack.GetSwitch();
    }

    public byte[] GetBuffer(){
        return ptl_pack.GetBuffer();
    }

    public int GetPosition(){
        return ptl_pack.GetPosition();
    }

}
