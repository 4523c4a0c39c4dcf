/*
 * Writes or reads a 32-bit iPtlID and a bIsDog switch. An instance made with an int constructor
 * can only pack, and one made from a byte array can only unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_pushserver_login {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iPtlID;
	public boolean bIsDog;
	
	public ptl_imp_pushserver_login(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_pushserver_login(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_pushserver_login(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iPtlID = 0;
		bIsDog = false;
	}
	
	/**
	 * With default fields, this writes iPtlID as 0 and a false switch, because init() sets both
	 * before construction finishes.
	 */
	public void pack()
	{	
		ptl_pack.PutUInt32(iPtlID);
		ptl_pack.PutSwitch(bIsDog);
	}
	
	public void unpack()
	{
		iPtlID = ptl_unpack.GetUInt32();
		bIsDog = ptl_unpack.GetSwitch();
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
