/*
 * Drives self-registration over two channels to the same login server: a mem_download fetch of the
 * registry department list, and a tcp_socket that sends the registration record and receives the
 * server's replies. The download callback decodes department nodes into the public m_deptList,
 * sorts them by display order and notifies m_listener on the constructing thread. On the socket
 * side, SetRegisterInfo must store the record and password before connectServer. The record is
 * sent once the connection succeeds, or at once if the socket is already running. A
 * registration-result reply opens Activity_RegResult with the outcome and the stored password.
 */
package com.garleto.garleto.net;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garleto.garleto.App;
import com.garleto.garleto.define.def_common;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.interf.Interface_Socket;
import com.garleto.garleto.login.Activity_RegResult;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_registry_deptlist;
import com.garleto.garleto.protocol.ptl_imp_registry_info;
import com.garleto.garleto.protocol.ptl_imp_registry_result;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.socket.mem_download;
import com.garleto.garleto.socket.tcp_socket;
import com.garleto.garleto.struct.tag_registry_dept_node;
import com.garleto.garleto.utils.ZlibUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

//注册用的socket通信
//主要用来传输注册的部门信息,以及分配的帐号等信息
public class net_register implements Interface_Socket,Interface_MemoryDownloadEvent{
	
	private String m_loginServerAddr = "";
	private int	   m_loginServerPort = 0 ;
	/**
	 * Filled by each successful download and never cleared here, so a repeated download appends
	 * another copy of the nodes.
	 */
	public List<tag_registry_dept_node>	m_deptList=new ArrayList<tag_registry_dept_node>();
	private ptl_imp_registry_info m_reginfo_put = null;
	/**
	 * Kept only to be passed to the result screen; the account itself comes from the server's
	 * result.
	 */
	private String	m_strPassword = "";
	private Interface_MemoryDownloadEvent m_listener;
	private mem_download m_download;
	
	private tcp_socket	m_socket;
	/**
	 * Created in the constructor, so callbacks are posted to the constructing thread's Looper.
	 */
	private Handler handler;

	public net_register(String addr,int port,Interface_MemoryDownloadEvent listener) {
		m_loginServerAddr = addr;
		m_loginServerPort = port;
		
		m_socket = new tcp_socket(addr,port,this,"login_server",false);
		handler = new Handler();
		
		m_listener=listener;
		m_download = new mem_download(
				addr, port, 0L, (short)enum_msg_file_type.MFT_Memory_Registry_DeptList.ordinal(),(short)0,(short)0,this,"net_userstate");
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
			long nSize = ptl_data_size.GetUInt32();
			
			// Skips the 4-byte size prefix; the other len - 4 bytes are zlib-decompressed.
			int decompress_len = len - 4; //要把头4字节去掉
			ByteBuffer bb = ByteBuffer.allocate(decompress_len);
			System.arraycopy(arr, 4, bb.array(), 0, decompress_len);
			
			byte[] decompress_arr = ZlibUtils.decompress(bb.array()); //解压缩
		    	     		
			len = decompress_arr.length;
			
			ptl_get_mem data = new ptl_get_mem(decompress_arr,len);
			
			int i = 0;
			
			//读部门信息
			long nCount = data.GetUInt32();
			if(nCount!=0){				
				for(i=0;i<nCount;i++){
					
					tag_registry_dept_node dept = new tag_registry_dept_node();
					
					dept.DeptID = data.GetUInt32();
					dept.ParentID = data.GetUInt32();
					dept.Level = data.GetUInt32();
					dept.Name = data.GetString((short)1);
					dept.DisplayOrder = data.GetUInt32();
					dept.RegSwitch = data.GetUInt32()==1;
					dept.RegType = (short)data.GetUInt32();
					dept.RegPrefix = data.GetString((short)1);
					dept.RegBegin = data.GetUInt32();
					dept.RegEnd = data.GetUInt32();
					
					m_deptList.add(dept);
				}
			}
			
			// Sorts the whole list, including any nodes left from earlier downloads.
			sort_reg_dept_list(m_deptList);			
			
		}
		if(m_listener!=null){
			handler.post(new Runnable(){
				public void run() {
					m_listener.Interface_Memory_DownloadEvent(type,bSuccess,null,0);}}
			);
		}
	}
	
	//对部门列表进行排序
	private void sort_reg_dept_list(List<tag_registry_dept_node> list){
		
		// Orders by ascending DisplayOrder. Equal values compare as 0, and Collections.sort is
		// stable, so ties keep their download order.
		Collections.sort(list, new Comparator<tag_registry_dept_node>(){
            public int compare(tag_registry_dept_node arg0, tag_registry_dept_node arg1) { 
            	if(arg0.DisplayOrder < arg1.DisplayOrder) return -1;  
            	if(arg0.DisplayOrder > arg1.DisplayOrder) return 1;  
            	return 0;}});
		
	}
	
	//按照部门的级别进行排序
	private void sort_dept_list_for_registryid(List<tag_registry_dept_node> list){
		
		// Puts the lower Level first; any other pair, equal levels included, returns 1.
		Collections.sort(list, new Comparator<tag_registry_dept_node>(){
            public int compare(tag_registry_dept_node arg0, tag_registry_dept_node arg1) { 
            	if(arg0.Level < arg1.Level) return -1;  
            	return 1;}});
	}
	
    //注册排序方法,按部门的级别、显示顺序进行排序
	private  void reg_dept_sort_list_proc(List<tag_registry_dept_node> list){
		// Puts the lower Level first, then, within one level, the lower DisplayOrder first; every
		// other pair returns 1.
		Collections.sort(list, new Comparator<tag_registry_dept_node>(){
            public int compare(tag_registry_dept_node arg0, tag_registry_dept_node arg1) { 
            	if(arg0.Level < arg1.Level) return -1;  
				if(arg0.Level  == arg1.Level && arg0.DisplayOrder < arg1.DisplayOrder) return -1; 
            	return 1;}});
	}
	
	public void connectServer(){
		// If the socket thread is already running, the record goes out now. Otherwise start()
		// connects, and Interface_Socket_State sends the record on WM_CONNECT_SUCCESS.
		if(m_socket.isAlive())
			SendRegisterInfo();
		else
			m_socket.start();
	}
	
	public void stopSocket(){
		if(m_socket!=null)
			m_socket.ResetAll();		
	}
	
	public void Send(byte[] arr,int len){
		// Null arrays and non-positive lengths are dropped without sending.
		if(m_socket!=null && arr != null && len > 0){
			m_socket.Send(arr, len);
		}
	}
	
	public void SetRegisterInfo(ptl_imp_registry_info reg,String password){
		m_reginfo_put=reg;
		m_strPassword=password;
	}
	
	private void SendRegisterInfo(){
		// SetRegisterInfo must have run first, because m_reginfo_put starts as null.
		m_socket.Send(m_reginfo_put.GetBuffer(),m_reginfo_put.GetPosition());
	};
	
	public void Interface_Socket_Recv_Pure_Buffer(byte[] ptr,int len){}
	
	public void Interface_Socket_State(int state,String name){        
        switch(state){  
            // A successful connect triggers the registration send; every state, success or not,
            // then goes to NotifyToJava.
            case def_common.WM_CONNECT_SUCCESS:
            	SendRegisterInfo();
                break;
            default:break;
        }
		NotifyToJava(state,0,name); 
	};
	
	public void ResetAll(){
		m_socket.ResetAll();
	};

	private void NotifyToJava(final int state,final int param,final String str){    
		handler.post(new Runnable() {
	          public void run() {
	          }
	       });
	}	
	
	public void Interface_Socket_Recv_Buffer(byte[] arr,int len){
		// The command id is the little-endian UInt16 at bytes 4 and 5, so arr[4]=0x01 and
		// arr[5]=0x02 give 0x0201, which is 513.
		int nCommandID = (arr[4]&0x000000ff) | ((arr[5]&0x000000ff)<<8);
				
		switch(nCommandID){
			case def_protocol.PTL_REGISTRY_DEPT_LIST:
				ptl_fun_registry_dept_list(arr,len);
				break;
			case def_protocol.PTL_REGISTRY_RESULT:
				ptl_fun_registry_result(arr,len);
				break;
			default:
				break;
		}
	};
	
	//解析注册用的部门列表协议
	private void ptl_fun_registry_dept_list(byte[] arr,int len){
		ptl_imp_registry_deptlist dept_data = new ptl_imp_registry_deptlist(arr,len);
		dept_data.unpack();
		int iDeptCount = 0;
		if(dept_data.bRegSwitch){
			iDeptCount = dept_data.iDeptCount;
		}
		int iPosition = dept_data.ptl_unpack.GetPosition();
		// Returns early when the payload would run past the buffer. For example, with len 50 and
		// reader position 20, an iCompressLen of 40 exceeds the 30 bytes left.
		if(len > arr.length || iPosition < 0 || iPosition > len
				|| dept_data.iCompressLen < 0 || dept_data.iCompressLen > len - iPosition){
			return;
		}
		// A compressed payload copies exactly iCompressLen bytes and decompresses them. Otherwise
		// iCompressLen bytes from iPosition are copied into a len-sized buffer, which is wrapped
		// with length len - iPosition.
		if(dept_data.bCompressed){						
			ByteBuffer bb = ByteBuffer.allocate(dept_data.iCompressLen);
			System.arraycopy(arr, iPosition, bb.array(), 0, dept_data.iCompressLen);
			byte[] decompress_arr = ZlibUtils.decompress(bb.array()); //解压缩		    	     		
			len = decompress_arr.length;
			ptl_get_mem m_get_mem = new ptl_get_mem(decompress_arr,len);
		}
		else{
			ByteBuffer bb = ByteBuffer.allocate(len);
			System.arraycopy(arr, iPosition, bb.array(), 0, dept_data.iCompressLen);
			ptl_get_mem m_get_mem = new ptl_get_mem(bb.array(),len-iPosition);
		}								
	};
	
	//解析注册结果并打开结果页面
	private void ptl_fun_registry_result(byte[] arr,int len){
		ptl_imp_registry_result result_data = new ptl_imp_registry_result(arr,len);
		result_data.unpack();
		
		Intent intent = new Intent();				
		// Needed because the activity is started from the application context rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);            
		intent.setClass(App.getInstance(), Activity_RegResult.class);
		
		Bundle bd = new Bundle();
		// result and errorid go in as longs, account comes from the server reply, and password
		// comes from SetRegisterInfo.
		bd.putLong("result", result_data.iResult);
		bd.putLong("errorid", result_data.iErrorID);
		bd.putString("account", result_data.szAccount);
		bd.putString("password", m_strPassword);
		
		intent.putExtras(bd);
		App.getInstance().startActivity(intent);
	}
}
