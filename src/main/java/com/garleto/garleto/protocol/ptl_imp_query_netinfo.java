/*
 * Sends or reads two 32-bit IDs, iSendUID then iRecvUID, and nothing else.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_query_netinfo {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iSendUID;
	public long iRecvUID;
	
	public ptl_imp_query_netinfo(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_query_netinfo(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_query_netinfo(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iSendUID = 0;
		iRecvUID = 0;
	}
	
	/**
	 * The sender ID comes before the receiver ID. Both are written the same way, so only this
	 * order tells them apart when unpack() reads them back.
	 */
	public void pack()
	{	
		ptl_pack.PutUInt32(iSendUID);
		ptl_pack.PutUInt32(iRecvUID);
	}
	
	public void unpack()
	{
		iSendUID = ptl_unpack.GetUInt32();
		iRecvUID = ptl_unpack.GetUInt32();
	}
	
	/**
	 * Valid only on an instance built with an int constructor, because ptl_pack is null on
	 * byte-array instances.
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
