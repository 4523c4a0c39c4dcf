/*
 * Holds one user's profile and status, the ids of the departments the user belongs to, and a list
 * of unread message ids. messageCount matches the size of the unread list only through
 * addNewMessage and ClearNewMessageList. State, DevType and NetType store enum ordinals and start
 * as offline and none.
 */
package com.garleto.garleto.struct;

import com.garleto.garleto.enumerate.enum_device_type;
import com.garleto.garleto.enumerate.enum_network_type;
import com.garleto.garleto.enumerate.enum_user_state;

import java.util.ArrayList;
import java.util.List;

//定义用户信息结构
public class tag_user_data {
	public long uid = 0;
	public String account = "";
	public String name = "";
	public String show = "";
	public long tcolor = 0x00050505; //默认是黑色
	public boolean sex = true; //false,女性
	public String tel = "";
	public String mobile = "";
	public String job = "";
	public int messageCount = 0;
	public String pinyinFirst = "";
	public String pinyinFull = "";
	//其他数据与程序
	
	public int level = 0;
	
	public int State = enum_user_state.EIM_STATE_Offline.ordinal(); //用户登录状态
	public int DevType = enum_device_type.EUDT_NONE.ordinal();
	public int NetType = enum_network_type.EUNT_NONE.ordinal();
	
	public boolean IsThis = false; //是否为当前树节点？
	public String DevDescrible = "";
	public String PhotoCrc = ""; //用于用户头像更新，如果有变化自行更新用户头像即可！
	public boolean photo_is_new = false;
	/**
	 * Filled by AddDeptID in the order added; GetDeptID reads only its first entry.
	 */
	public List<Long> deptlist = new ArrayList<Long>();
	//待阅消息列表
	public List<Long> messageArray = new ArrayList<Long>();
	
	public void addNewMessage(long msgID)
	{
		messageArray.add(msgID);
		messageCount = messageArray.size();
	}
	/**
	 * Appends with no duplicate check.
	 */
	public void AddDeptID(long did)
	{
		deptlist.add(did);
	}
	/**
	 * Returns the first department id added, or 0 when the user has none.
	 */
	public long GetDeptID()
	{
		if( deptlist.size() > 0 )
			return deptlist.get(0);
		else
			return 0;
	}
	
	//清空待阅讯息数组
	public void ClearNewMessageList()
	{
		messageArray.clear();
		messageCount = 0;
	}
}
