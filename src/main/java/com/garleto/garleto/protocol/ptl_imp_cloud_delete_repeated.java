package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

/**
 * Same single-field layout as ptl_imp_cloud_delete.
 */
public class ptl_imp_cloud_delete_repeated {
	public short			iFileCount;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_delete_repeated(int iMainType, int iSubType) {
		init();
		
		ptl_pack = new ptl_put(iMainType, iSubType);
	}

	public ptl_imp_cloud_delete_repeated(int iMainType, int iSubType, int iLevel) {
		init();
		
		ptl_pack = new ptl_put(iMainType, iSubType, iLevel);
	}

	// initial for receiving
	public ptl_imp_cloud_delete_repeated(byte[] buff, int len) {
		init();
		
		ptl_unpack = new ptl_get(buff, len);
	}

	private void init() {
		iFileCount					= 0;
	}
	
	public void pack() {
		ptl_pack.PutUInt16(iFileCount);
	}
	
	/**
	 * Needs the receiving constructor, because ptl_unpack is null after either sending one.
	 */
	public void unpack() {
		iFileCount					= ptl_unpack.GetUInt16();
	}
	
	/**
	 * Read this after pack(), so the buffer holds iFileCount.
	 */
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
