/*
 * Wraps a single 16-bit file count in a message, written by pack through ptl_put on the sending
 * side and read by unpack through ptl_get on the receiving side.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_delete {
	public short			iFileCount;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_delete(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_delete(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_delete(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	/**
	 * Zeroes the count so a sender that never sets it packs 0.
	 */
	private void init() {
		iFileCount					= 0;
	}
	
	public void pack() {
		ptl_pack.PutUInt16(iFileCount);
	}
	
	public void unpack() {
		iFileCount					= ptl_unpack.GetUInt16();
	}
	
	/**
	 * Needs a sending instance; ptl_pack stays null when the object is built from received bytes.
	 */
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
