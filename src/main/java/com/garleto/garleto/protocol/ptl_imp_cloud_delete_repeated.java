/*
 * Holds one 16-bit file count, laid out exactly like ptl_imp_cloud_delete, and moves it to bytes
 * with pack or from bytes with unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_delete_repeated {
	public short			iFileCount;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_delete_repeated(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_delete_repeated(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_delete_repeated(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		// Only the reader is created here, so pack, GetBuffer and GetPosition would hit a null
		// ptl_pack on this instance.
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iFileCount					= 0;
	}
	
	public void pack() {
		ptl_pack.PutUInt16(iFileCount);
	}
	
	/**
	 * Reads the count from wherever the reader currently stands.
	 */
	public void unpack() {
		iFileCount					= ptl_unpack.GetUInt16();
	}
	
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
