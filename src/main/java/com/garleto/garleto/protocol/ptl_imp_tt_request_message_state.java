/*
 * Serializes a four-field message-state request to and from a wire buffer. The two constructors
 * that take a ptl_id build a ptl_put writer, and the byte-array constructor builds a ptl_get
 * reader, so each instance works in one direction. pack() writes the fields in a fixed order, and
 * unpack() reads them back in that same order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_tt_request_message_state 
{
	/**
	 * Only the two ptl_id constructors set this; it stays null on an instance built from a byte
	 * array, so pack(), GetBuffer() and GetPosition() need a pack-side instance.
	 */
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	public short iMessageType;//消息主类型 
	public long iSendUID;//消息发送UID
	public long iFlagID;//消息标识ID
	public short iMessageCount;//待请求的Xid数量

	public ptl_imp_tt_request_message_state(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_tt_request_message_state(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	public ptl_imp_tt_request_message_state(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iMessageType = 0;
		iSendUID = 0;
		iFlagID = 0;
		iMessageCount = 0;
	}

	/**
	 * The order and widths must match unpack() exactly: a short is wide enough for the unsigned 8-
	 * and 16-bit values, and a long for the unsigned 32-bit ones.
	 */
	public void pack()
	{
		this.ptl_pack.PutUInt08(iMessageType);
		this.ptl_pack.PutUInt32(iSendUID);
		this.ptl_pack.PutUInt32(iFlagID);
		this.ptl_pack.PutUInt16(iMessageCount);
	}

	public void unpack()
	{
		iMessageType = this.ptl_unpack.GetUInt08();
		iSendUID = this.ptl_unpack.GetUInt32();
		iFlagID = this.ptl_unpack.GetUInt32();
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
