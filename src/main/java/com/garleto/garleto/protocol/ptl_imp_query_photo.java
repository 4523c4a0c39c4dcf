/*
 * Encodes or decodes a 32-bit iUserUID, an 8-bit iResult and an Ani-form szPhotoCrc string, in
 * that order. ptl_imp_manager_user_edit also writes its szPhotoCrc in the Ani form.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_query_photo {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iUserUID;
	public short iResult;
	public String szPhotoCrc;
	
	public ptl_imp_query_photo(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_query_photo(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_query_photo(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iUserUID = 0;
		iResult = 0;
		szPhotoCrc = "";
	}
	
	/**
	 * iResult is a short written with PutUInt08, so it carries 0 to 255. unpack() reads it back
	 * with GetUInt08 in the same slot.
	 */
	public void pack()
	{	
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUInt08(iResult);
		ptl_pack.PutAniString(szPhotoCrc);
	}
	
	public void unpack()
	{
		iUserUID = ptl_unpack.GetUInt32();
		iResult = ptl_unpack.GetUInt08();
		szPhotoCrc = ptl_unpack.GetAniString();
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
