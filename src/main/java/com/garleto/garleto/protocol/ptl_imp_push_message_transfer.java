/*
 * Packs or unpacks a record of two 32-bit user IDs followed by three strings. szTokenID and
 * szPushHost use the Ani form while szPushText uses the Uni form, and unpack() mirrors each choice
 * position by position.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_push_message_transfer {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iSendUID;
	public long iRecvUID;
	public String szTokenID;
	public String szPushText;
	public String szPushHost;
	
	public ptl_imp_push_message_transfer(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_push_message_transfer(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_push_message_transfer(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iSendUID = 0;
		iRecvUID = 0;
		szTokenID = "";
		szPushText = "";
		szPushHost = "";
	}
	
	/**
	 * The strings go in the order token, text, host, with mixed forms. unpack() must keep reading
	 * the same form in the same slot.
	 */
	public void pack()
	{	
		ptl_pack.PutUInt32(iSendUID);
		ptl_pack.PutUInt32(iRecvUID);
		ptl_pack.PutAniString(szTokenID);
		ptl_pack.PutUniString(szPushText);
		ptl_pack.PutAniString(szPushHost);
	}
	
	public void unpack()
	{
		iSendUID = ptl_unpack.GetUInt32();
		iRecvUID = ptl_unpack.GetUInt32();
		szTokenID = ptl_unpack.GetAniString();
		szPushText = ptl_unpack.GetUniString();
		szPushHost = ptl_unpack.GetAniString();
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
