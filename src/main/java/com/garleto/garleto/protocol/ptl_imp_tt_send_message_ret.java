/*
 * Packs or unpacks the reply to a sent message. It holds an 8-bit main type, three 32-bit
 * identifiers and a string of Xids. A ptl_put writer is created for sending and a ptl_get reader
 * for a received byte array. pack() and unpack() use the same five-step order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_tt_send_message_ret 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public short iMainType;
	public long iFlagID;
	public long iMid;
	public long iClientDbRowID;
	/**
	 * All the Xids travel as one string written with PutAniString, not as a counted list of
	 * numbers, so any splitting of it happens outside this class.
	 */
	public String szXidBuffer;

	public ptl_imp_tt_send_message_ret(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_tt_send_message_ret(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	public ptl_imp_tt_send_message_ret(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iMainType = 0;
		iFlagID = 0;
		iMid = 0;
		iClientDbRowID = 0;
		szXidBuffer = "";
	}

	public void pack()
	{
		this.ptl_pack.PutUInt08(iMainType);
		this.ptl_pack.PutUInt32(iFlagID);
		this.ptl_pack.PutUInt32(iMid);
		this.ptl_pack.PutUInt32(iClientDbRowID);
		this.ptl_pack.PutAniString(szXidBuffer);
	}

	/**
	 * The string is read last, after the three 32-bit values, which matches its position in
	 * pack().
	 */
	public void unpack()
	{
		iMainType = this.ptl_unpack.GetUInt08();
		iFlagID = this.ptl_unpack.GetUInt32();
		iMid = this.ptl_unpack.GetUInt32();
		iClientDbRowID = this.ptl_unpack.GetUInt32();
		
		szXidBuffer = this.ptl_unpack.GetAniString();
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
