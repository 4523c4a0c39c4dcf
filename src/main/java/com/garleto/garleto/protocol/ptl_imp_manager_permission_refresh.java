/*
 * Builds or parses one fixed-layout body made of four switches followed by a 16-bit count. The int
 * constructors create only a ptl_put writer, and the byte-array constructor creates only a ptl_get
 * reader, so each instance either sends or receives and the other field stays null. To send, set
 * the public fields, call pack(), then take GetBuffer() and GetPosition(). To receive, call
 * unpack() once after construction, and the fields then hold the decoded values.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_permission_refresh {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public boolean bUserPermission;
	public boolean bCloudPermission;
	public boolean bIncludeCloud;
	public boolean bForApp;
	public short iUserCount;

	public ptl_imp_manager_permission_refresh(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_permission_refresh(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_manager_permission_refresh(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		bUserPermission = false;
		bCloudPermission = false;
		bIncludeCloud = false;
		bForApp = false;
		iUserCount = 0;
	}
	
	/**
	 * Field order here is the wire layout. unpack() reads the same five values in the same order,
	 * so adding or moving a field means editing both methods together.
	 */
	public void pack()
	{
		ptl_pack.PutSwitch(bUserPermission);
		ptl_pack.PutSwitch(bCloudPermission);
		ptl_pack.PutSwitch(bIncludeCloud);
		ptl_pack.PutSwitch(bForApp);
		ptl_pack.PutUInt16(iUserCount);
	}
	
	public void unpack()
	{
		bUserPermission = ptl_unpack.GetSwitch();
		bCloudPermission = ptl_unpack.GetSwitch();
		bIncludeCloud = ptl_unpack.GetSwitch();
		bForApp = ptl_unpack.GetSwitch();
		iUserCount = ptl_unpack.GetUInt16();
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
