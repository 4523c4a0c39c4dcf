/*
 * Packs and unpacks a nine-field message of types, identifiers, a move switch, a level and a file
 * count, in one fixed order shared by pack and unpack. A sending constructor creates only ptl_pack
 * and the receiving constructor only ptl_unpack, so each instance may call only its own half.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_copy_to {
	
	public short			iMainType;
	public short			iSubType;
	/**
	 * A long has room for the whole unsigned 32-bit range written by PutUInt32.
	 */
	public long				iFlagID;
	public boolean			bForMove;
	public long				iOldPDID;
	public long				iNewPDID;
	public short			iNewLevel;
	public long				iFileOwnerID;
	public short			iFileCount;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_copy_to(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_copy_to(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_copy_to(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iMainType					= 0;
		iSubType					= 0;
		iFlagID						= 0;
		bForMove					= false;
		iOldPDID					= 0;
		iNewPDID					= 0;
		iNewLevel					= 0;
		iFileOwnerID				= 0;
		iFileCount					= 0;
	}
	
	/**
	 * Field order and widths here define the wire layout; adding or reordering a field means
	 * changing unpack the same way, or the reader shifts every later field.
	 */
	public void pack() {
		ptl_pack.PutUInt08(iMainType);
		ptl_pack.PutUInt08(iSubType);
		ptl_pack.PutUInt32(iFlagID);
		ptl_pack.PutSwitch(bForMove);
		ptl_pack.PutUInt32(iOldPDID);
		ptl_pack.PutUInt32(iNewPDID);
		ptl_pack.PutUInt08(iNewLevel);
		ptl_pack.PutUInt32(iFileOwnerID);
		ptl_pack.PutUInt16(iFileCount);
	}

	public void unpack() {
		iMainType					= ptl_unpack.GetUInt08();
		iSubType					= ptl_unpack.GetUInt08();
		iFlagID						= ptl_unpack.GetUInt32();
		bForMove					= ptl_unpack.GetSwitch();
		iOldPDID					= ptl_unpack.GetUInt32();
		iNewPDID					= ptl_unpack.GetUInt32();
		iNewLevel					= ptl_unpack.GetUInt08();
		iFileOwnerID				= ptl_unpack.GetUInt32();
		iFileCount					= ptl_unpack.GetUInt16();
	}
	
	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
