/*
 * Carries a server login or status record: a 32-bit check value, the bIsDog switch, a version-type
 * code and a running switch. init zeroes them, pack writes them through ptl_pack, and unpack reads
 * them through ptl_unpack in the same order. An instance made from a byte array has no writer, so
 * calling pack, GetBuffer or GetPosition on it throws NullPointerException.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_sdkserver_login
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_sdkserver_login(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_sdkserver_login(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_sdkserver_login(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iPtlID = 0;
		this.bIsDog = false;
		this.iVersionType = 0;
		this.bIsRunning = false;
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt32(iPtlID);
		ptl_pack.PutSwitch(bIsDog);
		ptl_pack.PutUInt08(iVersionType);
		ptl_pack.PutSwitch(bIsRunning);
	}

	public void unpack()
	{		
		iPtlID = ptl_unpack.GetUInt32();
		bIsDog = ptl_unpack.GetSwitch();
		iVersionType = ptl_unpack.GetUInt08();
		bIsRunning = ptl_unpack.GetSwitch();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public long  iPtlID;        //唯一校验
	public boolean bIsDog;      //true:内存狗   false:本地狗
	public short iVersionType;  //版本类型    0：免费版       1:专业版
	public boolean bIsRunning;  //是否启动服务
}
