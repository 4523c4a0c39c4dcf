/*
 * Receives the downloaded club snapshot through the callbacks fired by mem_download, decodes it
 * into the application's global club list, and then tells the caller on the thread that built this
 * object. The constructor creates the download for type MFT_Memory_Clubs and passes this object as
 * its event listener. Both interface methods relay to m_listener through the Handler. Parsed data
 * is not handed on: the caller receives null and 0 and reads g_runClubList instead.
 */
package com.garleto.garleto.net;

import android.os.Handler;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.socket.mem_download;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.ZlibUtils;

import java.nio.ByteBuffer;

public class net_clubinfo implements Interface_MemoryDownloadEvent {
    
	private mem_download m_download;
	/**
	 * Created on the constructing thread, so listener callbacks are posted to that thread's Looper
	 * rather than run on the download's thread.
	 */
	private Handler handler = new Handler();
	private Interface_MemoryDownloadEvent m_listener;

	public net_clubinfo(String addr, int port,long lTimeStamp,Interface_MemoryDownloadEvent listener){
		m_listener=listener;
		m_download = new mem_download(addr, port, lTimeStamp, (short)enum_msg_file_type.MFT_Memory_Clubs.ordinal(),(short)0,(short)0,this,"net_userstate");
	}
	
	public void Interface_Memory_DownloadEvent_ConnectFaild(final int type,
			final int faildtype) {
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
			
			// Layout is a 4-byte UInt32 size prefix followed by a zlib stream; for len 104, the
			// 100 bytes after the prefix are decompressed.
			int decompress_len = len - 4; //要把头4字节去掉
			ByteBuffer bb = ByteBuffer.allocate(decompress_len);
			System.arraycopy(arr, 4, bb.array(), 0, decompress_len);
			
			byte[] decompress_arr = ZlibUtils.decompress(bb.array()); //解压缩
		    	     		
			len = decompress_arr.length;
			if(len>0){
				ptl_get_mem data = new ptl_get_mem(decompress_arr,len);
				
				int i = 0;
				int j = 0;

				// Payload is a UInt16 club count, then that many club records, then, for the same
				// count, a club id followed by its member list; both loops must read fields in
				// exactly this order or every later read shifts.
				short iCount = data.GetUInt16();
				if(iCount>0){
					for(i=0;i<iCount;i++){
						int clubid = data.GetUInt32();
						int admin = data.GetUInt32();
						short createrid = data.GetUInt16();
						String clubname = data.GetString((short)1);
						short isPublic = data.GetUInt16();						
						short signPermission = data.GetUInt16();
						short lastid = data.GetUInt16();
						short firedate = data.GetUInt16();
						clubname = CommonUtils.replace_quotation_mark(clubname, false);
				    	// isPublic and signPermission become true only when the value is exactly
				    	// 1; any other value gives false.
				    	App.getInstance().g_runClubList.addClubNode(clubid, admin,createrid, isPublic==1, signPermission==1, lastid, clubname, "", firedate);
					}
					
					for(i=0;i<iCount;i++){
						int clubid = data.GetUInt32();
						short userCount = data.GetUInt16();
						for(j=0;j<userCount;j++){
							int userid  = data.GetUInt32();
							short brole = data.GetUInt16();
							App.getInstance().g_runClubList.addClubuser(clubid,userid,brole);
						}
					}					
			    }
			}									
		}
		
		// Runs whether or not bSuccess is set, so the caller hears the download finished in both
		// cases.
		if(m_listener!=null){
			handler.post(new Runnable(){
				public void run() {
					m_listener.Interface_Memory_DownloadEvent(type,bSuccess,null,0);
					}}
			);
		}
	}
}
