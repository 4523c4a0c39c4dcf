/*
 * Carries a client's login request to the login server: a UInt32 packet check id followed by two
 * flag values. The sending constructors prepare a packer for pack(), and the buffer constructor
 * prepares a reader for unpack(). Only the matching one of ptl_pack or ptl_unpack is non-null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_loginserver_login {
	public long iPtlID;					//客户端随机包验证ID
	public boolean bIsDog;				//客户端是否有狗
	public boolean bVNCServer;			//VNC服务器网关模式	
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	
	public ptl_imp_loginserver_login(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_loginserver_login(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
    public ptl_imp_loginserver_login(byte[] pMemoryBuffer, int iMemoryCapacity) {
    	init();
    	ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }		
	private void init() {
		iPtlID = 0;
		bIsDog = false;
		bVNCServer = false;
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
	 * The order must match unpack(): the id first, then bIsDog, then bVNCServer.
	 */
	public void pack() {
		ptl_pack.PutUInt32(iPtlID);
		ptl_pack.PutSwitch(bIsDog);
		ptl_pack.PutSwitch(bVNCServer);
	}

	public void unpack() {
		iPtlID = ptl_unpack.GetUInt32();
		bIsDog = ptl_unpack.GetSwitch();
		bVNCServer = ptl_unpack.GetSwitch();
	}
}
