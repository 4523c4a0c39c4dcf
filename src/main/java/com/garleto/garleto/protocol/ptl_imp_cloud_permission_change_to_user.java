/*
 * Carries seven boolean switches in three groups, the Share trio, the Dept trio and bUserSwitch,
 * followed by a 32-bit iUserCloudSize. pack writes them as consecutive switches then the size, and
 * unpack reads them back in exactly that order through ptl_get.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_permission_change_to_user {
	public boolean			bShareRead;
	public boolean			bShareWrite;
	public boolean			bShareDelete;
	public boolean			bDeptRead;
	public boolean			bDeptWrite;
	public boolean			bDeptDelete;
	public boolean			bUserSwitch;
	public long				iUserCloudSize;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_permission_change_to_user(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_permission_change_to_user(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_permission_change_to_user(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	/**
	 * Every switch starts false and the size 0, so any field a sender leaves unset packs as false
	 * or 0.
	 */
	private void init() {
		bShareRead					= false;
		bShareWrite					= false;
		bShareDelete				= false;
		
		bDeptRead					= false;
		bDeptWrite					= false;
		bDeptDelete					= false;
		
		bUserSwitch					= false;
		iUserCloudSize				= 0;
	}
	
	public void pack() {
		// The switches carry no names on the wire, only position; reordering any of these lines,
		// or the matching GetSwitch lines in unpack, silently swaps values between fields.
		ptl_pack.PutSwitch(bShareRead);
		ptl_pack.PutSwitch(bShareWrite);
		ptl_pack.PutSwitch(bShareDelete);
		
		ptl_pack.PutSwitch(bDeptRead);
		ptl_pack.PutSwitch(bDeptWrite);
		ptl_pack.PutSwitch(bDeptDelete);

		ptl_pack.PutSwitch(bUserSwitch);
		// A long gives room for the full unsigned 32-bit value.
		ptl_pack.PutUInt32(iUserCloudSize);
	}
	
	public void unpack() {
		bShareRead					= ptl_unpack.GetSwitch();
		bShareWrite					= ptl_unpack.GetSwitch();
		bShareDelete				= ptl_unpack.GetSwitch();
		
		bDeptRead					= ptl_unpack.GetSwitch();
		bDeptWrite					= ptl_unpack.GetSwitch();
		bDeptDelete					= ptl_unpack.GetSwitch();

		bUserSwitch					= ptl_unpack.GetSwitch();
		iUserCloudSize				= ptl_unpack.GetUInt32();
	}

	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}

	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
