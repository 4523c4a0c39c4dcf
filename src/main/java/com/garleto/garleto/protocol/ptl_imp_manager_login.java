/*
 * Carries a manager login request that holds only a UInt32 packet check id. Sending instances call
 * pack() and then read GetBuffer, while instances built from received bytes call unpack().
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_login {
	/**
	 * Held in long, so any unsigned 32-bit value read by GetUInt32 stays positive.
	 */
	public long iPtlID;					//客户端随机包验证ID

	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	
	public ptl_imp_manager_login(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_login(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
    public ptl_imp_manager_login(byte[] pMemoryBuffer, int iMemoryCapacity) {
    	init();
    	ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }	
    
	private void init() {
		iPtlID = 0;
	}
		
    public byte[] GetBuffer()
    {
        return ptl_pack.GetBuffer();
    }
    
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}

	/**
	 * Writes the single field; unpack() reads back exactly one UInt32.
	 */
	public void pack() {
		ptl_pack.PutUInt32(iPtlID); 
	}

	public void unpack() {
		iPtlID = ptl_unpack.GetUInt32();
	}
}
