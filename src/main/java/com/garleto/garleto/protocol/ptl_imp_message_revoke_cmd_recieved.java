/*
 * Carries a single 32-bit iUserUID. pack() writes it on an instance built with an int constructor,
 * and unpack() reads it on one built from a byte array.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_message_revoke_cmd_recieved {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iUserUID;
	
	public ptl_imp_message_revoke_cmd_recieved(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_message_revoke_cmd_recieved(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_message_revoke_cmd_recieved(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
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
	
	/**
	 * GetBuffer() and GetPosition() both delegate to ptl_pack, so they work only on instances
	 * built with an int constructor, normally after pack().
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
