/*
 * Carries login details as a protocol message: account, password, server and local IP text, local
 * port, device type and client version. pack writes them through ptl_put and unpack reads them
 * back through ptl_get in the same order; the constructor chosen decides which of the two exists.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_login {

	public String szAccount;			// 用户名  		
	public String szPassword;			// 密码  		
	public String szServerIP;			// 服务器IP  		
	public String szLocalIP;			// 客户机IP  		
	public short iLocalPort;			// 客户机端口  		
	public short iDeviceType;			// 登录设备类型  		
	public long iClietnVersion;
	
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public ptl_imp_login(int ptl_id,int iMemoryCapacity){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}
	
	public ptl_imp_login(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}
		
	public ptl_imp_login(byte[] pMemoryBuffer,int iMemoryCapacity){
		this.init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}
	
	/**
	 * Strings start as empty rather than null, so each one has a value before pack runs.
	 */
	private void init()
	{
		szAccount = "";
		szPassword = "";
		szServerIP = "";
		szLocalIP = "";
		iLocalPort = 0;
		iDeviceType = 0;
		iClietnVersion = 0;
	}
	public void pack()
	{
		// The account goes through the Uni string writer while the other three strings use the Ani
		// one; unpack mirrors this choice, and sender and receiver must agree on it or every later
		// field is misread.
		ptl_pack.PutUniString(szAccount);
		ptl_pack.PutAniString(szPassword);
		ptl_pack.PutAniString(szServerIP);
		ptl_pack.PutAniString(szLocalIP);
		ptl_pack.PutUInt16(iLocalPort);
		ptl_pack.PutUInt08(iDeviceType);
		ptl_pack.PutUInt32(iClietnVersion);
	}
	
	public void unpack()
	{
		this.szAccount = ptl_unpack.GetUniString();
		this.szPassword = ptl_unpack.GetAniString();
		this.szServerIP = ptl_unpack.GetAniString();
		this.szLocalIP = ptl_unpack.GetAniString();
		this.iLocalPort = ptl_unpack.GetUInt16();
		this.iDeviceType = ptl_unpack.GetUInt08();
		this.iClietnVersion = ptl_unpack.GetUInt32();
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
