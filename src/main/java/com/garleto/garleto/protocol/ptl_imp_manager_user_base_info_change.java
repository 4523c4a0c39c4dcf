/*
 * Encodes or decodes a user change record: a 32-bit iUserUID, two Uni-form strings and one switch.
 * Fields start as 0, empty strings and false, so a writer can pack without setting everything.
 * Which of ptl_pack or ptl_unpack exists depends on the constructor, and the other stays null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_user_base_info_change {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iUserUID;
	public String szName;
	public String szShow;
	public boolean bSex;

	public ptl_imp_manager_user_base_info_change(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_user_base_info_change(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_manager_user_base_info_change(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iUserUID = 0;
		szName = "";
		szShow = "";
		bSex = false;
	}
	
	/**
	 * The two strings sit between the ID and the switch and use the Uni form, and unpack() reads
	 * them with GetUniString in the same positions.
	 */
	public void pack()
	{
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUniString(szName);
		ptl_pack.PutUniString(szShow);
		ptl_pack.PutSwitch(bSex);
	}
	
	public void unpack()
	{
		iUserUID = ptl_unpack.GetUInt32();
		szName = ptl_unpack.GetUniString();
		szShow = ptl_unpack.GetUniString();
		bSex = ptl_unpack.GetSwitch();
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
