/*
 * Writes a user record (UID, department ID, sex code and two text fields) into a message buffer
 * and parses it back. pack and unpack walk the same five fields in the same order, so adding,
 * removing or retyping a field means changing both methods together. The constructor chosen
 * decides whether ptl_pack or ptl_unpack is set.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_registry_broadcast
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_registry_broadcast(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_registry_broadcast(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_registry_broadcast(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iUserUID = 0;
		this.iDeptID = 0;
		this.bSex = 0;
		this.szAccount = "";
		this.szName = "";
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUInt32(iDeptID);
		// Sex is sent as an 8-bit code rather than as a switch, as ptl_imp_registry_info does, so
		// all of the 0/1/2 values listed on bSex can be carried.
		ptl_pack.PutUInt08(bSex);
		ptl_pack.PutUniString(szAccount);
		ptl_pack.PutUniString(szName);
	}

	public void unpack()
	{		
		iUserUID = ptl_unpack.GetUInt32();
		iDeptID = ptl_unpack.GetUInt32();
		bSex = ptl_unpack.GetUInt08();
		szAccount = ptl_unpack.GetUniString();
		szName = ptl_unpack.GetUniString();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public long  iUserUID;  //用户UID
	public long  iDeptID;   //部门ID
	public short bSex;      //性别   0id自动处理     1:man       2:girl
	public String szAccount; //账号
	public String szName;    //用户名
}
