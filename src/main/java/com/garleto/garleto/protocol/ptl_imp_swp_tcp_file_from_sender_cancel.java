/*
 * Signals a cancelled file transfer from the sending side, carrying receiver, sender and node IDs
 * and a switch saying whether the transfer was broken off. Its layout matches the receiver-side
 * cancel message field for field, so the class used to read a buffer decides how the final switch
 * is interpreted. init sets the IDs to zero and the switch to false.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_tcp_file_from_sender_cancel
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_swp_tcp_file_from_sender_cancel(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_swp_tcp_file_from_sender_cancel(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_swp_tcp_file_from_sender_cancel(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iRecver = 0;
		this.iSender = 0;
		this.iNodeID = 0;
		this.bIsBreak = false;
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt32(iRecver);
		ptl_pack.PutUInt32(iSender);
		ptl_pack.PutUInt32(iNodeID);
		ptl_pack.PutSwitch(bIsBreak);
	}

	public void unpack()
	{		
		iRecver = ptl_unpack.GetUInt32();
		iSender = ptl_unpack.GetUInt32();
		iNodeID = ptl_unpack.GetUInt32();
		bIsBreak = ptl_unpack.GetSwitch();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public long  iRecver;
	public long  iSender;
	public long  iNodeID;
	public boolean bIsBreak; //是否中断
}
