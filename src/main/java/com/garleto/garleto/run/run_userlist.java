/*
 * Holds the client's user directory as a map from user id to tag_user_data and applies a
 * visibility permission to it. addUserNode and the update methods create or refresh entries.
 * SetUserPermissionInfo then sets the permission type and marks the users it lists with IsThis, so
 * those users must already be loaded when it runs. SearchUsers, GetDeptUserCount and
 * CheckDeptNeedShow read that type and flag, and consult the shared department list on App for
 * department-level visibility.
 */
package com.garleto.garleto.run;

import android.annotation.SuppressLint;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.enumerate.enum_visible_purview;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_deptuser_sub_node;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.ChineseSpelling;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class run_userlist {

	/**
	 * Stores an ordinal of enum_visible_purview rather than the enum, so every check compares
	 * against ordinal(). It stays NONE until SetUserPermissionInfo parses a type.
	 */
	int	m_iPermissionType = enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal();
	
	@SuppressLint("UseSparseArrays")
	HashMap<Long, tag_user_data>	m_userList = new HashMap<Long, tag_user_data>( );
	
	public run_userlist( )
	{}
	
	/* 获取用户总数 */
	public int GetUserCount( )
	{
		return m_userList.size( );
	}

	public int GetPermissionType( )
	{
		return m_iPermissionType;
	}
	
	/* 清空用户数据 */
	public void ClearListData( )
	{
		m_userList.clear( );
	}
	
	/* 添加或更新用户 */
	public void addUserNode(long uid, String account, String name, String show, long tcolor, boolean sex)
	{
		// An existing entry is reused rather than replaced, so its state, messages and department
		// list survive a refresh; only the fields set below change.
		tag_user_data	stNewUser = this.FindUserNode( uid );
		if( stNewUser == null )
		{
			stNewUser = new tag_user_data( );
			stNewUser.uid = uid;
		}
		stNewUser.account = account;
		stNewUser.name = name;
		stNewUser.show = show;
		stNewUser.tcolor = tcolor;
		stNewUser.sex = sex;
		
		// 构建姓名的全拼音和首字拼音
		ChineseSpelling tChineseSpelling = ChineseSpelling.getInstance();
		// Pinyin is recomputed from the new name on every call, so the search fields follow it.
		stNewUser.pinyinFull = tChineseSpelling.getSelling(stNewUser.name);
		stNewUser.pinyinFirst = tChineseSpelling.getFirstSpells(stNewUser.name);
		
		// For a reused node this put changes nothing; for a new node it stores it.
		m_userList.put(uid, stNewUser);
	}
	
	// 获取用户信息
	public tag_user_data	FindUserNode( long uid )
	{
		return m_userList.get( uid );
	}
	
	// 重置消息计数
	public void	ResetAllMessageCount( )
	{
		for(Map.Entry<Long, tag_user_data> entry : m_userList.entrySet())
		{
			tag_user_data tmUserNode = entry.getValue();
			// The stored message ids and the counter are cleared together so they stay consistent.
			tmUserNode.messageArray.clear( );
			tmUserNode.messageCount = 0;
		}
	}

	// 重置所有用户状态为离线
	public void	ResetAllUserOffline( )
	{
		for(Map.Entry<Long, tag_user_data> entry : m_userList.entrySet())
		{
			tag_user_data tmUserNode = entry.getValue();
			tmUserNode.State = enum_user_state.EIM_STATE_Offline.ordinal( );
		}
	}
	
	/* 某用户有新消息 */
	public boolean	userNewMessage( long userId, long msgId )
	{
		// An unknown user is not created here; the caller gets false and the message id is
		// dropped.
		tag_user_data	userData = this.FindUserNode( userId );
		if( userData != null )
		{
			userData.addNewMessage(msgId);
			return true;
		}
		return false;
	}
	
	/* 按拼音、姓名、账号或电话搜索用户 */
	public int SearchUsers(String inText, List<tag_user_data> outList)
	{
		// Results are appended to outList without clearing it, and the return value counts only
		// this call's additions.
		int sCount = 0;
		for(Map.Entry<Long, tag_user_data> entry : m_userList.entrySet())
		{
			tag_user_data tmUserNode = entry.getValue();
			// With a user-level permission the IsThis rule decides visibility; under NONE,
			// visibility falls back to whether the user's department is visible.
			if(this.m_iPermissionType != enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal())
			{
				if(!IsHaveUserPermission(tmUserNode))
				{
					continue;
				}
			}
			else
			{
				if(!App.getInstance().g_runDeptList.IsHaveDeptPermissionByUser(tmUserNode))
				{
					continue;//没有所属部门的显示权限
				}
			}
			// The else-if chain adds a user at most once, on the first field that contains the
			// text. The match is a case-sensitive substring test, so an empty inText matches every
			// visible user.
			if(tmUserNode.pinyinFirst.indexOf(inText) != -1)
			{
				outList.add(tmUserNode);
				sCount++;
			}
			else if(tmUserNode.pinyinFull.indexOf(inText) != -1)
			{
				outList.add(tmUserNode);
				sCount++;
			}
			else if(tmUserNode.name.indexOf(inText) != -1)
			{
				outList.add(tmUserNode);
				sCount++;
			}
			else if(tmUserNode.account.indexOf(inText) != -1)
			{
				outList.add(tmUserNode);
				sCount++;
			}
			else if(tmUserNode.tel.indexOf(inText) != -1)
			{
				outList.add(tmUserNode);
				sCount++;
			}
			else if(tmUserNode.mobile.indexOf(inText) != -1)
			{
				outList.add(tmUserNode);
				sCount++;
			}
			// 最多显示10条
			if(sCount >= 10)
			{
				// Checked after each user, so at most 10 users are added; with 25 matches, only
				// the first 10 met in map order are returned.
				break;
			}
		}
		return sCount;
	}
	
	public boolean IsHaveUserPermission(tag_user_data tmUserNode)
	{
		// AGREE shows only users flagged IsThis, UNAGREE shows only unflagged ones, and NONE or
		// any other value shows everyone.
		if(enum_visible_purview.EM_VISIBLE_PERMISSION_AGREE.ordinal() == m_iPermissionType)
		{
			if(!tmUserNode.IsThis)
			{
				return false;
			}
		}
		if(enum_visible_purview.EM_VISIBLE_PERMISSION_UNAGREE.ordinal() == m_iPermissionType)
		{
			if(tmUserNode.IsThis)
			{
				return false;
			}
		}
		return true;
	}
	
	/* 更新用户名片信息 */
	public void UpdateUserCardInfo( long dwUserUid, String tel, String mobile, String job )
	{
		tag_user_data	userData = this.FindUserNode( dwUserUid );
		if( userData != null )
		{
			userData.tel = tel;
			userData.mobile = mobile;
			userData.job = job;
		}
	}
	
	/* 用户状态数据 */
	public boolean	SetUserStateInfo( long dwUserUid, int UserState, int DevType, int NetType, String DevDescrible, String PhotoCrc )
	{
		// Unlike UpdateBaseInfo, an unknown uid gets a new entry holding only its uid, so state
		// can arrive before the profile; addUserNode later fills the same object.
		tag_user_data	userData = this.FindUserNode( dwUserUid );
		if( userData == null )
		{
			userData = new tag_user_data( );
			userData.uid = dwUserUid;
			m_userList.put( dwUserUid, userData );
		}
		userData.State = UserState;
		userData.DevType = DevType;
		userData.NetType = NetType;
		userData.DevDescrible = DevDescrible;
		userData.PhotoCrc = PhotoCrc;
		return true;
	}
	
	/* 更新用户状态 */
	public tag_user_data	UpdateUserState( long uid, int stid, int DevType, int NetType )
	{
		tag_user_data	userData = this.FindUserNode( uid );
		if( userData == null )
		{
			userData = new tag_user_data( );
			userData.uid = uid;
			m_userList.put( uid, userData );
		}
		userData.State = stid;
		userData.DevType = DevType;
		userData.NetType = NetType;
		return userData;
	}
	
	/* 更新用户基本信息 */
	public boolean	UpdateBaseInfo( long uid, boolean sex, String name, String remark, String fileNo, String crc32, String custom )
	{
		// Returns false for an unknown uid without creating it; remark becomes the display text
		// show.
		tag_user_data	userData = this.FindUserNode( uid );
		if( userData != null )
		{
			userData.sex = sex;
			userData.name = name;
			userData.show = remark;
			return true;
		}
		return false;
	}

	public boolean	UpdateNameShow(long uid, String name, String remark)
	{
		tag_user_data	userData = this.FindUserNode( uid );
		if( userData != null )
		{
			// A blank or all-whitespace name keeps the old one, while remark is always
			// overwritten.
			if(name.trim( ).length( ) > 0)
			{
				userData.name = name;
			}
			userData.show = remark;
			return true;
		}
		return false;
	}
	
	/* 设置操作权限 */
	public void SetUserPermissionInfo( String cData )
	{
		// The format is one leading digit for the type, then an id list whose first and last
		// characters are dropped before splitting on commas. For example, "1,5,7," gives type 1
		// and the ids 5 and 7, and the empty piece from the leading comma is skipped. An empty
		// string changes nothing.
		if( cData.length( ) > 0 )
		{
			m_iPermissionType = Integer.parseInt(cData.substring(0, 1));//操作权限类型
			if(cData.length() > 1)
			{
				String[] propertypArry = cData.substring(1, cData.length() - 1).split(",");
				for(String itemObj : propertypArry)
				{
					if(itemObj.trim().isEmpty())
					{
						continue;
					}
					// Ids with no loaded user are ignored, so this must run after the users are
					// added.
					tag_user_data tmPermissionUser = this.FindUserNode(Long.parseLong(itemObj));
					if(tmPermissionUser != null)
					{
						tmPermissionUser.IsThis = true;
						tag_dept_data deptNode = App.getInstance().g_runDeptList.FindDeptNode(tmPermissionUser.GetDeptID());
						if(deptNode != null)
						{
							// Under AGREE, the user's department follows the department list's own
							// type: IsThis becomes true for AGREE, false for UNAGREE, and is left
							// as is otherwise. Under AGREE and UNAGREE alike, the department is
							// marked OverCheck.
							if(enum_visible_purview.EM_VISIBLE_PERMISSION_AGREE.ordinal() == m_iPermissionType)
							{
								// 设置部门权限
								int deptPermissionType = App.getInstance().g_runDeptList.GetPermissionType();
								if(enum_visible_purview.EM_VISIBLE_PERMISSION_AGREE.ordinal() == deptPermissionType)
								{
									deptNode.IsThis = true;
								}
								else if(enum_visible_purview.EM_VISIBLE_PERMISSION_UNAGREE.ordinal() == deptPermissionType)
								{
									deptNode.IsThis = false;
								}
								deptNode.OverCheck = true;
							}
							else if(enum_visible_purview.EM_VISIBLE_PERMISSION_UNAGREE.ordinal() == m_iPermissionType)
							{
								deptNode.OverCheck = true;
							}
						}
					}
				}
			}
		}
	}
	
	// 获取指定部门内有权限的成员数量
	public int GetDeptUserCount( tag_dept_data deptData )
	{
		int iUserCount = 0;
		int nSize = deptData.userList.size( );
		if( nSize > 0 )
		{
			for( int n = 0; n < nSize; n++ )
			{
				tag_deptuser_sub_node userSubNode = deptData.userList.get(n);
				if(userSubNode.user != null)
				{
					// Same rule as IsHaveUserPermission, except that a type outside NONE, AGREE
					// and UNAGREE counts nobody; sub-nodes without a user are skipped.
					if((enum_visible_purview.EM_VISIBLE_PERMISSION_AGREE.ordinal() == this.m_iPermissionType && userSubNode.user.IsThis) ||
					   (enum_visible_purview.EM_VISIBLE_PERMISSION_UNAGREE.ordinal() == this.m_iPermissionType && !userSubNode.user.IsThis) ||
					   (enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal() == this.m_iPermissionType) )
					{
						iUserCount++;
					}
				}
			}
		}
		return iUserCount;
	}
	
	/* 检查部门并标记需要显示列表 */
	public void CheckDeptNeedShow()
	{
		// Under NONE nothing is marked; otherwise every department of each visible user gets
		// ThisNeedShow set, and flags already set are not cleared here.
		if(enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal() != m_iPermissionType)
		{
			for(Map.Entry<Long, tag_user_data> entry : m_userList.entrySet())
			{
				tag_user_data tmUserNode = entry.getValue();
				if( (enum_visible_purview.EM_VISIBLE_PERMISSION_AGREE.ordinal() == m_iPermissionType && tmUserNode.IsThis) ||
				    (enum_visible_purview.EM_VISIBLE_PERMISSION_UNAGREE.ordinal() == m_iPermissionType && !tmUserNode.IsThis))
				{
					//是授权用户判断部门权限，或者非授权用户判断部门权限
					int dcount = tmUserNode.deptlist.size( );
					for(int j = 0; j < dcount; j++)
					{
						long did = tmUserNode.deptlist.get(j);
						// Department ids not found in the department list are skipped.
						tag_dept_data deptData = App.getInstance().g_runDeptList.FindDeptNode( did );
						if( deptData != null )
						{
							if(IsHaveUserPermission(tmUserNode))
							{
								deptData.ThisNeedShow = true;
							}
							else if(App.getInstance().g_runDeptList.IsHaveDeptPermission(deptData))
							{
								deptData.ThisNeedShow = true;
							}
						}
					}
				}
			}
		}
	}
}
