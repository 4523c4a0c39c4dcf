/*
 * Encodes or decodes a photo-update message: a 32-bit user id, an 8-bit result type and a photo
 * CRC string. The constructor choice attaches either a ptl_put writer or a ptl_get reader.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_photo 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public long iUserUID;
	public short iResultType;
	/**
	 * The CRC travels as an Ani string rather than a number, so this class does no numeric
	 * formatting or checking of it.
	 */
	public String szPhotoCrc;

	public ptl_imp_update_photo(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_update_photo(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	public ptl_imp_update_photo(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iUserUID = 0;
		iResultType = 0;
		szPhotoCrc = "";
	}

	/**
	 * The id goes first, then the 8-bit result, then the string; unpack() reads them in the same
	 * sequence.
	 */
	public void pack()
	{
		this.ptl_pack.PutUInt32(iUserUID);
		this.ptl_pack.PutUInt08(iResultType);
		this.ptl_pack.PutAniString(szPhotoCrc);
	}

	public void unpack()
	{
		iUserUID = this.ptl_unpack.GetUInt32();
		iResultType = this.ptl_unpack.GetUInt08();
		szPhotoCrc = this.ptl_unpack.GetAniString();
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
