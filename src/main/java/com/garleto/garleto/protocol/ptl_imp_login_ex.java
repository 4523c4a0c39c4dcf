/*
 * Carries an extended login record: user UID, device type and description, network type, login
 * account and state, client version, push client ID, and two values commented as a TCP key and a
 * UDP check string. pack writes these ten fields through ptl_put and unpack reads them through
 * ptl_get in the same order, so any new field must go in at the same place in both methods.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_login_ex 
{
	public long iUserUID;			// 用户ID  		
	public short iDeviceType;			// 设备类型  		
	public String szDeviceDesc;			// 设备标识  		
	public short iNetType;			// 网络类型  		
	public String szLoginAccount;			// 登录帐号  		
	public short iLoginState;			// 初始化登录状态  		
	public long iClientVersion;			// 客户端版本  		
	public long iPushClientID;			// 推送客户端ID  		
	public long iTcpValue;			// 客户端协议密钥  		
	public long iUdpValue;			// 客户ID校验串  		
	
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public ptl_imp_login_ex(int ptl_id,int iMemoryCapacity){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}
	
	public ptl_imp_login_ex(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}
		
	/**
	 * For received messages, unpack then fills the fields from pMemoryBuffer; pack must not be
	 * called, because ptl_pack stays null.
	 */
	public ptl_imp_login_ex(byte[] pMemoryBuffer,int iMemoryCapacity){
		this.init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}
		
	private void init()
	{
		iUserUID = 0;
		iDeviceType = 0;
		szDeviceDesc = "";
		iNetType = 0;
		szLoginAccount = "";
		iLoginState = 0;
		iClientVersion = 0;
		iPushClientID = 0;
		iTcpValue = 0;
		iUdpValue = 0;
	}
	
	public void pack()
	{
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUInt08(iDeviceType);
		// Both strings in this message use the Uni string writer, unlike the password and IP
		// strings in ptl_imp_login.
		ptl_pack.PutUniString(szDeviceDesc);
		ptl_pack.PutUInt08(iNetType);
		ptl_pack.PutUniString(szLoginAccount);
		ptl_pack.PutUInt08(iLoginState);
		ptl_pack.PutUInt32(iClientVersion);
		ptl_pack.PutUInt32(iPushClientID);
		ptl_pack.PutUInt32(iTcpValue);
		ptl_pack.PutUInt32(iUdpValue);
	}
	
	public void unpack()
	{
		iUserUID = ptl_unpack.GetUInt32();
		iDeviceType = ptl_unpack.GetUInt08();
		szDeviceDesc = ptl_unpack.GetUniString();
		iNetType = ptl_unpack.GetUInt08();
		szLoginAccount = ptl_unpack.GetUniString();
		iLoginState = ptl_unpack.GetUInt08();
		iClientVersion = ptl_unpack.GetUInt32();
		iPushClientID = ptl_unpack.GetUInt32();
		iTcpValue = ptl_unpack.GetUInt32();
		iUdpValue = ptl_unpack.GetUInt32();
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
