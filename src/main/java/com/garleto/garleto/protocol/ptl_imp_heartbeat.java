/*
 * Carries a single user UID as a protocol message. pack writes it through ptl_put on instances
 * built with a ptl_id, and unpack reads it through ptl_get on instances built from received bytes.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_heartbeat 
{
	public long iUserUID;  
	
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public ptl_imp_heartbeat(int ptl_id,int iMemoryCapacity){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}
	
	public ptl_imp_heartbeat(int ptl_id,int iMemoryCapacity,int iProtocolVersion){
		this.init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}
		
	public ptl_imp_heartbeat(byte[] pMemoryBuffer,int iMemoryCapacity){
		this.init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}
		
	private void init()
	{
		iUserUID = 0;
	}
	
	public void pack()
	{
		ptl_pack.PutUInt32(iUserUID);
	}
	
	public void unpack()
	{
		iUserUID = ptl_unpack.GetUInt32();
	}
	
	public byte[] GetBuffer()
	{
		return ptl_pack.GetBuffer();
	}
	
	/**
	 * Reports the writer's current position, so call it after pack to see where writing stopped.
	 */
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}	
}
