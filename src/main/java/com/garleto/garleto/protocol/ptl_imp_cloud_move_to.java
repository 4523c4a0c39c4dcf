/*
 * Carries a subtype byte and a 16-bit file count with the same layout as ptl_imp_cloud_change_to;
 * pack writes them through ptl_put, unpack reads them through ptl_get.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_move_to {
	public short			iSubType;
	public short			iFileCount;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_move_to(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_move_to(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_move_to(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iSubType					= 0;
		iFileCount					= 0;
	}
	
	/**
	 * Subtype first, then count; unpack follows the same order and widths, and any mismatch
	 * misreads both values.
	 */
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
