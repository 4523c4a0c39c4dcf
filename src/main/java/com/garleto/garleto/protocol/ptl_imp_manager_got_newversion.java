/*
 * Carries a one-field message holding a version string. pack() writes szVersion with PutAniString
 * on a sending instance, and unpack() reads it back with GetAniString on an instance built from a
 * received buffer.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_got_newversion {
	public String szVersion;			//版本号

	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	
	public ptl_imp_manager_got_newversion(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_got_newversion(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
    public ptl_imp_manager_got_newversion(byte[] pMemoryBuffer, int iMemoryCapacity) {
    	init();
    	ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }	
    
	private void init() {
		// Starts empty, so an unset version still packs as an empty string instead of passing null
		// to the packer.
		szVersion = "";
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
		ptl_pack.PutAniString(szVersion);
	}

	public void unpack() {
		szVersion = ptl_unpack.GetAniString();
	}	
}
