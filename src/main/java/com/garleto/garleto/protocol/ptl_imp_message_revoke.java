/*
 * Serializes iXID, iSendUID, a bRevokeAll switch and iRecvUID as one body, or reads them back from
 * a received buffer. Fields default to 0 and false, so an iRecvUID left unset is sent as 0.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_message_revoke {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iXID;
	public long iSendUID;
	public boolean bRevokeAll;
	public long iRecvUID;
	
	public ptl_imp_message_revoke(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_message_revoke(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_message_revoke(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iXID = 0;
		iSendUID = 0;
		bRevokeAll = false;
		iRecvUID = 0;
	}
	
	/**
	 * The switch sits between the ID fields, not at the end. The reader relies on that exact
	 * position, so both sides must keep the order iXID, iSendUID, bRevokeAll, iRecvUID.
	 */
	public void pack()
	{	
		ptl_pack.PutUInt32(iXID);
		ptl_pack.PutUInt32(iSendUID);
		ptl_pack.PutSwitch(bRevokeAll);
		ptl_pack.PutUInt32(iRecvUID);
	}
	
	public void unpack()
	{
		iXID = ptl_unpack.GetUInt32();
		iSendUID = ptl_unpack.GetUInt32();
		bRevokeAll = ptl_unpack.GetSwitch();
		iRecvUID = ptl_unpack.GetUInt32();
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
