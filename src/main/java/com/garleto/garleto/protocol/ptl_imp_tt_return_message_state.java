/*
 * Carries the message-state reply between objects and a protocol buffer. Its first three fields
 * use the same types and order as ptl_imp_tt_request_message_state. iRootUID and an 8-bit
 * iMessageState come next, and the 16-bit count moves to the end. The reader or writer is chosen
 * by which constructor is called.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_tt_return_message_state 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public short iMessageType;//消息主类型 
	public long iSendUID;//消息发送UID
	public long iFlagID;//消息标识ID
	public long iRootUID;//生成的消息ID
	public short iMessageState;//ITS_READED状态
	public short iMessageCount;//Xid数量

	public ptl_imp_tt_return_message_state(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_tt_return_message_state(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	public ptl_imp_tt_return_message_state(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iMessageType = 0;
		iSendUID = 0;
		iFlagID = 0;
		iRootUID = 0;
		iMessageState = 0;
		iMessageCount = 0;
	}

	/**
	 * Type, sender and flag come first, as in the request, so a reader written for the request
	 * would read iRootUID where it expects the 16-bit count.
	 */
	public void pack()
	{
		this.ptl_pack.PutUInt08(iMessageType);
		this.ptl_pack.PutUInt32(iSendUID);
		this.ptl_pack.PutUInt32(iFlagID);
		this.ptl_pack.PutUInt32(iRootUID);
		this.ptl_pack.PutUInt08(iMessageState);
		this.ptl_pack.PutUInt16(iMessageCount);
	}

	/**
	 * This mirrors pack() field for field; iMessageState is read as 8-bit and iMessageCount as
	 * 16-bit.
	 */
	public void unpack()
	{
		iMessageType = this.ptl_unpack.GetUInt08();
		iSendUID = this.ptl_unpack.GetUInt32();
		iFlagID = this.ptl_unpack.GetUInt32();
		iRootUID = this.ptl_unpack.GetUInt32();
		iMessageState = this.ptl_unpack.GetUInt08();
		iMessageCount = this.ptl_unpack.GetUInt16();
	}
	
	public byte[] GetBuffer()
	{
		return this.ptl_pack.GetBuffer();
	}

	public int GetPosition()
	{
		return this.ptl_pack.GetPosition();
	}
}
