/*
 * Carries two 32-bit identifiers, a one-byte sync type, a filename and a 64-bit size, serialised
 * in that order by pack and read back in the same order by unpack. Callers set the public fields
 * before pack, or read them after unpack.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_dept_data_sync {
	
	public long				iDeptID;
	public long				iUserID;
	public short			iSyncType;
	public String			szFilename;
	public long				iFilesize;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_dept_data_sync(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_dept_data_sync(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_dept_data_sync(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iDeptID						= 0;
		iUserID						= 0;
		iSyncType					= 0;
		// Starts empty rather than null, so the field is never null before a caller sets it.
		szFilename					= "";
		iFilesize					= 0;
	}
	
	public void pack() {
		ptl_pack.PutUInt32(iDeptID);
		ptl_pack.PutUInt32(iUserID);
		ptl_pack.PutUInt08(iSyncType);
		// The string sits between fixed-width fields, so the reader reaches iFilesize only after
		// consuming the whole string the way GetUniString expects.
		ptl_pack.PutUniString(szFilename);
		ptl_pack.PutUInt64(iFilesize);
	}
	
	public void unpack() {
		iDeptID						= ptl_unpack.GetUInt32();
		iUserID						= ptl_unpack.GetUInt32();
		iSyncType					= ptl_unpack.GetUInt08();
		szFilename					= ptl_unpack.GetUniString();
		iFilesize					= ptl_unpack.GetUInt64();
	}
	
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}

}
