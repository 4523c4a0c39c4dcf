/*
 * Carries the result of a user-info update: a 32-bit user id followed by an 8-bit result code. The
 * constructor used selects a ptl_put writer or a ptl_get reader.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_info_ret 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public long iUserUID;
	/**
	 * This is packed in the 8-bit form after the id; its codes are not defined here, and init()
	 * leaves it at 0.
	 */
	public short iResult;
	
	public ptl_imp_update_info_ret(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_update_info_ret(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	public ptl_imp_update_info_ret(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iUserUID = 0;
		iResult = 0;
	}

	public void pack()
	{
		this.ptl_pack.PutUInt32(iUserUID);
		this.ptl_pack.PutUInt08(iResult);
	}

	public void unpack()
	{
		iUserUID = this.ptl_unpack.GetUInt32();
		iResult = this.ptl_unpack.GetUInt08();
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
