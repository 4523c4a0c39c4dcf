/*
 * Serializes a network-info update: sender and receiver ids, a client version string, LAN and NAT
 * address/port pairs, and a MAC string. The instance packs through ptl_put or unpacks through
 * ptl_get, depending on its constructor. Addresses and the version travel as Ani strings, and the
 * ports in the 16-bit form.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_netinfo 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public long iSendUID;	
	public long iRecvUID;

	public String szClientVersion;
	public String szLanIP;
	/**
	 * This and iNatPort are Java shorts, which are signed from -32768 to 32767, so a port such as
	 * 50000 is held as (short)50000 = -15536.
	 */
	public short iLanPort;
	public String szNatIP;
	public short iNatPort;
	public String szMacAddr;

	public ptl_imp_update_netinfo(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_update_netinfo(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	public ptl_imp_update_netinfo(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iSendUID = 0;
		iRecvUID = 0;

		szClientVersion = "";
		szLanIP = "";
		iLanPort = 0;
		szNatIP = "";
		iNatPort = 0;
		szMacAddr = "";
	}

	/**
	 * After the two ids the order alternates: version, LAN IP, LAN port, NAT IP, NAT port, MAC.
	 * Each port sits right after its address, and unpack() depends on that placement.
	 */
	public void pack()
	{
		this.ptl_pack.PutUInt32(iSendUID);
		this.ptl_pack.PutUInt32(iRecvUID);

		this.ptl_pack.PutAniString(szClientVersion);
		this.ptl_pack.PutAniString(szLanIP);
		this.ptl_pack.PutUInt16(iLanPort);
		this.ptl_pack.PutAniString(szNatIP);
		this.ptl_pack.PutUInt16(iNatPort);
		this.ptl_pack.PutAniString(szMacAddr);
	}

	public void unpack()
	{
		iSendUID = this.ptl_unpack.GetUInt32();
		iRecvUID = this.ptl_unpack.GetUInt32();
		szClientVersion = this.ptl_unpack.GetAniString();
		szLanIP = this.ptl_unpack.GetAniString();
		iLanPort = this.ptl_unpack.GetUInt16();
		szNatIP = this.ptl_unpack.GetAniString();
		iNatPort = this.ptl_unpack.GetUInt16();
		szMacAddr = this.ptl_unpack.GetAniString();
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
