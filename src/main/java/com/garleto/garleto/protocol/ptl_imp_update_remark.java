/*
 * Serializes a remark update: an owner id, a user id and a remark string. Sending goes through the
 * ptl_put writer made by the ptl_id constructors, and receiving goes through the ptl_get reader
 * made from a byte array.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_remark 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public long iOwnerUID;
	public long iUserUID;
	public String szRemark;

	public ptl_imp_update_remark(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_update_remark(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	public ptl_imp_update_remark(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iOwnerUID = 0;
		iUserUID = 0;
		szRemark = "";
	}

	/**
	 * The owner id precedes the user id; both are 32-bit values of the same type, so swapping them
	 * here or in unpack() would pass without error but exchange the two ids.
	 */
	public void pack()
	{
		this.ptl_pack.PutUInt32(iOwnerUID);
		this.ptl_pack.PutUInt32(iUserUID);
		// The remark uses the Uni string form, and the reading side uses GetUniString to match.
		this.ptl_pack.PutUniString(szRemark);
	}

	public void unpack()
	{
		iOwnerUID = this.ptl_unpack.GetUInt32();
		iUserUID = this.ptl_unpack.GetUInt32();
		szRemark = ptl_unpack.GetUniString();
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
