/*
 * Encodes or decodes one body of mixed widths: two 8-bit values, two 32-bit IDs, another 8-bit
 * value, a 16-bit index and an Ani-form hash string. Construction picks the writer or the reader,
 * and pack() and unpack() walk the seven fields in the same order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_object_ready {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public short iMessageType;
	public long iFlagID;
	public long iRecvID;
	public short iObjType;
	public short iObjDataType;
	public short iObjIndex;
	public String szObjHash;
	
	public ptl_imp_object_ready(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_object_ready(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_object_ready(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iMessageType = 0;
		iFlagID = 0;
		iRecvID = 0;
		iObjType = 0;
		iObjDataType = 0;
		iObjIndex = 0;
		szObjHash = "";
	}
	
	/**
	 * Changing any Put width here, for example from UInt08 to UInt16 for iObjType, moves every
	 * later field, so unpack() must change in step with it.
	 */
	public void pack()
	{	
		ptl_pack.PutUInt08(iMessageType);
		ptl_pack.PutUInt32(iFlagID);
		ptl_pack.PutUInt32(iRecvID);
		ptl_pack.PutUInt08(iObjType);
		ptl_pack.PutUInt08(iObjDataType);
		ptl_pack.PutUInt16(iObjIndex);
		ptl_pack.PutAniString(szObjHash);
	}
	
	public void unpack()
	{
		iMessageType = ptl_unpack.GetUInt08();
		iFlagID = ptl_unpack.GetUInt32();
		iRecvID = ptl_unpack.GetUInt32();
		iObjType = ptl_unpack.GetUInt08();
		iObjDataType = ptl_unpack.GetUInt08();
		iObjIndex = ptl_unpack.GetUInt16();
		szObjHash = ptl_unpack.GetAniString();
	}
	
	public byte[] GetBuffer()
	{
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}
}
