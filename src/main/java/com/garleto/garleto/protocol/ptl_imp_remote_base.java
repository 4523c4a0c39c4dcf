/*
 * Exchanges the connection details for a remote session between two users: session ID, whether the
 * link is direct and on which port, receiver and sender UIDs, and the NAT and LAN addresses. pack
 * writes the seven fields in that order through ptl_pack, and unpack reads them back in the same
 * order through ptl_unpack. The constructor used decides which of the two is non-null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_remote_base
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_remote_base(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_remote_base(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_remote_base(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iSessionID = 0;
		this.bDirect = false;
		this.iDirectPort = 0;
		this.iRecvUID = 0;
		this.iSendUID = 0;
		this.szNatIP = "";
		this.szLanIP = "";
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt32(iSessionID);
		ptl_pack.PutSwitch(bDirect);
		// The port is written even when bDirect is false, and unpack reads it unconditionally, so
		// the position of every later field never shifts.
		ptl_pack.PutUInt16(iDirectPort);
		ptl_pack.PutUInt32(iRecvUID);
		ptl_pack.PutUInt32(iSendUID);
		ptl_pack.PutAniString(szNatIP);
		ptl_pack.PutAniString(szLanIP);
	}

	public void unpack()
	{		
		iSessionID = ptl_unpack.GetUInt32();
		bDirect = ptl_unpack.GetSwitch();
		iDirectPort = ptl_unpack.GetUInt16();
		iRecvUID = ptl_unpack.GetUInt32();
		iSendUID = ptl_unpack.GetUInt32();
		szNatIP = ptl_unpack.GetAniString();
		szLanIP = ptl_unpack.GetAniString();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public long  iSessionID;  //会话ID
	public boolean bDirect;   //是否是直连
	public short iDirectPort; //直连的通信端口
	public long  iRecvUID;    //接收方ID
	public long  iSendUID;    //发送方ID
	public String szNatIP;    //外网地址
	public String szLanIP;    //内网地址
}
