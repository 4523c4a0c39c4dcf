/*
 * Decodes the downloaded department and user snapshot into the application's global department and
 * user lists, then notifies the caller on the thread that built this object. The 4-byte prefix is
 * stripped and the rest is zlib-decompressed. Six sections are then read in fixed order:
 * departments, users, user-department links, folding entries, custom permission text and per-user
 * permission text, each led by a UInt32. Departments and users must be added before the link
 * section, because it looks both up by id. CheckDeptNeedShow runs after parsing, and also on
 * failure, before m_listener gets null data.
 */
package com.garleto.garleto.net;

import android.os.Handler;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.socket.mem_download;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.utils.ZlibUtils;

import java.nio.ByteBuffer;

public class net_deptuser implements Interface_MemoryDownloadEvent{
    
	private mem_download m_download;
	private Handler handler = new Handler();
	private Interface_MemoryDownloadEvent m_listener;

	public net_deptuser(String addr, int port,long lTimeStamp,Interface_MemoryDownloadEvent listener){		
		m_listener=listener;
		m_download = new mem_download(
				addr, port, lTimeStamp, (short)enum_msg_file_type.MFT_Memory_DeptUser.ordinal(),(short)0,(short)0,this,"net_userstate");
	}
	
	public void Interface_Memory_DownloadEvent_ConnectFaild(final int type,final int faildtype){
		if(m_listener!=null){
			handler.post(new Runnable(){
				public void run() {
					m_listener.Interface_Memory_DownloadEvent_ConnectFaild(type,faildtype);}}
			);
		}
	}
	
	public void Interface_Memory_DownloadEvent(final int type,boolean bSuccess,byte[] arr,int len){
		
		if(bSuccess){
			ptl_get_mem ptl_data_size = new ptl_get_mem(arr,len);
			int nSize = ptl_data_size.GetUInt32();
			
			// Skips the UInt32 size prefix; the remaining len - 4 bytes are the compressed stream.
			int decompress_len = len - 4; //要把头4字节去掉
			ByteBuffer bb = ByteBuffer.allocate(decompress_len);
			System.arraycopy(arr, 4, bb.array(), 0, decompress_len);
			
			byte[] decompress_arr = ZlibUtils.decompress(bb.array()); //解压缩
		    	     		
			len = decompress_arr.length;
			
			ptl_get_mem data = new ptl_get_mem(decompress_arr,len);
			
			int i = 0;
			
			//读部门信息
			nSize = data.GetUInt32();
			// The first four sections start with a UInt32, read into nSize only to move past it,
			// and then a UInt16 record count; a count of 0 skips the loop.
			short update_count = data.GetUInt16();       //部门个数
			if(update_count!=0){

				//有增部门节点
				for(i=0;i<update_count;i++){ 					
					int deptid = data.GetUInt32();
					int parentid = data.GetUInt32();
					short level = data.GetUInt16();
					String dept_name = data.GetString((short)1);
					long displayorder =  data.GetUInt64();
					short isPublic =  data.GetUInt16();
					App.getInstance().g_runDeptList.addDeptNode(deptid, parentid, level,
							dept_name,displayorder,isPublic);
				}
			}
				
	    	//用户信息
			nSize = data.GetUInt32();
			update_count = data.GetUInt16();
			if(update_count!=0){
				for(i=0;i<update_count;i++){ 
					long userid = data.GetUInt32();
					String account = data.GetString((short)1);
					String user_nickname = data.GetString((short)1);
					
					long function = data.GetUInt64();
					String signature = data.GetString((short)1);
					byte isOnline = data.GetByte();
					
					byte isOnline_check = 0;
					// A status byte of 1 or 49 counts as online; any other value is offline.
					if(isOnline==1 || isOnline==49){
						isOnline_check = 1;
					}
					
					App.getInstance().g_runUserList.addUserNode(userid, account,
							user_nickname, signature, function, isOnline_check==1);
				}
			}
			
			//用户与部门的关系信息
			nSize = data.GetUInt32(); 
			update_count = data.GetUInt16();         
			if(update_count!=0){
				int userid;
				int dept_id;
				short priority;
				// A link is added to the department's user children only when both the department
				// and the user already exist. The user's own department id list is updated
				// whenever the user exists, even if the department is unknown.
				for(i=0;i<update_count;i++){
					userid = data.GetUInt32();
					dept_id = data.GetUInt32();
					priority = data.GetUInt16();
					tag_dept_data pdeptdata = App.getInstance().g_runDeptList.FindDeptNode(dept_id);
					if(pdeptdata!=null){
						tag_user_data puserdata = App.getInstance().g_runUserList.FindUserNode(userid);
						if(puserdata!=null){
							pdeptdata.AddUserSubNode(userid, dept_id, priority, puserdata);							
						}
					}
					//将部门添加到用户的部门ID队列中
					tag_user_data pud = App.getInstance().g_runUserList.FindUserNode(userid);
					if(pud != null){
						pud.AddDeptID(dept_id);
					}
				}
			}
			
			
			//折叠信息
			nSize = data.GetUInt32();   
			update_count = data.GetUInt16();
			if(update_count!=0){
				int userid;
				String strInfo;
				// Folding entries are read and dropped so that the reader stays positioned for the
				// sections that follow.
				for(i=0;i<update_count;i++){
					userid = data.GetUInt32();
					strInfo = data	.GetString((short)1);
				}
			}
			
			//用户自定义信息
			nSize = data.GetUInt32();
			// Here the UInt32 is the text length, and 0 means the section is absent. The first
			// character is parsed as a number and the rest is the text, so "2abc" gives 2 and
			// "abc"; a non-digit first character makes Integer.valueOf throw
			// NumberFormatException.
			if(nSize>0){
				String custom_sign_info = data.GetString((short)0,nSize);			
				int custom_sign = Integer.valueOf(custom_sign_info.substring(0,1));
				String custom_sign_text = custom_sign_info.substring(1);
				App.getInstance().g_runDeptList.SetPermissionInfo(custom_sign, custom_sign_text);
			}
			
			//用户个人权限-权限编辑
			nSize = data.GetUInt32();
			// Same length-prefixed form, but the whole string is handed over without being split.
			if(nSize>0){
				String  user_permission = data.GetString((short)0,nSize);
				App.getInstance().g_runUserList.SetUserPermissionInfo(user_permission);				
			}
		}
		
		// Called even when bSuccess is false, so visibility is recomputed over whatever the lists
		// already hold.
		App.getInstance().g_runUserList.CheckDeptNeedShow();
		
		if(m_listener!=null){
			handler.post(new Runnable(){
				public void run() {
					m_listener.Interface_Memory_DownloadEvent(type,bSuccess,null,0);}}
			);
		}
	}
}
