package com.garleto.garleto.struct;

public class tag_ui_contact_node {
	//This can be user or dept!
	public boolean parent = false;
	/**
	 * data is untyped; callers must cast it to the type matching this node.
	 */
	public Object data = null;
	public long flagid = 0;
	public long pdid = 0; //父亲部门ID！
	public int level = 0; //0,一级级别，最顶层
	public boolean Expanded = false;
}
