/*
 * Carries a department edit: an edit type, the department and parent ids, a level, a name and a
 * sort index. pack() writes these through the packer made by the sending constructors, and
 * unpack() reads them back in the same order through the reader made by the buffer constructor.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_manager_dept_edit {
	public short iEditType;
	public long iDeptID;
	public long iParentID;
	public short iLevel;
	public String szName;
	public long iSortIndex;

	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	
	public ptl_imp_manager_dept_edit(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_manager_dept_edit(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
    public ptl_imp_manager_dept_edit(byte[] pMemoryBuffer, int iMemoryCapacity) {
    	init();
    	ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }	
    
	/**
	 * The name starts empty rather than null, so pack() can run before szName is set.
	 */
	private void init() {
		iEditType = 0;
		iDeptID = 0;
		iParentID = 0;
		iLevel = 0;
		szName = "";
		iSortIndex = 0;
	}
		
    public byte[] GetBuffer()
    {
        return ptl_pack.GetBuffer();
    }
    
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}

	public void pack() {
		ptl_pack.PutUInt08(iEditType);
		ptl_pack.PutUInt32(iDeptID);
		ptl_pack.PutUInt32(iParentID);
		ptl_pack.PutUInt08(iLevel);
		// The name sits between the level and the sort index, and its Ani form must match the
		// GetAniString call in unpack().
		ptl_pack.PutAniString(szName);
		ptl_pack.PutUInt32(iSortIndex); 
	}

	public void unpack() {
		iEditType = ptl_unpack.GetUInt08();
		iDeptID = ptl_unpack.GetUInt32();
		iParentID = ptl_unpack.GetUInt32();
		iLevel = ptl_unpack.GetUInt08();
		szName = ptl_unpack.GetAniString();
		iSortIndex = ptl_unpack.GetUInt32();
	}	
}
