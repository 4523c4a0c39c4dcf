/*
 * Moves a file-state notice addressed to a sender between Java fields and a protocol buffer.
 * Construction picks the direction: a ptl_put writer for pack() or a ptl_get reader for unpack().
 * The message holds an 8-bit type, five 32-bit values, an 8-bit state and a trailing date-time
 * string.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_tt_return_filestate_to_sender 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public short iSendType;//消息主类型
	public long iXiDPos;
	public long iMidPos;
	public long iRecvUID;
	public long iSendUID;
	public long iXid;
	public short iFileState;
	/**
	 * init() sets this to "" rather than null, so a notice packed without setting it carries an
	 * empty string in the last position.
	 */
	public String szDateTime;
	
	public ptl_imp_tt_return_filestate_to_sender(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_tt_return_filestate_to_sender(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	public ptl_imp_tt_return_filestate_to_sender(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iSendType = 0;
		iXiDPos = 0;
		iMidPos = 0;
		iRecvUID = 0;
		iSendUID = 0;
		iXid = 0;
		iFileState = 0;
		
		szDateTime = "";
	}

	public void pack()
	{
		this.ptl_pack.PutUInt08(iSendType);
		this.ptl_pack.PutUInt32(iXiDPos);
		this.ptl_pack.PutUInt32(iMidPos);
		this.ptl_pack.PutUInt32(iRecvUID);
		this.ptl_pack.PutUInt32(iSendUID);
		this.ptl_pack.PutUInt32(iXid);
		// iFileState uses the same 8-bit writer as iSendType, not the 32-bit one used for the five
		// values before it.
		this.ptl_pack.PutUInt08(iFileState);
		this.ptl_pack.PutAniString(szDateTime);
	}

	/**
	 * This reads in exactly pack()'s order, so the string is read last, after all the fixed-width
	 * fields.
	 */
	public void unpack()
	{
		iSendType = this.ptl_unpack.GetUInt08();
		iXiDPos = this.ptl_unpack.GetUInt32();
		iMidPos = this.ptl_unpack.GetUInt32();
		iRecvUID = this.ptl_unpack.GetUInt32();
		iSendUID = this.ptl_unpack.GetUInt32();
		iXid = this.ptl_unpack.GetUInt32();
		iFileState = this.ptl_unpack.GetUInt08();
		szDateTime = this.ptl_unpack.GetAniString();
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
