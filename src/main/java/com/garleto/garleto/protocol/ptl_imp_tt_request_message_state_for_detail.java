/*
 * Encodes or decodes a six-field detail request for message state. The ptl_id constructors attach
 * a ptl_put writer for pack(), and the byte-array constructor attaches a ptl_get reader for
 * unpack(). Both methods walk the same field sequence, so the two sides stay aligned only while
 * their orders match.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_tt_request_message_state_for_detail {
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public short iMessageType;
	public long iSendUID;
	public long iClubID;
	public long iXID;
	public long iMID;
	public short iUserCount;
	
	public ptl_imp_tt_request_message_state_for_detail(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_tt_request_message_state_for_detail(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	/**
	 * The array and capacity go straight to the reader; every field keeps init()'s zero until
	 * unpack() is called.
	 */
	public ptl_imp_tt_request_message_state_for_detail(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iMessageType = 0;
		iSendUID = 0;
		iClubID = 0;
		iXID = 0;
		iMID = 0;
		iUserCount = 0;
	}

	/**
	 * The wire order is type, sender, club, Xid, Mid, then user count, with only the count in the
	 * 16-bit form; reordering here without doing the same in unpack() shifts every later value.
	 */
	public void pack()
	{
		this.ptl_pack.PutUInt08(iMessageType);
		this.ptl_pack.PutUInt32(iSendUID);
		this.ptl_pack.PutUInt32(iClubID);
		this.ptl_pack.PutUInt32(iXID);
		this.ptl_pack.PutUInt32(iMID);
		this.ptl_pack.PutUInt16(iUserCount);
	}

	public void unpack()
	{
		iMessageType = this.ptl_unpack.GetUInt08();
		iSendUID = this.ptl_unpack.GetUInt32();
		iClubID = this.ptl_unpack.GetUInt32();
		iXID = this.ptl_unpack.GetUInt32();
		iMID = this.ptl_unpack.GetUInt32();
		iUserCount = this.ptl_unpack.GetUInt16();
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
