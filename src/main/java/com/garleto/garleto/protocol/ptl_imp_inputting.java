/*
 * Carries a sender UID and a receiver UID as one protocol message, packed and unpacked in that
 * order. A ptl_id constructor prepares a ptl_put writer for an outgoing message, and the
 * byte-array constructor prepares a ptl_get reader over a received one; only the method that
 * matches the constructor works on each instance.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_inputting 
{
	public long iSenderUID;  
	public long iRecverUID;  
	
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public ptl_imp_inputting(int ptl_id,int iMemoryCapacity){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}
	
	public ptl_imp_inputting(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}
		
	public ptl_imp_inputting(byte[] pMemoryBuffer,int iMemoryCapacity){
		this.init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}
		
	private void init()
	{
		iSenderUID = 0;
		iRecverUID = 0;
	}
	
	public void pack()
	{
		ptl_pack.PutUInt32(iSenderUID);
		ptl_pack.PutUInt32(iRecverUID);
	}
	
	/**
	 * Swapping these two reads would exchange sender and receiver without raising any error.
	 */
	public void unpack()
	{
		iSenderUID = ptl_unpack.GetUInt32();
		iRecverUID = ptl_unpack.GetUInt32();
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
