/*
 * Signals a cancelled file transfer from the receiving side: receiver, sender and node IDs, then a
 * switch that tells a refusal apart from a cancellation. pack writes the three 32-bit fields and
 * the switch through ptl_pack, and unpack reads them in the same order through ptl_unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_tcp_file_from_recver_cancel
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_swp_tcp_file_from_recver_cancel(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_swp_tcp_file_from_recver_cancel(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_swp_tcp_file_from_recver_cancel(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iRecver = 0;
		this.iSender = 0;
		this.iNodeID = 0;
		this.bIsRefuse = false;
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt32(iRecver);
		ptl_pack.PutUInt32(iSender);
		ptl_pack.PutUInt32(iNodeID);
		// The switch comes last, in the same position as bIsBreak in the sender-side cancel
		// message, so the two messages share one four-field layout.
		ptl_pack.PutSwitch(bIsRefuse);
	}

	public void unpack()
	{		
		iRecver = ptl_unpack.GetUInt32();
		iSender = ptl_unpack.GetUInt32();
		iNodeID = ptl_unpack.GetUInt32();
		bIsRefuse = ptl_unpack.GetSwitch();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public long  iRecver;
	public long  iSender;
	public long  iNodeID;
	public boolean bIsRefuse;  //是否拒绝,否则为接收方取消
}
