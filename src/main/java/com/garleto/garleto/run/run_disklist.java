/*
 * Keeps the cloud-disk file tree for three disk kinds: user, department and shared. Each kind has
 * its own list of top-level nodes, and folders hold their children in subList. The constructor
 * puts one root node per kind into m_rootList. Parsed entries then arrive one at a time through
 * addSubDiskNode, which routes each to its kind's list and links it under the folder whose iid
 * equals its piid, so a parent must be added before its children. finishParseJSON then orders
 * folders ahead of files, and filterDiskTreeList, SearchDiskFile and findDiskNode read the
 * finished tree.
 */
package com.garleto.garleto.run;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.enumerate.enum_disk_type;
import com.garleto.garleto.struct.tag_disk_node;
import com.garleto.garleto.utils.ChineseSpelling;
import com.garleto.garleto.utils.FileOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 云盘列表
 */
public class run_disklist {
	/**
	 * Set once by the constructor; ClearListData empties m_rootList but these fields still point
	 * at the old root nodes.
	 */
	private tag_disk_node       m_userRootNode = null;
	private tag_disk_node       m_deptRootNode = null;
	private tag_disk_node      m_shareRootNode = null;
	public List<tag_disk_node> m_rootList      = new ArrayList<tag_disk_node>();
	/**
	 * Top-level entries per disk kind only; deeper entries are reachable only through the subList
	 * of their folder.
	 */
	private List<tag_disk_node> m_userDiskList  = new ArrayList<tag_disk_node>();
	private List<tag_disk_node> m_deptDiskList  = new ArrayList<tag_disk_node>();
	private List<tag_disk_node> m_shareDiskList = new ArrayList<tag_disk_node>();
	
	public run_disklist() {
		InitDiskList();
	}
	
	/**
	 * Empties the root list too, so after this it holds roots again only if addRootDiskNode is
	 * called.
	 */
	public void ClearListData(){
		m_rootList.clear();
		m_userDiskList.clear();
		m_deptDiskList.clear();
		m_shareDiskList.clear();		
	}
	
	/**
	 * Clears just the top-level list of one kind; a type matching none of the three kinds changes
	 * nothing, and root nodes are kept.
	 */
	public void resetDataList(int DiskType){
		if (DiskType == enum_disk_type.CFT_User.ordinal()) {
			m_userDiskList.clear();
		}else
			if (DiskType == enum_disk_type.CFT_Dept.ordinal()) {
				m_deptDiskList.clear();
			}else
				if (DiskType == enum_disk_type.CFT_Share.ordinal()) {
					m_shareDiskList.clear();
				}
	}	
	
	private void InitDiskList(){
		String str_user = App.getInstance().getString(R.string.clouddisk_type1);
		String str_dept = App.getInstance().getString(R.string.clouddisk_type2);
		String str_shar = App.getInstance().getString(R.string.clouddisk_type3);
		m_userRootNode = addRootDiskNode(str_user,enum_disk_type.CFT_User.ordinal());
		m_deptRootNode = addRootDiskNode(str_dept,enum_disk_type.CFT_Dept.ordinal());
		m_shareRootNode = addRootDiskNode(str_shar,enum_disk_type.CFT_Share.ordinal());
	}
	
	/**
	 * Each call appends a new root, so calling it twice for the same type leaves two roots in
	 * m_rootList rather than replacing the first.
	 */
	public tag_disk_node addRootDiskNode(String name,int type){
		tag_disk_node node = new tag_disk_node(App.getInstance().g_runSerialID.GetGlobalBaseSerialID());
		node.isRoot    = true;
		node.isdir     = true;
		node.size      = 0;
		node.level     = 0;
		node.date      = "";
		node.name      = name;
		node.type      = type;
		m_rootList.add(node);
		return node;
	}	
	
	/**
	 * Builds a node from one parsed entry and files it in the list for filetype; a filetype
	 * matching none of the three kinds builds the node but stores it nowhere.
	 */
	public void addSubDiskNode(
			boolean isdir,long sid,long psid,long fid,
			String hash,int level,int filetype,int subtype,
			long ownerUID,long uploaduid,String name,
			String date,long size
			){
		tag_disk_node node = new tag_disk_node(App.getInstance().g_runSerialID.GetGlobalBaseSerialID());
		node.isdir     = isdir;
		node.iid       = sid;
		node.piid      = psid;
		node.fid       = fid;
		node.hash      = hash;
		node.size      = size;
		node.name      = name;		
		node.level     = level;
		node.type      = filetype;
		node.SubType   = subtype;
		node.ownerUserID = ownerUID;
		node.uploadUserID = uploaduid;
		node.date      = date;
		// File-only extras are a readable size, an icon from the extension, cached pinyin for
		// search, and whether a local copy exists at the path App derives from the name and kind;
		// folders skip all of these.
		if (!isdir) {
			node.sizeStr = FileOperation.CalcFileSize(size);
			String ext = FileOperation.getExtensionName(name,false);
			node.FileIconResID = App.getInstance().g_fileExtension.getFileType(ext);
			
			//缓存汉字拼音,以便查找
			ChineseSpelling selling = ChineseSpelling.getInstance();
			node.pinyinFull  = selling.getSelling(name);
			node.pinyinFirst = selling.getFirstSpells(name);
			
			//检查文件是否存在
			String fullname = App.getInstance().getCloudsDiskFilename(node.name, filetype);
			File file = new File(fullname);
			node.Existed = file.exists();
		}
		if (filetype == enum_disk_type.CFT_User.ordinal()){
			addToParent(node,m_userDiskList);
			return;
		}
		if (filetype == enum_disk_type.CFT_Dept.ordinal()){
			addToParent(node,m_deptDiskList);
			return;
		}
		if (filetype == enum_disk_type.CFT_Share.ordinal()){
			addToParent(node,m_shareDiskList);
			return;
		}
	}	
	
	private void addToParent(tag_disk_node node,List<tag_disk_node> lstdisk){
		// A node is top-level only when both level and piid are 0; it is added to lstdisk and
		// still goes through the parent search below.
		if (node.level == 0 && node.piid == 0) {
			lstdisk.add(node);			
		}
		// Any other node is kept only if a folder with a matching iid is already in the tree,
		// otherwise it is dropped; when attached, its level is recomputed, e.g. a parent at level
		// 2 gives the child level 3, overriding the level passed in.
		tag_disk_node parent = findParentNode(node.piid,lstdisk);
		if (parent != null) {
			parent.subList.add(node);
			node.level = parent.level + 1;
		}
	}	
	
    public void finishParseJSON(){
    	// Call once all entries are added; Collections.sort is stable, so within the folders and
    	// within the files the arrival order is kept.
    	sortDiskNodeByIfDir(m_userDiskList);//文件夹排在文件的前面
    	sortDiskNodeByIfDir(m_deptDiskList);
    	sortDiskNodeByIfDir(m_shareDiskList);
    }
    
    private void sortDiskNodeByIfDir(List<tag_disk_node> nodelist){  
		Collections.sort(nodelist, new Comparator<tag_disk_node>() {
		    @Override
		    public int compare(tag_disk_node node1, tag_disk_node node2) {
		        //文件夹永远在文件前面
		        if (node1.isdir == node2.isdir) return 0;//同为文件或同为文件夹,位置不变
			if ((node1.isdir) && (!node2.isdir)) return -1;//1是文件夹,2不是,则1在2前面
				
				return 1;
		    }
		});
		//递归调用
		for (int i=nodelist.size()-1;i>=0;i--) {
			tag_disk_node node = nodelist.get(i);
			if (node.isdir && node.subList.size() > 0) {
				sortDiskNodeByIfDir(node.subList);
			}
		}		
    }	
	
	/**
	 * Depth-first search through folders only, scanning each level from the last entry back, so
	 * the most recently added match at a level wins; returns null if no folder has iid equal to
	 * sid.
	 */
	private tag_disk_node findParentNode(long sid,List<tag_disk_node> lstdisk){
		tag_disk_node node = null;
		for (int i=lstdisk.size()-1;i>=0;i--) {
			tag_disk_node subNode = lstdisk.get(i);
			if (subNode.isdir) {
				if (subNode.iid == sid) {
					node = subNode;
					break;
				}
				subNode = findParentNode(sid,subNode.subList);
				if (subNode != null) {
					node = subNode;
					break;					
				}
			}
		}
		return node;
	}
	
	/**
	 * Returns the live list, not a copy, so callers that edit it change this tree; an unknown type
	 * gives null.
	 */
	public List<tag_disk_node> getDiskList(int type){
		int userType  = enum_disk_type.CFT_User.ordinal();
		int deptType  = enum_disk_type.CFT_Dept.ordinal();
		int shareType = enum_disk_type.CFT_Share.ordinal();
		if (type == userType ){
			return m_userDiskList;
		}else
			if (type == deptType) {
				return m_deptDiskList;
			}else
				if (type == shareType) {
					return m_shareDiskList;
				}
		return null;
	}	
	
	//选出要显示的节点,展开的文件夹连同其子节点
	public int filterDiskTreeList(int DiskType,List<tag_disk_node> lstdisk) {
		// Appends to lstdisk in display order: each level-0 node, then its visible descendants if
		// it is expanded. The return value is the full size of lstdisk, including anything it
		// already held, and an unknown type returns 0 without touching lstdisk.
		List<tag_disk_node> disklist = getDiskList(DiskType);
		if (disklist == null) return 0;
		//遍历所有子文件夹
		for (int i=0;i<disklist.size();i++) {
			tag_disk_node node = disklist.get(i);
			if (node.level == 0) {
				//一级目录显示
				lstdisk.add(node);
				//用户是否展开
				if (node.Expanded) {
					//用户点开文件夹
					filterTreeParentNode(node,lstdisk);
				}
			}
		}
		return lstdisk.size();
	}

	//点开的文件夹进行递归过滤目录
	private void filterTreeParentNode(tag_disk_node parent,List<tag_disk_node> lstdisk){
		// Every child of an expanded folder is listed, but a child folder's own children follow it
		// only if that child is also expanded; e.g. under expanded A, collapsed folder B and file
		// C give B, C.
		for (int idx=0;idx<parent.subList.size();idx++){
			 tag_disk_node node = parent.subList.get(idx);
			 if (node != null) {
				lstdisk.add(node);
				if (node.isdir && node.Expanded) {
					filterTreeParentNode(node,lstdisk);
				}				 
			 }
		}
	}	

	//搜索文件
	public int SearchDiskFile(String search,List<tag_disk_node> lstdisk){
		// Only the top-level entries of each kind are searched, not nested subLists; each list
		// adds at most 10 matches, so the total is at most 30.
		int count = 0;
		count += SearchList(search,m_userDiskList,lstdisk);
		count += SearchList(search,m_deptDiskList,lstdisk);
		count += SearchList(search,m_shareDiskList,lstdisk);
		return count;
	}
	
	/**
	 * Checks first-letter pinyin, then full pinyin, then the raw name, each as a case-sensitive
	 * substring test; a node that matches several of these is still added and counted once.
	 */
	private int SearchList(String search,List<tag_disk_node> listDisk,List<tag_disk_node> retList){
		int count = 0;
		for (int i=0;i<listDisk.size();i++){
			tag_disk_node node = listDisk.get(i);
			if (node.pinyinFirst.indexOf(search) != -1){
				retList.add(node);
				count++;				
			}else 
				if (node.pinyinFull.indexOf(search) != -1){
					retList.add(node);
					count++;
				}else 
					if (node.name.indexOf(search) != -1){
						retList.add(node);
						count++;
					}
			// The cap is checked after every node, so the tenth match ends the scan of this list.
			if (count >= 10) return count;
		}
		return count;
	}	
	
    /**
     * Tries the user, department and shared lists in that order, top level only, and returns the
     * first node whose globalSerialID matches, or null.
     */
    public tag_disk_node findDiskNode(long globalSerialID){
    	tag_disk_node retNode = null;
    	retNode = findList(globalSerialID,m_userDiskList);
    	if (retNode != null) return retNode;
    	retNode = findList(globalSerialID,m_deptDiskList);
    	if (retNode != null) return retNode;
    	retNode = findList(globalSerialID,m_shareDiskList);
    	if (retNode != null) return retNode;
    	return null;
    }
    
    private tag_disk_node findList(long handle,List<tag_disk_node> lst){
    	tag_disk_node retNode = null;
    	for (int i=0;i<lst.size();i++){
    		tag_disk_node node = lst.get(i);
    		if (node.globalSerialID == handle){
    			retNode = node;
    			break;
    		}
    	}
    	return retNode;
    }    
}
