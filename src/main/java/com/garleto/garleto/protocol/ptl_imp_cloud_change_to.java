/*
 * Carries a message of two numbers, a subtype byte and a 16-bit file count, and converts it to and
 * from bytes through a ptl_put writer or a ptl_get reader. Build it with a sending constructor,
 * set the fields, call pack, then take GetBuffer; or build it from received bytes and call unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_change_to {
	public short			iSubType;
	public short			iFileCount;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_change_to(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_change_to(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_change_to(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iSubType					= 0;
		iFileCount					= 0;
	}
	
	public void pack() {
		ptl_pack.PutUInt08(iSubType);
		ptl_pack.PutUInt16(iFileCount);
	}
	
	public void unpack() {
		iSubType					= ptl_unpack.GetUInt08();
		iFileCount					= ptl_unpack.GetUInt16();
	}
	
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
