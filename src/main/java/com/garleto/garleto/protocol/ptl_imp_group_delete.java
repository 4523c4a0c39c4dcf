/*
 * Carries a result code, owner UID and group ID as one protocol message, written by pack and read
 * back by unpack in that same order. Use a ptl_id constructor to build a message to send, and call
 * pack before GetBuffer and GetPosition; use the byte-array constructor for a received message.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_group_delete 
{
	public short iResult;  
	public long iOwnerUID;  
	public long iGroupID;  
	
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public ptl_imp_group_delete(int ptl_id,int iMemoryCapacity){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}
	
	public ptl_imp_group_delete(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}
		
	public ptl_imp_group_delete(byte[] pMemoryBuffer,int iMemoryCapacity){
		this.init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}
		
	private void init()
	{
		iResult = 0;
		iOwnerUID = 0;
		iGroupID = 0;
	}
	
	/**
	 * Throws NullPointerException on an instance built from the byte-array constructor, because
	 * ptl_pack is null there.
	 */
	public void pack()
	{
		ptl_pack.PutUInt08(iResult);
		ptl_pack.PutUInt32(iOwnerUID);
		ptl_pack.PutUInt32(iGroupID);
	}
	
	public void unpack()
	{
		iResult = ptl_unpack.GetUInt08();
		iOwnerUID = ptl_unpack.GetUInt32();
		iGroupID = ptl_unpack.GetUInt32();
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
