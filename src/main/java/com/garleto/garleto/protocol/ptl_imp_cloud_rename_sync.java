/*
 * Carries two 32-bit identifiers, a one-byte sync type, an old and a new name, and two switches,
 * packed in that order by pack and read back in that order by unpack. Each constructor sets only
 * one of ptl_pack and ptl_unpack, making the instance either a sender or a receiver.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_rename_sync {

	public long				iDeptID;
	public long				iUserID;
	public short			iSyncType;
	public String			szOldname;
	public String			szNewname;
	public boolean			bIsMove;	
	public boolean			bIsDir;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_rename_sync(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_rename_sync(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_rename_sync(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iDeptID						= 0;
		iUserID						= 0;
		iSyncType					= 0;
		szOldname					= "";
		szNewname					= "";
		bIsMove						= false;
		bIsDir						= false;
	}
	
	public void pack() {
		ptl_pack.PutUInt32(iDeptID);
		ptl_pack.PutUInt32(iUserID);
		ptl_pack.PutUInt08(iSyncType);
		// The old name precedes the new name; swapping these calls without swapping the reads
		// would exchange the two names on the receiving side.
		ptl_pack.PutUniString(szOldname);
		ptl_pack.PutUniString(szNewname);
		// bIsMove then bIsDir, one switch each; their order is the only thing that tells them
		// apart on the wire.
		ptl_pack.PutSwitch(bIsMove);
		ptl_pack.PutSwitch(bIsDir);
	}
	
	public void unpack() {
		iDeptID						= ptl_unpack.GetUInt32();
		iUserID						= ptl_unpack.GetUInt32();
		iSyncType					= ptl_unpack.GetUInt08();
		szOldname					= ptl_unpack.GetUniString();
		szNewname					= ptl_unpack.GetUniString();
		bIsMove						= ptl_unpack.GetSwitch();
		bIsDir						= ptl_unpack.GetSwitch();
	}

	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
