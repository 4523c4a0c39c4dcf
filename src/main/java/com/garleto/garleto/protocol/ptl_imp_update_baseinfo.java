/*
 * Serializes a basic user-profile update: a 32-bit user id, a sex switch and five text fields. The
 * constructors decide whether the instance packs through ptl_put or unpacks through ptl_get. Every
 * string goes through the Uni string calls, so the reading side must use GetUniString at the same
 * positions.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_baseinfo 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public long iUserUID;
	/**
	 * This is written with PutSwitch and read with GetSwitch, so it is a boolean on the wire
	 * rather than a numeric code.
	 */
	public boolean bSex;
	public String szName;						//用户名 unicode codepage UTF-8
	public String szShow;						//昵称 unicode codepage UTF-8
	public String szTel;
	public String szJobs;
	public String szMobile;

	public ptl_imp_update_baseinfo(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_update_baseinfo(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	public ptl_imp_update_baseinfo(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iUserUID = 0;
		bSex = false;
		szName = "";
		szShow = "";
		szTel = "";
		szJobs = "";
		szMobile = "";
	}

	/**
	 * The order is id, sex, name, nickname, tel, jobs, mobile; init() leaves every string as "" so
	 * unset fields still take their slot.
	 */
	public void pack()
	{
		this.ptl_pack.PutUInt32(iUserUID);
		this.ptl_pack.PutSwitch(bSex);
		this.ptl_pack.PutUniString(szName);
		this.ptl_pack.PutUniString(szShow);
		this.ptl_pack.PutUniString(szTel);
		this.ptl_pack.PutUniString(szJobs);
		this.ptl_pack.PutUniString(szMobile);
	}

	/**
	 * This reads in pack()'s order; a swapped pair of string calls would silently swap those two
	 * fields, since all five have the same type.
	 */
	public void unpack()
	{
		iUserUID = this.ptl_unpack.GetUInt32();
		bSex = this.ptl_unpack.GetSwitch();
		szName = this.ptl_unpack.GetUniString();
		szShow = this.ptl_unpack.GetUniString();
		szTel = this.ptl_unpack.GetUniString();
		szJobs = this.ptl_unpack.GetUniString();
		szMobile = this.ptl_unpack.GetUniString();
	}
	
	public byte[] GetBuffer()
	{
		return this.ptl_pack.GetBuffer();
	}

	public int GetPosition()
	{
		return this.ptl_pack.GetPosition();
	}
}
