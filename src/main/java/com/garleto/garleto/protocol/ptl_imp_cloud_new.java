/*
 * Describes a file or directory entry with thirteen fields: two type bytes, three 32-bit
 * identifiers, a level, a directory switch, an object id, a hash, a size, a name, a row id and a
 * time string. pack writes them in declaration order through ptl_put and unpack reads them back in
 * that order through ptl_get, so both methods must change together.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_cloud_new {
	public short			iMainType;
	public short			iSubType;
	public long				iOwnerID;
	public long				iUserID;
	public long				iPdid;
	public short			iLevel;
	public boolean			bIsDir;
	public long				iObjFileID;
	public String			szFileHash;
	public long				iFileSize;
	public String			szFileName;
	public long				iDbRowID;
	public String			szFileTime;
	
	public ptl_put			ptl_pack;
	public ptl_get			ptl_unpack;
	
	// initial for sending
	public ptl_imp_cloud_new(int ptl_id, int iMemoryCapacity) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_cloud_new(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
		init();
		
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}

	// initial for receiving
	public ptl_imp_cloud_new(byte[] pMemoryBuffer, int iMemoryCapacity) {
		init();
		
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init() {
		iMainType					= 0;
		iSubType					= 0;
		
		iOwnerID					= 0;
		iUserID						= 0;
		iPdid						= 0;
		
		iLevel						= 0;
		bIsDir						= false;
		iObjFileID					= 0;
		szFileHash					= "";
		iFileSize					= 0;
		szFileName					= "";
		iDbRowID					= 0;
		szFileTime					= "";
	}
	
	public void pack() {
		ptl_pack.PutUInt08(iMainType);
		ptl_pack.PutUInt08(iSubType);		
		
		ptl_pack.PutUInt32(iOwnerID);
		ptl_pack.PutUInt32(iUserID);
		ptl_pack.PutUInt32(iPdid);
		
		// The level is written as UInt16 here, unlike the one-byte level in ptl_imp_cloud_copy_to,
		// so its reader must use GetUInt16 too.
		ptl_pack.PutUInt16(iLevel);
		ptl_pack.PutSwitch(bIsDir);
		ptl_pack.PutUInt32(iObjFileID);
		// The hash and the time use the Ani string form while the name uses the Uni form; each
		// must be read with the matching getter or the reader loses its place for every later
		// field.
		ptl_pack.PutAniString(szFileHash);
		ptl_pack.PutUInt64(iFileSize);
		ptl_pack.PutUniString(szFileName);
		ptl_pack.PutUInt32(iDbRowID);
		ptl_pack.PutAniString(szFileTime);
	}
	
	public void unpack() {
		iMainType					= ptl_unpack.GetUInt08();
		iSubType					= ptl_unpack.GetUInt08();
		
		iOwnerID					= ptl_unpack.GetUInt32();
		iUserID						= ptl_unpack.GetUInt32();
		iPdid						= ptl_unpack.GetUInt32();
		
		iLevel						= ptl_unpack.GetUInt16();
		bIsDir						= ptl_unpack.GetSwitch();
		iObjFileID					= ptl_unpack.GetUInt32();
		szFileHash					= ptl_unpack.GetAniString();
		iFileSize					= ptl_unpack.GetUInt64();
		szFileName					= ptl_unpack.GetUniString();
		iDbRowID					= ptl_unpack.GetUInt32();
		szFileTime					= ptl_unpack.GetAniString();
	}

	public byte[] GetBuffer() {
		return ptl_pack.GetBuffer();
	}

	public int GetPosition() {
		return ptl_pack.GetPosition();
	}
}
