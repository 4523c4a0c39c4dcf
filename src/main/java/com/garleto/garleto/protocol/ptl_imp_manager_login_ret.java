/*
 * Carries the reply to a manager login: the online count, a UInt08 state for each of seven
 * services, six ports, a maximum user count and two version fields. pack() writes the fields
 * through the packer made by the sending constructors, and unpack() reads them back in the same
 * order through the reader made from a received buffer. Each instance holds only one of the two.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_login_ret {
	public long iOnlineCount;
	/**
	 * The seven state values are each sent as UInt08, in this declaration order.
	 */
	public short iKernelServerState;
	public short iLoginServerState;
	public short iWebServerState;
	public short iPushServerState;
	public short iDiskServerState;
	public short iMySQLServerState;
	public short iIMSDKServerState;
	
	/**
	 * The six ports are written as UInt16, in this order, after all seven states.
	 */
	public short iKernelPort;
	public short ip2pPort;
	public short iDataPort;
	public short iDiskPort;
	public short iDbPort;
	public short iWebPort;

	/**
	 * Sent as UInt32 after the ports; a long keeps values up to 4294967295 positive.
	 */
	public long iMaxUserCount;
	public boolean bVerifiedVersion;
	public short iProductVersionType;
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;

	public ptl_imp_manager_login_ret(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_login_ret(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
    public ptl_imp_manager_login_ret(byte[] pMemoryBuffer, int iMemoryCapacity) {
    	init();
    	ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }	
    
	private void init() {
		iOnlineCount = 0;
		iKernelServerState = 0;
		iLoginServerState = 0;
		iWebServerState = 0;
		iPushServerState = 0;
		iDiskServerState = 0;
		iMySQLServerState = 0;
		iIMSDKServerState = 0;
		iKernelPort = 0;
		ip2pPort = 0;
		iDataPort = 0;
		iDiskPort = 0;
		iDbPort = 0;
		iWebPort = 0;
		iMaxUserCount = 0;
		bVerifiedVersion = false;
		iProductVersionType = 0;
	}
		
    public byte[] GetBuffer()
    {
        return ptl_pack.GetBuffer();
    }
    
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}

	/**
	 * The layout is the count, then seven UInt08 states, six UInt16 ports, the UInt32 maximum, one
	 * switch and a UInt08 type. unpack() must read exactly this sequence, so any new field has to
	 * go in at the same place in both methods.
	 */
	public void pack() {
		ptl_pack.PutUInt32(iOnlineCount);
		ptl_pack.PutUInt08(iKernelServerState);
		ptl_pack.PutUInt08(iLoginServerState);
		ptl_pack.PutUInt08(iWebServerState);
		ptl_pack.PutUInt08(iPushServerState);
		ptl_pack.PutUInt08(iDiskServerState);
		ptl_pack.PutUInt08(iMySQLServerState);
		ptl_pack.PutUInt08(iIMSDKServerState);
		ptl_pack.PutUInt16(iKernelPort);
		ptl_pack.PutUInt16(ip2pPort);
		ptl_pack.PutUInt16(iDataPort);
		ptl_pack.PutUInt16(iDiskPort);
		ptl_pack.PutUInt16(iDbPort);
		ptl_pack.PutUInt16(iWebPort);
		ptl_pack.PutUInt32(iMaxUserCount);
		ptl_pack.PutSwitch(bVerifiedVersion);
		ptl_pack.PutUInt08(iProductVersionType);
	}

	public void unpack() {
		iOnlineCount = ptl_unpack.GetUInt32();
		iKernelServerState = ptl_unpack.GetUInt08();
		iLoginServerState = ptl_unpack.GetUInt08();
		iWebServerState = ptl_unpack.GetUInt08();
		iPushServerState = ptl_unpack.GetUInt08();
		iDiskServerState = ptl_unpack.GetUInt08();
		iMySQLServerState = ptl_unpack.GetUInt08();
		iIMSDKServerState = ptl_unpack.GetUInt08();
		iKernelPort = ptl_unpack.GetUInt16();
		ip2pPort = ptl_unpack.GetUInt16();
		iDataPort = ptl_unpack.GetUInt16();
		iDiskPort = ptl_unpack.GetUInt16();
		iDbPort = ptl_unpack.GetUInt16();
		iWebPort = ptl_unpack.GetUInt16();
		iMaxUserCount = ptl_unpack.GetUInt32();
		bVerifiedVersion = ptl_unpack.GetSwitch();
		iProductVersionType = ptl_unpack.GetUInt08();
	}
}
