/*
 * Carries a logout notice holding a single user id. pack() writes it through the packer set up by
 * the two id-and-capacity constructors, and unpack() reads it through the reader built from a
 * received buffer.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_logout {
	/**
	 * Held in long, so the full unsigned 32-bit id range read by GetUInt32 stays positive.
	 */
	public long iUserUID;				//WEB发出端用户ID
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	
	public ptl_imp_logout(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_logout(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
    public ptl_imp_logout(byte[] pMemoryBuffer, int iMemoryCapacity) {
    	init();
    	ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }	
    
	private void init() {
		iUserUID = 0;
	}
		
    public byte[] GetBuffer()
    {
        return ptl_pack.GetBuffer();
    }
    
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}

	public void pack() {
		ptl_pack.PutUInt32(iUserUID);
	}

	public void unpack() {
		iUserUID = ptl_unpack.GetUInt32();
	}	
}
