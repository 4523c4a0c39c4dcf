/*
 * Carries a 32-bit iUserID, a one-byte sync type, a filename and a 64-bit size; its layout matches
 * ptl_imp_cloud_dept_data_sync without the leading iDeptID.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_share_data_sync {
	
	public long				iUserID;
	public short			iSyncType;
	public String			szFilename;
	public long				iFileSize;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_share_data_sync(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_share_data_sync(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_share_data_sync(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iUserID						= 0;
		iSyncType					= 0;
		// The filename starts empty, not null, before any caller sets it.
		szFilename					= "";
		iFileSize					= 0;
	}
	
	public void pack() {
		ptl_pack.PutUInt32(iUserID);
		ptl_pack.PutUInt08(iSyncType);
		ptl_pack.PutUniString(szFilename);
		ptl_pack.PutUInt64(iFileSize);
	}
	
	/**
	 * The getters mirror pack one for one, with the 64-bit size read last.
	 */
	public void unpack() {
		iUserID						= ptl_unpack.GetUInt32();
		iSyncType					= ptl_unpack.GetUInt08();
		szFilename					= ptl_unpack.GetUniString();
		iFileSize					= ptl_unpack.GetUInt64();
	}
	
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}

}
