/*
 * Links a user id to a department id, with a sort order and the user's data object.
 */
package com.garleto.garleto.struct;

//定义 部门用户对象！
public class tag_deptuser_sub_node {
	public long uid = 0;
	public long did = 0;
	public int sort = 0;
	public tag_user_data user = null;
}
