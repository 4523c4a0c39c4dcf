/*
 * Wraps a single user UID in a message buffer: pack writes it as one unsigned 32-bit field through
 * ptl_pack, and unpack reads the same field back through ptl_unpack. The constructor decides which
 * of the two exists, so an instance built with a protocol id can only pack and one built from a
 * byte array can only unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_registry
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_registry(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_registry(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_registry(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iUserUID = 0;
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt32(iUserUID);
	}

	public void unpack()
	{		
		iUserUID = ptl_unpack.GetUInt32();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public long  iUserUID;  //用户UID
}
