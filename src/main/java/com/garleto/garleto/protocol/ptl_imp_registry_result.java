/*
 * Reports the outcome of a registration: a user UID, a result code, an error code and the account
 * name. pack emits one 32-bit field, two 8-bit fields and one Uni string through ptl_pack, and
 * unpack must read them in that order through ptl_unpack. The zero and empty defaults set by init
 * are what a fresh writer sends if the caller sets nothing.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_registry_result
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_registry_result(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_registry_result(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_registry_result(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iUserUID = 0;
		this.iResult = 0;
		this.iErrorID = 0;
		this.szAccount = "";
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUInt08(iResult);
		ptl_pack.PutUInt08(iErrorID);
		ptl_pack.PutUniString(szAccount);
	}

	public void unpack()
	{		
		iUserUID = ptl_unpack.GetUInt32();
		iResult = ptl_unpack.GetUInt08();
		iErrorID = ptl_unpack.GetUInt08();
		szAccount = ptl_unpack.GetUniString();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public long  iUserUID;  //用户UID
	public short iResult;   //注册结果
	public short iErrorID;  //错误信息
	public String szAccount; //注册帐号
}
