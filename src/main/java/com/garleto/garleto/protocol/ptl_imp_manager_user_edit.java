/*
 * Packs or unpacks a user record: an 8-bit iEditType, two 32-bit IDs, three Uni strings, one Ani
 * string, a 32-bit sort index and a switch. The constructor chooses the writer or the reader side.
 * pack() and unpack() must keep all nine fields in identical order and with matching Put and Get
 * kinds.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_user_edit{
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	/**
	 * Stored as a short but written with PutUInt08, so only the 8-bit range 0 to 255 fits the
	 * field as laid out.
	 */
	public short iEditType;
	public long iUserUID;
	public long iDeptID;
	public String szName;
	public String szAccount;
	public String szShow;
	public String szPhotoCrc;
	public long iSortIndex;
	public boolean bSex;
	
	public ptl_imp_manager_user_edit(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_user_edit(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_manager_user_edit(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iEditType = 0;
		iUserUID = 0;
		iDeptID = 0;
		szName = "";
		szAccount = "";
		szShow = "";
		szPhotoCrc = "";
		iSortIndex = 0;
		bSex = false;
	}
	
	public void pack()
	{	
		ptl_pack.PutUInt08(iEditType);
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUInt32(iDeptID);
		ptl_pack.PutUniString(szName);
		ptl_pack.PutUniString(szAccount);
		ptl_pack.PutUniString(szShow);
		// szPhotoCrc is the only string here written with the Ani form, and unpack() reads it with
		// GetAniString to match.
		ptl_pack.PutAniString(szPhotoCrc);
		ptl_pack.PutUInt32(iSortIndex);
		ptl_pack.PutSwitch(bSex);
	}
	
	/**
	 * Reads the fields back in the order pack() wrote them. ptl_unpack exists only on instances
	 * built from a byte array.
	 */
	public void unpack()
	{
		iEditType = ptl_unpack.GetUInt08();
		iUserUID = ptl_unpack.GetUInt32();
		iDeptID = ptl_unpack.GetUInt32();
		szName = ptl_unpack.GetUniString();
		szAccount = ptl_unpack.GetUniString();
		szShow = ptl_unpack.GetUniString();
		szPhotoCrc = ptl_unpack.GetAniString();
		iSortIndex = ptl_unpack.GetUInt32();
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
