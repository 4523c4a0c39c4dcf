/*
 * Carries two 32-bit identifiers, a filename and a directory switch, written by pack and read by
 * unpack in that order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_rename {
	public long				iRowID;
	public long				iFID;
	public String			szFilename;
	public boolean			bIsDir;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_rename(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_rename(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_rename(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	/**
	 * Defaults let a sender pack a message after setting only some of the fields.
	 */
	private void init() {
		iRowID						= 0;
		iFID						= 0;
		szFilename					= "";
		bIsDir						= false;
	}
	
	/**
	 * Order is RowID, FID, name, switch; unpack must consume the bytes in exactly this sequence
	 * and width.
	 */
	public void pack() {
		ptl_pack.PutUInt32(iRowID);
		ptl_pack.PutUInt32(iFID);
		ptl_pack.PutUniString(szFilename);
		ptl_pack.PutSwitch(bIsDir);
	}
	
	public void unpack() {
		iRowID						= ptl_unpack.GetUInt32();
		iFID						= ptl_unpack.GetUInt32();
		szFilename					= ptl_unpack.GetUniString();
		bIsDir						= ptl_unpack.GetSwitch();		
	}
	
	/**
	 * Only valid on an instance built with a sending constructor; an instance built from bytes has
	 * no writer.
	 */
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
