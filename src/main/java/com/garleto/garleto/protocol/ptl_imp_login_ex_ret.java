/*
 * Carries the reply to an extended login: result, server version, serial number, device serial,
 * TCP check value, a timeout flag, version number and NAT IP text. pack writes them through
 * ptl_put and unpack reads them through ptl_get in one fixed order, with the boolean sent through
 * PutSwitch and read back by GetSwitch.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_login_ex_ret 
{
	public short iLoginResult;			// 登录结果  		
	public long iKernelServerVersion;			// 服务器版本  		
	public long iTimeStreamSerialID;			// 流水号  		
	public short iDeviceID;			// 设备流水号  		
	public long iTcpValue;			// TCP校验值  		
	/**
	 * Starts false from init, and sits between iTcpValue and iVersionIID in the message.
	 */
	public boolean bTryTimeOut;
	public long iVersionIID;			// 版本号  		
	public String szNatIP;      
	
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public ptl_imp_login_ex_ret(int ptl_id,int iMemoryCapacity){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}
	
	public ptl_imp_login_ex_ret(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}
		
	public ptl_imp_login_ex_ret(byte[] pMemoryBuffer,int iMemoryCapacity){
		this.init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}
		
	private void init()
	{
		iLoginResult = 0;
		iKernelServerVersion = 0;
		iTimeStreamSerialID = 0;
		iDeviceID = 0;
		iTcpValue = 0;
		bTryTimeOut = false;
		iVersionIID = 0;
		szNatIP = "";
	}
	
	public void pack()
	{
		ptl_pack.PutUInt08(iLoginResult);
		ptl_pack.PutUInt32(iKernelServerVersion);
		ptl_pack.PutUInt32(iTimeStreamSerialID);
		ptl_pack.PutUInt16(iDeviceID);
		ptl_pack.PutUInt32(iTcpValue);
		ptl_pack.PutSwitch(bTryTimeOut);
		ptl_pack.PutUInt32(iVersionIID);
		// Written last, so a reader has to consume every earlier field before it reaches this one.
		ptl_pack.PutAniString(szNatIP);
	}
	
	public void unpack()
	{
		iLoginResult = ptl_unpack.GetUInt08();
		iKernelServerVersion = ptl_unpack.GetUInt32();
		iTimeStreamSerialID = ptl_unpack.GetUInt32();
		iDeviceID = ptl_unpack.GetUInt16();
		iTcpValue = ptl_unpack.GetUInt32();
		bTryTimeOut = ptl_unpack.GetSwitch();
		iVersionIID = ptl_unpack.GetUInt32();
		szNatIP = ptl_unpack.GetAniString();
	}
	
	public byte[] GetBuffer()
	{
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}
}
