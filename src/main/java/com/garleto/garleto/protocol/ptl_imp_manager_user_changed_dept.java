/*
 * Moves three 32-bit IDs in one body, in the order iUserID, iDeptID, then iNewDeptID. The three
 * are of the same kind, so position alone tells them apart on the other end.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_user_changed_dept {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iUserID;
	public long iDeptID;
	public long iNewDeptID;

	public ptl_imp_manager_user_changed_dept(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_user_changed_dept(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_manager_user_changed_dept(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iUserID = 0;
		iDeptID = 0;
		iNewDeptID = 0;
	}
	
	/**
	 * Needs an instance built with an int constructor. On a byte-array instance ptl_pack is null,
	 * and the first call throws NullPointerException.
	 */
	public void pack()
	{
		ptl_pack.PutUInt32(iUserID);
		ptl_pack.PutUInt32(iDeptID);
		ptl_pack.PutUInt32(iNewDeptID);
	}
	
	public void unpack()
	{
		iUserID = ptl_unpack.GetUInt32();
		iDeptID = ptl_unpack.GetUInt32();
		iNewDeptID = ptl_unpack.GetUInt32();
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
