/*
 * Carries a result code, owner UID, flag ID and group ID as one protocol message. The two ptl_id
 * constructors prepare a ptl_put writer for sending, and the byte-array constructor wraps received
 * bytes in a ptl_get reader, so each instance can either pack or unpack but not both.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_group_change_item 
{
	public short iResult;  
	public long iOwnerUID;  
	public long iFlagID;  
	public long iGroupID;	
	
	/**
	 * Only one of the writer and the reader is set, by whichever constructor ran; the other stays
	 * null.
	 */
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public ptl_imp_group_change_item(int ptl_id,int iMemoryCapacity){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}
	
	public ptl_imp_group_change_item(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}
		
	public ptl_imp_group_change_item(byte[] pMemoryBuffer,int iMemoryCapacity){
		this.init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}
		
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
	
	/**
	 * Reads the fields in exactly the order pack writes them; changing the order on one side alone
	 * shifts every later field.
	 */
	public void unpack()
	{
		iResult = ptl_unpack.GetUInt08();
		iOwnerUID = ptl_unpack.GetUInt32();
		iFlagID = ptl_unpack.GetUInt32();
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
