/*
 * Packs or unpacks a password-change message: a 32-bit user id, an 8-bit result, then the old and
 * new password strings. The byte-array constructor makes a reader, and the others make a writer.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_password 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public long iUserID;
	public String szOldPassword;
	public String szNewPassword;
	public short iResult;

	public ptl_imp_update_password(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_update_password(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	public ptl_imp_update_password(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iUserID = 0;
		iResult = 0;
		szOldPassword = "";
		szNewPassword = "";
	}

	public void pack()
	{
		this.ptl_pack.PutUInt32(iUserID);
		// iResult is written second, before both strings, even when init() leaves it at 0;
		// unpack() expects it in that position.
		this.ptl_pack.PutUInt08(iResult);
		this.ptl_pack.PutAniString(szOldPassword);
		this.ptl_pack.PutAniString(szNewPassword);
	}

	/**
	 * The strings are read old then new, so swapping these two calls would swap which password
	 * lands in which field.
	 */
	public void unpack()
	{
		iUserID = this.ptl_unpack.GetUInt32();
		iResult = this.ptl_unpack.GetUInt08();
		szOldPassword = this.ptl_unpack.GetAniString();
		szNewPassword = this.ptl_unpack.GetAniString();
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
