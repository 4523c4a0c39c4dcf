/*
 * Carries three 32-bit values, iUserUID, iRequestUID and iRequestVersion, as one body.
 * ptl_imp_query_info_ret begins with the same three fields in the same order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_query_info {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iUserUID;
	public long iRequestUID;
	public long iRequestVersion;
	
	public ptl_imp_query_info(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_query_info(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_query_info(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iUserUID = 0;
		iRequestUID = 0;
		iRequestVersion = 0;
	}
	
	/**
	 * All three go out with PutUInt32 in declaration order, and unpack() reads them back in that
	 * order.
	 */
	public void pack()
	{	
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUInt32(iRequestUID);
		ptl_pack.PutUInt32(iRequestVersion);
	}
	
	public void unpack()
	{
		iUserUID = ptl_unpack.GetUInt32();
		iRequestUID = ptl_unpack.GetUInt32();
		iRequestVersion = ptl_unpack.GetUInt32();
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
