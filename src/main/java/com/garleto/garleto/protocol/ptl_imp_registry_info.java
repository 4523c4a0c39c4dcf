/*
 * Carries a registration request or setting: registration type, a department ID, account, name,
 * sex, password and a begin/end window. pack writes these eight fields through ptl_pack and unpack
 * reads them through ptl_unpack in the same order. Swapping a Uni string call for an Ani one in
 * only one of the two methods would shift every later field.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_registry_info
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_registry_info(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_registry_info(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_registry_info(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iRegType = 0;
		this.iDeptID = 0;
		this.szAccount = "";
		this.szName = "";
		this.bSex = false;
		this.szPassword = "";
		this.iRegBegin = 0;
		this.iRegEnd = 0;
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt08(iRegType);
		ptl_pack.PutUInt32(iDeptID);
		ptl_pack.PutUniString(szAccount);
		ptl_pack.PutUniString(szName);
		ptl_pack.PutSwitch(bSex);
		// The password is the only string here sent in the Ani form, so the reader must call
		// GetAniString at this same position.
		ptl_pack.PutAniString(szPassword);
		ptl_pack.PutUInt32(iRegBegin);
		ptl_pack.PutUInt32(iRegEnd);
	}

	public void unpack()
	{		
		iRegType = ptl_unpack.GetUInt08();
		// This is read as a plain number whatever iRegType holds; callers use iRegType to decide
		// whether it means a department ID or an invitation code.
		iDeptID = ptl_unpack.GetUInt32();
		szAccount = ptl_unpack.GetUniString();
		szName = ptl_unpack.GetUniString();
		bSex = ptl_unpack.GetSwitch();
		szPassword = ptl_unpack.GetAniString();
		iRegBegin = ptl_unpack.GetUInt32();
		iRegEnd = ptl_unpack.GetUInt32();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public short  iRegType;  //注册类型    1:按部门统一注册     2:允许用户自行注册(自行注册必须邀请码)
	public long  iDeptID;   //如果iRegType=1,则此ID为用户自动注册的部门ID,如果iRegType=2,则此处为邀请码
	public String szAccount; //账号
	public String szName;    //用户名
	public boolean bSex;  //性别   true:man       false:girl
	public String szPassword; //密码
	public long  iRegBegin;  //开放自注册起始日期
	public long  iRegEnd;    //开放自注册结束日期
}
