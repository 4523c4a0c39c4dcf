/*
 * Keeps a department tree and flattens it into a display list of department and user rows.
 * addDeptNode registers departments in m_dicDeptlist and SetPermissionInfo marks some of them.
 * sortDeptUserList copies the permitted ones into m_deptList, and parseDone links each child to
 * its parent and re-sorts that list by level. filterTreeList then walks m_deptList to build
 * m_contactList, nesting rows under expanded parents and parking departments under collapsed ones
 * in m_hideList. User and online counts are added upward along the pdid chain, and user data and a
 * second permission type come from App's g_runUserList.
 */
package com.garleto.garleto.run;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.enumerate.enum_visible_purview;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_deptuser_sub_node;
import com.garleto.garleto.struct.tag_ui_contact_node;
import com.garleto.garleto.struct.tag_user_data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//=========================================================
//部门组织架构列表
//=========================================================
public class run_deptlist {
	/**
	 * Every department registered by addDeptNode, unfiltered; FindDeptNode searches this list, so
	 * lookups also find departments that were filtered out of m_deptList.
	 */
	List<tag_dept_data> m_dicDeptlist = new ArrayList<tag_dept_data>();
	/**
	 * Departments kept by sortDeptUserList; the count, link and filter passes all iterate this
	 * list.
	 */
	List<tag_dept_data> m_deptList = new ArrayList<tag_dept_data>();
	/**
	 * Departments met under a collapsed parent during the last filterTreeList, used to keep their
	 * descendants off the display list.
	 */
	List<tag_dept_data> m_hideList = new ArrayList<tag_dept_data>();
	public List<tag_ui_contact_node> m_contactList = new ArrayList<tag_ui_contact_node>();//主界面显示的UI列
	/**
	 * Compared with enum ordinals: NONE shows every department, AGREE shows only IsThis
	 * departments, UNAGREE hides IsThis departments.
	 */
	int m_iPermissionType = enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal();//部门权限类型
	
	/**清理相关数据**/
	public void ClearListData()
	{
		// The IsThis marks live on the department objects, so clearing m_dicDeptlist drops them
		// along with the departments.
		m_iPermissionType = enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal();
		m_deptList.clear();
		m_contactList.clear();
		m_dicDeptlist.clear();
	}
	/**初始化所有部门数据**/
	public void initAllDept()
	{
		int deptCount = m_deptList.size();
		if(deptCount>0){			
			for (int i=0;i<deptCount;i++){
				tag_dept_data data = m_deptList.get(i);
			}
		}
	}
	/**获取部门个数**/
	public int GetDeptCount(){
		return m_deptList.size();
	}
	/**获取有权限的部门类型**/
	public int GetPermissionType(){
		return this.m_iPermissionType;
	}
	/**该联系人是否有权限查看**/
	public boolean IsHaveDeptPermissionByUser(tag_user_data user)
	{
		// Returns true at the first department id above zero that passes IsHaveDeptPermission; a
		// user with no such department gets false.
		int count = user.deptlist.size();
		if(count>0){
			for(int i=0;i<count;i++)
			{
				long did = user.deptlist.get(i);				
				if(did<=0) continue;
				if(IsHaveDeptPermission(did)){
					return true;
				}
			}
		}
		return false;
	}
	/**该部分是否有权限查看**/
	public boolean IsHaveDeptPermission(long did)
	{
		// An id that is not registered counts as viewable, because only a found department can
		// turn the result false.
		boolean isHave = true;		
		tag_dept_data data = FindDeptNode(did);
		if(data!=null)
		{
			// Example: with AGREE, a department whose IsThis is false is hidden; with UNAGREE, one
			// whose IsThis is true is hidden; any other type shows it.
			if(enum_visible_purview.EM_VISIBLE_PERMISSION_AGREE.ordinal() == m_iPermissionType
					&&!data.IsThis)
			{
				isHave = false;
			}
			else if(enum_visible_purview.EM_VISIBLE_PERMISSION_UNAGREE.ordinal() == m_iPermissionType
					&&data.IsThis)
			{
				isHave = false;
			}
		}
		return isHave;
	}
	/**
	 * Same rule as the id overload, applied to an object the caller already holds; data must not
	 * be null.
	 */
	public boolean IsHaveDeptPermission(tag_dept_data data)
	{
		boolean isHave = true;
		if(enum_visible_purview.EM_VISIBLE_PERMISSION_AGREE.ordinal() == m_iPermissionType
				&&!data.IsThis)
		{
			isHave = false;
		}
		else if(enum_visible_purview.EM_VISIBLE_PERMISSION_UNAGREE.ordinal() == m_iPermissionType
				&&data.IsThis)
		{
			isHave = false;
		}
		return isHave;
	}
	/**添加部门**/
	public void addDeptNode(long did,long pdid, int level, String name, long tcolor,int order)
	{
		// A repeated id returns here, so the first registration keeps its name, order, level and
		// colour.
		tag_dept_data findData = FindDeptNode(did);
		if(findData!=null)return;//已存在
		if(findData==null){
			findData = new tag_dept_data();
			findData.did = did;
			m_dicDeptlist.add(findData);
		}		
		findData.pdid = pdid;
		findData.level = level;
		findData.name = name;
		findData.tcolor = tcolor;		
		findData.order = order;
	}
	/**通过部门ID查找部门**/
	public tag_dept_data FindDeptNode(long did){
		// Linear scan over all registered departments; the first department with a matching id
		// wins.
		tag_dept_data findData = null;
		int deptCount = m_dicDeptlist.size();
		if(deptCount>0)
		{			
			for(int i=0;i<deptCount;i++)
			{
				findData = m_dicDeptlist.get(i);
				if(findData.did==did)
				{
					return findData;
				}				
			}			
		}
		return null;
	}	
	/**对部门进行排序（按排序值）**/
	private void sortDeptByOrder(){
		Collections.sort( m_deptList, new Comparator<tag_dept_data>() {
            @Override
            public int compare(tag_dept_data a, tag_dept_data b) {
            	if(a.order==b.order)return 0;
            	if(a.order<b.order){
            		return -1;
            	}else{
            		return 1;
            	}            	                	
            }
        });
	}
	/**对部门进行排序（按级别），保证父节点在前面**/
	private void sortDeptByLevel(){
		// Collections.sort is stable, so departments of equal level keep the order left by
		// sortDeptByOrder.
		Collections.sort( m_deptList, new Comparator<tag_dept_data>() {
            @Override
            public int compare(tag_dept_data a, tag_dept_data b) {
            	if(a.level==b.level)return 0;
            	if(a.level<b.level){
            		return -1;
            	}else{
            		return 1;
            	}
            }
        });
	}
	/**对部门和人员列表进行排序**/
	public void sortDeptUserList(){
		// m_deptList is rebuilt from scratch each call, ordered by the order field and not by
		// level.
		m_deptList.clear();
		
		Collections.sort( m_dicDeptlist, new Comparator<tag_dept_data>() {
            @Override
            public int compare(tag_dept_data a, tag_dept_data b) {
            	if(a.order==b.order)return 0;
            	if(a.order<b.order){
            		return -1;
            	}else{
            		return 1;
            	}
            }
        });
		int count = m_dicDeptlist.size();
		for(int i = 0;i<count;i++){
			tag_dept_data dept = m_dicDeptlist.get(i);
			// When g_runUserList reports NONE, this class's IsThis rule decides; otherwise only
			// departments flagged ThisNeedShow are kept. Each kept department's users are sorted
			// by state.
			if(App.getInstance().g_runUserList.GetPermissionType() == enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal()){
				if(IsHaveDeptPermission(dept)){
					sortUserByState(dept.userList);
					m_deptList.add(dept);
				}				
			}else{
				if(dept.ThisNeedShow){
					sortUserByState(dept.userList);
					m_deptList.add(dept);
				}				
			}			 			 
		}
	}
	/**
	 * Only department rows (parent true) are checked, and their data is cast to tag_dept_data.
	 */
	private boolean CheckDeptInUIListExisting(long did)
	{
		for(int i=0;i<m_contactList.size();i++)
		{
			tag_ui_contact_node node = m_contactList.get(i);
			if(node!=null&&node.parent)
			{
				tag_dept_data dept = (tag_dept_data)node.data;
				if(dept!=null&&dept.did == did)
				{
					return true;
				}
			}
		}
		return false;
	}	
	/**根据部门ID查找指定部门**/
	private tag_ui_contact_node FindParentInUIList(long did)
	{
		for(int i=0;i<m_contactList.size();i++)
		{
			tag_ui_contact_node node = m_contactList.get(i);
			if(node!=null&&node.parent)
			{
				tag_dept_data dept = (tag_dept_data)node.data;
				if(dept!=null&&dept.did == did)
				{
					return node;
				}
			}
		}
		return null;
	}
	/**对部门和人员列表进行排序**/
	public void sortDeptUserList(long deptId){
		// deptId only gates the call; when it is registered, the counts of every department in
		// m_deptList are recomputed.
		tag_dept_data dept = FindDeptNode(deptId);
		if(dept!=null)
		{
			RecursionDeptUserCount();
		}
	}
	/**叠加当前节点人数到父节点**/
	public void CalcUserCountFor(tag_dept_data dept,int count,int onlinecount){
		// Walks up the pdid chain adding both figures to each ancestor. Example: for C under B
		// under A, passing (5, 2) for C adds 5 and 2 to both B and A.
		tag_dept_data pdept = FindDeptNode(dept.pdid);
		if(pdept!=null){
			// Stops when two departments name each other as parent, so that pair cannot recurse
			// without end.
			if(pdept.pdid==dept.did&&dept.pdid==pdept.did)return;//防止死循环
			pdept.UserCount += count;
			pdept.OnlineUserCount += onlinecount;
			// Recursion ends at a parent whose own parent id is zero or negative.
			if(pdept.pdid>0)
				CalcUserCountFor(pdept,count,onlinecount);
		}
	}
	/**递归子节点人数到父节点**/
	public void RecursionDeptUserCount(){		
		int deptCount = m_deptList.size();
		if(deptCount>0)
		{			
			for(int i=0;i<deptCount;i++)
			{
				tag_dept_data dept = m_deptList.get(i);
				if(dept!=null)
				{
					// Each department's counts are reset to its own before its children add to them.
					// This relies on m_deptList being sorted by level: a parent resets before any child
					// adds into it, and would otherwise wipe its children's totals.
					dept.UserCount = App.getInstance().g_runUserList.GetDeptUserCount(dept);
					// Online means a user whose State ordinal is below EIM_STATE_Hide; entries
					// without a user object are not counted.
					dept.OnlineUserCount = 0;					
					int count = dept.userList.size();
					for(int j=0;j<count;j++)
					{
						tag_deptuser_sub_node user = dept.userList.get(j);
						if(user.user!=null&&user.user.State<enum_user_state.EIM_STATE_Hide.ordinal())
						{
							dept.OnlineUserCount++;
						}
					}
					sortUserByState(dept.userList);
					// Top-level departments, with a pdid of zero or below, pass their figures to
					// no one.
					if(dept.pdid>0){
						// The total comes from g_runUserList, the online figure from the loop
						// above. Both are added to every ancestor.
						CalcUserCountFor(dept,App.getInstance().g_runUserList.GetDeptUserCount(dept),dept.OnlineUserCount);							
					}	
				}							
			}
		}
	}	
	/**解析部门完成后处理**/
	public void parseDone(){
		// Parents are looked up in m_dicDeptlist, so a child is linked even when its parent was
		// filtered out of m_deptList.
		int deptCount = m_deptList.size();
		if(deptCount>0)
		{			
			for(int i=0;i<deptCount;i++)
			{
				tag_dept_data dept = m_deptList.get(i);
				if(dept.pdid>0){
					tag_dept_data parent = FindDeptNode(dept.pdid);
					if(parent!=null){
						parent.subDeptList.add(dept.did);
					}
				}
			}
		}
		// Sorting by order first and then by level (a stable sort) leaves m_deptList grouped by
		// level, with order kept inside each level.
		sortDeptByOrder();//按order排序
		sortDeptByLevel();//按level排序
	}
	/**组织架构排序以及过滤过滤**/
	public void filterTreeList(){
		// Each call rebuilds both the display list and the hide list from m_deptList and the
		// current Expanded flags.
		m_hideList.clear();
		m_contactList.clear();
		int deptCount = m_deptList.size();
		if(deptCount>0)
		{			
			// With m_deptList sorted by level, parents are handled first, and a child already
			// added through its parent's expansion is skipped by CheckDeptInUIListExisting.
			for(int i=0;i<deptCount;i++)
			{
				tag_dept_data data = m_deptList.get(i);
				if(data!=null)
				{
					filterDept(data);
				}
			}			
		}
	}
	/**父部门节点是否在待隐藏节点队列中存在**/
	private boolean RecursionParentInHideList(long did){
		// Returns true if did or any ancestor reached through pdid is in m_hideList.
		if(FindParentInHideList(did)!=null){
			return true;
		}else{
			// A non-positive id means the root was passed without finding a hidden ancestor.
			if(did<=0)return false;
			tag_dept_data dept = FindDeptNode(did);
			if(dept!=null){
				return RecursionParentInHideList(dept.pdid);
			}
		}
		return false;
	}
	/**过滤指定部门节点**/
	private void filterDept(tag_dept_data data){
		int permissionType = App.getInstance().g_runUserList.GetPermissionType();
		//是否有权限显示当前部门
		if(!IsHaveDeptPermission(data.did))return;
		//如果经由权限过滤后，部门显示个数为0个，不需显示
		if(permissionType!=enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal()&&!data.ThisNeedShow)return;
		//当前部门是否已存在显示列表
		if(CheckDeptInUIListExisting(data.did))return;
		//父部门是否在显示列表存或待隐藏列表存在
		tag_ui_contact_node pNode = FindParentInUIList(data.pdid);//父部门是否在显示列表存在
		// Under a collapsed parent row the department is only recorded as hidden, so its
		// descendants are later skipped by RecursionParentInHideList.
		if(pNode!=null){//如果在父部门在显示列表存在的情况下				
			if(!pNode.Expanded){//关闭状态则添加到隐藏列表
				m_hideList.add(data);
				return;
			}
		}else{//当前部门在显示列表不存在
			//递归父部门节点是否在待隐藏节点队列中存在，在则表示不是顶层部门，不添加
			if(RecursionParentInHideList(data.pdid)){
				return;
			}
		}			
		tag_ui_contact_node node = new tag_ui_contact_node();
		node.parent = true;
		node.data = data;
		node.flagid=data.did;
		node.Expanded = data.Expanded;
		if(pNode!=null){				
			// Example: a parent row at level 0 gives this row level 1; without a parent row the
			// level is 0 and pdid is 0.
			node.level = pNode.level+1;
			node.pdid = pNode.flagid;
		}else{				
			node.level = 0;
			node.pdid = 0;
		}
		m_contactList.add(node);
		// Expanding at once appends the users, then the sub-departments, right after this row,
		// which gives depth-first order in m_contactList.
		if(data.Expanded){//如果是展开状态,对该部门下的人员、部门依次进行过滤	
			filterRecursion(data);
		}
	}
	/**在父部门节点在隐藏队列存在的情况下，获取队列节点数据**/
	private tag_dept_data FindParentInHideList(long did){
		for(int i=0;i<m_hideList.size();i++){
			tag_dept_data data = m_hideList.get(i);
			if(data!=null&&data.did==did){
				return data;
			}
		}
		return null;
	}
	private void filterRecursion(tag_dept_data data){		
		if(data.userList.size()>0){
			filterUserList(data);
		}
		if(data.subDeptList.size()>0){
			filterDeptList(data.subDeptList);
		}
	}
	private void filterUserList(
			tag_dept_data dept){
		tag_user_data findData = null;
		// Users missing from g_runUserList are skipped; in OverCheck departments under a non-NONE
		// type, users failing IsHaveUserPermission are skipped too.
		int permissionType = App.getInstance().g_runUserList.GetPermissionType();
		for (int j=0;j<dept.userList.size();j++)
		{
			tag_deptuser_sub_node sub = dept.userList.get(j);
			findData = App.getInstance().g_runUserList.FindUserNode(sub.uid);
			if(findData==null)continue;
			if(dept.OverCheck)
			{
				if(permissionType!=enum_visible_purview.EM_VISIBLE_PERMISSION_NONE.ordinal()
						&&!App.getInstance().g_runUserList.IsHaveUserPermission(findData))continue;	
			}
			// The user object is shared, so a user listed in several departments keeps the level
			// of the last one processed.
			findData.level = dept.level;
			tag_ui_contact_node node = new tag_ui_contact_node();
			node.parent = false;
			node.data = findData;
			node.flagid=findData.uid;
			node.pdid = dept.did;
			// Without a department row the user's row keeps its default level and the department's
			// own id as pdid.
			tag_ui_contact_node pNode = FindParentInUIList(dept.did);
			if(pNode!=null){				
				node.level = pNode.level+1;
				node.pdid = pNode.flagid;
			}
			// A user may appear under several departments but only once per department, because
			// the lookup matches both uid and pdid.
			if(FindUserInUIList(findData.uid,dept.did)==null)
				m_contactList.add(node);
		}
	}
	private void filterDeptList(List<Long> subDeptList)
	{
		tag_dept_data findData = null;
		for (int j=0;j<subDeptList.size();j++)
		{
			findData = FindDeptNode(subDeptList.get(j));
			filterDept(findData);					
		}
	}
	private tag_ui_contact_node FindUserInUIList(long uid,long deptID)
	{
		for(int i=0;i<m_contactList.size();i++)
		{
			tag_ui_contact_node node = m_contactList.get(i);
			if(node!=null&&!node.parent)
			{
				tag_user_data data = (tag_user_data)node.data;
				if(data!=null&&data.uid == uid&&node.pdid == deptID)
				{
					return node;
				}
			}
		}
		return null;
	}
	/**通过用户ID对部门列表排序**/
	public void sortDeptUserListByUserID(long uid){
		// Each positive department id of the user triggers sortDeptUserList, and each of those
		// calls recounts every department.
		tag_user_data user = App.getInstance().g_runUserList.FindUserNode(uid);
		if(user!=null){
			int count = user.deptlist.size();			
			for(int i=0;i<count;i++){				
				long deptID = user.deptlist.get(i);
				if(deptID>0)
				{
					sortDeptUserList(deptID);
				}
			}
		}		
	}
	/**计算部门在线人数**/
	public void calcDeptOnlineUserCount(long deptID){
		// A deptID of zero or below recomputes every department in m_deptList; a positive one
		// recomputes only that department.
		int deptCount = m_deptList.size();
		if(deptCount>0)
		{			
			for(int i=0;i<deptCount;i++)
			{
				tag_dept_data dept = m_deptList.get(i);
				if(deptID>0&&dept.did!=deptID)continue;
				// The old figure is kept so ancestors receive only the difference: going from 3
				// online to 5 adds 2 to each ancestor, and the total count is left unchanged.
				int oldcount = dept.OnlineUserCount;
				dept.OnlineUserCount = 0;									
				// Like RecursionDeptUserCount, the count holds the child departments' online totals
				// as well as the department's own users.
				for(int k=0;k<deptCount;k++){
					tag_dept_data sub = m_deptList.get(k);
					if(sub!=dept&&sub.pdid==dept.did)dept.OnlineUserCount += sub.OnlineUserCount;
				}
				int count = dept.userList.size();
				if(count>0)
				{
					for(int j=0;j<count;j++)
					{
						tag_deptuser_sub_node user = dept.userList.get(j);
						// State is read from the current record in g_runUserList, not from the
						// sub-node's cached user.
						tag_user_data userdata = App.getInstance().g_runUserList.FindUserNode(user.uid);
						if(userdata==null) continue;
						if(userdata.State<enum_user_state.EIM_STATE_Hide.ordinal())
						{
							dept.OnlineUserCount++;
						}
					}					
				}								
				// The change reaches every ancestor.
				CalcUserCountFor(dept,0,dept.OnlineUserCount-oldcount);
			}
		}
	}
	/**根据用户状态排序**/
	private void sortUserByState(List<tag_deptuser_sub_node> userList)
	{
		Collections.sort( userList, new Comparator<tag_deptuser_sub_node>() {
            @Override
            public int compare(tag_deptuser_sub_node a, tag_deptuser_sub_node b) {
            	// Users sort by ascending state value, so lower states come first; entries
            	// without a user go last.
            	if(a.user==null||b.user==null)return (a.user==null?1:0)-(b.user==null?1:0);
            	if(a.user.State==b.user.State)return 0;
            	if(a.user.State<b.user.State){
            		return -1;
            	}else{
            		return 1;
            	}            	                	
            }
        });
	}
	
	/**设置部门云盘容量**/
	public void SetDeptCloudDiskSize(long did,int size)
	{
		// An unregistered id is ignored.
		tag_dept_data dept = FindDeptNode(did);
		if(dept!=null){
			dept.CloudDiskSize = size;
		}
	}
	/**设置登录用户权限对应部门**/
	public void SetPermissionInfo(int type,String IDlist){
		// The type is stored even when the list is empty; ids must already be registered to be
		// marked, and marks are only added here. Example: "3,,7" marks departments 3 and 7, and an
		// entry that is not a number makes Long.valueOf throw NumberFormatException.
		m_iPermissionType = type;
		if(IDlist!=null&&!IDlist.trim().equals("")){
			String list[] = IDlist.split(",");
			for(int i=0;i<list.length;i++){
				String id = list[i];
				if(!id.isEmpty()){
					long did = Long.valueOf(id);
					tag_dept_data dept = FindDeptNode(did);
					if(dept!=null){
						dept.IsThis = true;
					}
				}
			}
		}
	}
}
