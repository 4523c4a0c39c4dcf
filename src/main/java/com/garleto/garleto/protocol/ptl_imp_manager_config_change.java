/*
 * Carries an administrative configuration change that names a group, a user and a department move
 * from iDeptID to iNewDeptID, tagged by a UInt08 type. Sending instances fill the fields and call
 * pack(). Instances built from a received buffer call unpack(), which reads the five values back
 * in the same order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_config_change {
	public short iConfigureType; //0 = 调整部门	
	public long iClubID;		//iMessage群组ID
	public long iUserUID;		//iMessage用户ID
	public long iDeptID;	
	public long iNewDeptID;	
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	
	public ptl_imp_manager_config_change(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_config_change(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
    public ptl_imp_manager_config_change(byte[] pMemoryBuffer, int iMemoryCapacity) {
    	init();
    	ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }	
    
	private void init() {
		iConfigureType = 0;
		iClubID = 0;
		iUserUID = 0;
		iDeptID = 0;
		iNewDeptID = 0;
	}
		
    public byte[] GetBuffer()
    {
        return ptl_pack.GetBuffer();
    }
    
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}

	/**
	 * The UInt08 type comes first and the four UInt32 ids follow in a fixed order. unpack()
	 * depends on that order, since nothing on the wire labels the values.
	 */
	public void pack() {
		ptl_pack.PutUInt08(iConfigureType);
		ptl_pack.PutUInt32(iClubID);
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUInt32(iDeptID);
		ptl_pack.PutUInt32(iNewDeptID);
	}

	public void unpack() {
		iConfigureType = ptl_unpack.GetUInt08();
		iClubID = ptl_unpack.GetUInt32();
		iUserUID = ptl_unpack.GetUInt32();
		iDeptID = ptl_unpack.GetUInt32();
		iNewDeptID	= ptl_unpack.GetUInt32();
	}	
}
