/*
 * Holds one department's registration settings: its tree position, name and display order, and the
 * prefix and numeric range used when RegSwitch is on.
 */
package com.garleto.garleto.struct;

public class tag_registry_dept_node {
	public long DeptID = 0;
	public long ParentID = 0;
	public int Level = 0;
	public String Name = "";
	public long DisplayOrder = 0;
	public boolean RegSwitch = false; //启用手机注册
	public short RegType = 0; //0,seq,1,genkey
	public String RegPrefix = "";
	public long RegBegin = 0;
	public long RegEnd = 0;
}
