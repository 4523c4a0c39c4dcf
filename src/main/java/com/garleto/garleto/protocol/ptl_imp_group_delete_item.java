/*
 * Carries a result code, owner UID, flag ID and group ID as one protocol message, in the same
 * field order as ptl_imp_group_change_item. The ptl_id constructors build an outgoing message
 * through ptl_put, and the byte-array constructor wraps a received buffer in ptl_get for unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_group_delete_item 
{
	public short iResult;  
	public long iOwnerUID;  
	public long iFlagID;    
	public long iGroupID;  
	
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public ptl_imp_group_delete_item(int ptl_id,int iMemoryCapacity){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}
	
	public ptl_imp_group_delete_item(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}
		
	public ptl_imp_group_delete_item(byte[] pMemoryBuffer,int iMemoryCapacity){
		this.init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}
		
	/**
	 * Zeroes every field, so a message packed without setting them sends zeros.
	 */
	private void init()
	{
		iResult = 0;
		iOwnerUID = 0;
		iFlagID = 0;
		iGroupID = 0;
	}
	
	public void pack()
	{
		ptl_pack.PutUInt08(iResult);
		ptl_pack.PutUInt32(iOwnerUID);
		ptl_pack.PutUInt32(iFlagID);
		ptl_pack.PutUInt32(iGroupID);
	}
	
	public void unpack()
	{
		iResult = ptl_unpack.GetUInt08();
		iOwnerUID = ptl_unpack.GetUInt32();
		iFlagID = ptl_unpack.GetUInt32();
		iGroupID = ptl_unpack.GetUInt32();
	}
	
	/**
	 * Valid only on an instance built for sending.
	 */
	public byte[] GetBuffer()
	{
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}	
}
