/*
 * Tracks clubs in four lists chosen by each club's level: discussion groups, broadcasts, system
 * tips, and all other levels as regular clubs. Every lookup by cid goes through FindClubNode,
 * which searches the lists in a fixed order. Updates, membership changes, deletion and message
 * counting act on whichever list holds the club and do nothing when the cid is unknown.
 * isBanEachOtherByClub combines membership and manager data to decide whether the current user may
 * chat privately with another user.
 */
package com.garleto.garleto.run;

import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.struct.tag_club_data;

import java.util.ArrayList;
import java.util.List;

public class run_clublist {
	//俱乐部列表
    public List<tag_club_data> m_ClubList= new ArrayList<>();
    public List<tag_club_data> m_GroupList= new ArrayList<>();
    public List<tag_club_data> m_BroadcastList= new ArrayList<>();
    public List<tag_club_data> m_SystemList= new ArrayList<>();
    
    public void ClearListData(){
    	m_ClubList.clear();
    	m_GroupList.clear();
    	m_BroadcastList.clear();
        m_SystemList.clear();
    }
    public void userExitClub(long cid,long uid){
        tag_club_data nodeClub = FindClubNode(cid);
        if(nodeClub != null){
            nodeClub.DelUserNode(uid);
        }
    }
    public void deleteClub(long cid) {
        tag_club_data nodeClub = FindClubNode(cid);
        if(nodeClub != null){
            // Removal is attempted on all four lists because the club's list is not known here.
            m_ClubList.remove(nodeClub);
            m_GroupList.remove(nodeClub);
            m_BroadcastList.remove(nodeClub);
            m_SystemList.remove(nodeClub);
        }
    }
    public void updateClubInfo(long cid,String cname,String cpublics){
        tag_club_data nodeClub = FindClubNode(cid);
        if(nodeClub != null){
            nodeClub.name = cname;
            nodeClub.publics = cpublics;
        }
    }
    public void  addClubNode(long cid,long rootuid,int clevel,boolean bantalk,boolean banother,int jointype,
    						String cname,String cpublics,int cloudsize){
    	// An existing cid is left untouched, so this cannot refresh a club's settings;
    	// updateClubInfo changes only name and publics.
    	tag_club_data nodeClub = FindClubNode(cid);
    	if(nodeClub == null){
    		nodeClub = new tag_club_data();
    		nodeClub.cid = cid;
    		nodeClub.rootuid = rootuid;
    		nodeClub.level = clevel;
            nodeClub.jointype = jointype;
    		nodeClub.bantalk = bantalk;
    		nodeClub.banother = banother;
    		nodeClub.name = cname;
    		nodeClub.publics = cpublics;
    		nodeClub.cloudsize = cloudsize;
    		
    		// ECLT_DISCUSS_GROUP, ECLT_BROADCAST and ECLT_SYSTEM_TIPS each get their own list, and
    		// any other level value falls into m_ClubList.
    		if(nodeClub.level == AppDefine.ECLT_DISCUSS_GROUP) {
    			m_GroupList.add(nodeClub);   
    		}else if(nodeClub.level == AppDefine.ECLT_BROADCAST) {
    			m_BroadcastList.add(nodeClub);
    		}else if(nodeClub.level == AppDefine.ECLT_SYSTEM_TIPS) {
                m_SystemList.add(nodeClub);
            }else {
    			m_ClubList.add(nodeClub);
    		}
    	}
    }
    
    public void  clearClubUser(long cid){
    	tag_club_data node = FindClubNode(cid);
        if(node != null){
        	// Empties the club's userList directly and has no effect on an unknown cid.
        	node.userList.clear();
        }
    }
    
    public void  addClubuser(long cid,long uid,int level){
        tag_club_data node = FindClubNode(cid);
        if(node != null){
        	node.AddUserNode(uid);
        	// Every user is added as a member; only the ECUT_MANAGER level also registers the user
        	// as a manager.
        	if(level == AppDefine.ECUT_MANAGER){
        		node.AddManager(uid);
        	}
        }
    }

    public  boolean  isBanEachOtherByClub(long thatUid){
        long myUid = App.getInstance().getCurrentUserUID();
        //检测俱乐部是否禁止成员之间私聊
        boolean bEachOtherStatus = false;
        // Only regular clubs in m_ClubList are checked, so groups, broadcasts and system entries
        // never block. The result is true when some club bans member chat, the current user is
        // neither its manager nor its root, and thatUid is a plain member there. For example, in a
        // banother club rooted at user 1, current user 5 and target 7, both plain members, give
        // true; if 7 were root or a manager, that club would not block.
        for(int i=0; i<m_ClubList.size(); i++){
            tag_club_data pNode = m_ClubList.get(i);
            if(pNode.banother){
                if(pNode.IsThisUserManager(myUid) == false && pNode.rootuid != myUid){
                    if(pNode.FindUserNode(thatUid) == true) {
                        //被屏蔽对象是管理员或者群主时允许会话
                       if(pNode.IsThisUserManager(thatUid) == false && pNode.rootuid != thatUid){
                           bEachOtherStatus = true;
                           // One blocking club is enough, so the scan stops at the first.
                           break;
                       }
                    }
                }
            }
        }
        return  bEachOtherStatus;
    }

    //查找俱乐部
    public tag_club_data FindClubNode(long  lClubID)
    {
        
        // addClubNode refuses known cids, so clubs added through it sit in only one list; the
        // search order is clubs, groups, broadcasts, then system.
        for(int i=0; i<m_ClubList.size(); i++){
        	tag_club_data node = m_ClubList.get(i);
            if(node.cid == lClubID){
                return  node;
            }
        }
        
        for(int i=0; i<m_GroupList.size(); i++){
        	tag_club_data node = m_GroupList.get(i);
            if(node.cid == lClubID){
                return  node;
            }
        }
        
        
        for(int i=0; i<m_BroadcastList.size(); i++){
        	tag_club_data node = m_BroadcastList.get(i);
            if(node.cid == lClubID){
                return  node;
            }
        }

        for(int i=0; i<m_SystemList.size(); i++){
            tag_club_data node = m_SystemList.get(i);
            if(node.cid == lClubID){
                return  node;
            }
        }

        return  null;
    }

    /**
     * Returns false and records nothing when the club is unknown.
     */
    public  boolean  userNewMessage(long clubID,long msgID){
        tag_club_data node = FindClubNode(clubID);
        if(node != null){
            node.addNewMessage(msgID);
            return  true;
        }
        return false;
    }

    public void ResetAllMessageCount(){
        // Clears both messageArray and messageCount in every list so the two stay in step; the
        // clubs themselves remain.
        for(int i=0; i<m_ClubList.size(); i++){
            tag_club_data clubNode = m_ClubList.get(i);
            clubNode.messageArray.clear();
            clubNode.messageCount = 0;
        }
        for(int i=0; i<m_GroupList.size(); i++){
            tag_club_data clubNode = m_GroupList.get(i);
            clubNode.messageArray.clear();
            clubNode.messageCount = 0;
        }
        for(int i=0; i<m_BroadcastList.size(); i++){
            tag_club_data clubNode = m_BroadcastList.get(i);
            clubNode.messageArray.clear();
            clubNode.messageCount = 0;
        }
        for(int i=0; i<m_SystemList.size(); i++){
            tag_club_data clubNode = m_SystemList.get(i);
            clubNode.messageArray.clear();
            clubNode.messageCount = 0;
        }

    }

}
