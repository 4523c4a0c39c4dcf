/*
 * Holds one department of the organization tree. It links to child departments by id through
 * subDeptList and to its members through tag_deptuser_sub_node entries, which carry each user's
 * sort order and user object.
 */
package com.garleto.garleto.struct;

import java.util.ArrayList;
import java.util.List;

//定义部门信息结构
public class tag_dept_data {
	public long did = 0;
	public long pdid = 0; //如果是根节点，则PID==0!
	public int level = 0; //0,一级级别，最顶层
	public String name = "";
	/**
	 * The default colour value 0x00050505 is the same one tag_user_data uses for tcolor.
	 */
	public long tcolor = 0x00050505;
	public int order = 0;
	public boolean IsThis = false; //是否为当前树节点？
	public boolean bCheckedUserPhoto = false;
	//以下参数不需要存放到数据库
	public boolean OverCheck = false; //内部标志信息，检测数据是否已修改
	public boolean ThisNeedShow = false; //不需要分类选框？！
	public boolean Expanded = false;//本部门组织架构已经展开
	public int OnlineUserCount = 0;
	public int UserCount = 0;
	public int CloudDiskSize = 0;
	
	public List<tag_deptuser_sub_node> userList = new ArrayList<tag_deptuser_sub_node>();
	public List<Long> subDeptList = new ArrayList<Long>();
	//内部更新维护列表的数据！
	public void AddUserSubNode(long uid,long xdid, int xsort, tag_user_data pUser )
	{
		// Each call appends a new entry with no duplicate check, so a uid added twice appears
		// twice.
		tag_deptuser_sub_node node = new tag_deptuser_sub_node();
		node.uid = uid;
		node.did = xdid;
		node.sort = xsort;
		node.user = pUser;
		userList.add(node);
	}
}
