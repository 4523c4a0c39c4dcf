/*
 * Holds one group's data: its member and manager id lists plus a list of unread message ids. The
 * helpers keep userList free of duplicates and keep messageCount equal to the size of the unread
 * list. Membership is checked by a linear scan, so AddUserNode and DelUserNode each scan userList
 * before changing it.
 */
package com.garleto.garleto.struct;

import java.util.ArrayList;
import java.util.List;

//定义群信息结构
public class tag_club_data {
	public long cid = 0;
	public long rootuid = 0;
	public int level = 0; //定义群会话的级别，如会议群和正常的群，在一些限制（如加人上有不同）
	public int jointype = 0; //定义加群的方式！
	public boolean bantalk = false;
	public boolean banother = false; //禁止普通人（非管理员）邀请他人！
	public String name = "";
	public String publics = "";
	public int cloudsize = 0;
	/**
	 * Only addNewMessage and ClearNewMessageList update this, so changing messageArray directly
	 * leaves the count stale.
	 */
	public int messageCount;
	public List<Long> userList = new ArrayList<Long>();
	public List<Long> managerList = new ArrayList<Long>();
	//待阅消息列表
	public List<Long> messageArray = new ArrayList<Long>();
	
	public void AddUserNode(long impid)
	{
		if(!FindUserNode(impid))
		   userList.add(impid);
	}
	/**
	 * No duplicate check here, unlike AddUserNode, so adding the same uid twice stores it twice.
	 */
	public void AddManager(long uid)
	{
		managerList.add(uid);
	}
	public void DelUserNode(long impid)
	{
		if(FindUserNode(impid))
		{
			// indexOf matches by value, and remove is called with an int index, so the entry at
			// that position is removed.
			int where = userList.indexOf(impid);
			userList.remove(where);
		}
	}
	//查找用户是否存在当前群内？
	public boolean FindUserNode(long uid)
	{
		int size = userList.size();
		boolean bret = false;
		for( int i = 0; i < size; i++ )
		{
			if( userList.get(i) == uid )
			{
				bret = true;
				break;
			}
		}
		return bret;
	}
	//添加一条待阅消息
	public void addNewMessage(long msgID)
	{
		messageArray.add(msgID);
		messageCount = messageArray.size();
	}
	//清空待阅讯息数组
	public void ClearNewMessageList()
	{
		messageArray.clear();
		messageCount = 0;
	}
	public boolean IsThisUserManager(long uid)
	{
		int usize = managerList.size();
		boolean bret = false;
		for( int i = 0; i < usize; i++ )
		{
			if( managerList.get(i) == uid )
			{
				bret = true;
				break;
			}
		}
		return bret;
	}
}
