/*
 * Moves a single user count for a batch photo query into or out of a message buffer. The first two
 * constructors create the ptl_put writer used by pack, GetBuffer and GetPosition, while the
 * byte-array constructor creates the ptl_get reader used by unpack and leaves the writer null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_query_user_photo_batch
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_query_user_photo_batch(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_query_user_photo_batch(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_query_user_photo_batch(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iUserCount = 0;
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt16(iUserCount);
	}

	/**
	 * Must read exactly the one 16-bit field that pack writes, or any data after it would be read
	 * from the wrong offset.
	 */
	public void unpack()
	{		
		iUserCount = ptl_unpack.GetUInt16();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public short  iUserCount;		//用户个数
}
