/*
 * Downloads a cloud-disk listing into memory through a mem_download tagged with the disk main and
 * sub types. It parses the reply into the shared disk list, then reports the outcome to a listener
 * on the thread whose Handler was created in the constructor. The reply is a 4-byte header
 * followed by a zlib body holding two record sections.
 */
package com.garleto.garleto.net;

import android.os.Handler;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.socket.mem_download;
import com.garleto.garleto.utils.ZlibUtils;

import java.nio.ByteBuffer;

public class net_clouddisk implements Interface_MemoryDownloadEvent {
	private mem_download m_download;
	/**
	 * Stamped on every node parsed from the reply.
	 */
	private int disk_main_type;
	private int disk_sub_type;
	private Interface_MemoryDownloadEvent m_listener;
	private Handler handler;
	
	public net_clouddisk( String domain , int port , int DiskMainType , int DiskSubType , long flag , Interface_MemoryDownloadEvent listener ) {
		disk_main_type = DiskMainType;
		disk_sub_type  = DiskSubType;
		// new Handler() binds to the constructing thread's Looper, so construction must happen on
		// a thread that has one.
		handler        = new Handler();
		m_listener     = listener;
		m_download = new mem_download(
				domain ,
				port ,
				flag ,
				(short) enum_msg_file_type.MFT_Memory_CloudsDisk.ordinal() ,
				(short) DiskMainType ,
				(short) DiskSubType ,
				this ,
				"net_clouddisk"
		);
	}

	@Override
	public void Interface_Memory_DownloadEvent( int data_id , boolean bSuccess , byte[] buffer , int len ) {
		// Parsing needs success, a buffer and a length between 4 and the buffer size. Otherwise
		// only the listener is told.
		if( bSuccess && buffer != null && len >= 4 && len <= buffer.length ) {
			ptl_get_mem get = new ptl_get_mem( buffer , len );
			get.GetUInt32();  // 跳过头部4字节
			// Drops the 4-byte header and inflates the rest.
			len -= 4;
			ByteBuffer bb = ByteBuffer.allocate( len );
			System.arraycopy( buffer , 4 , bb.array() , 0 , len );
			buffer = ZlibUtils.decompress( bb.array() );
			len = buffer.length;
			get = new ptl_get_mem( buffer , len );
			
			// The first section is read only when its flag is 1, and the second only when the next
			// flag is 0. Each is a UInt16 count followed by fixed-order records.
			short state = get.GetUInt16();
			if( state == 1 ) {
				int count = get.GetUInt16();
				for( int i=0 ; i<count ; ++i ) {
					long id          = get.GetUInt32();
					long root_folder = get.GetUInt32();
					short node_type  = get.GetUInt16();
					short file_type  = get.GetUInt16();
					long file_size   = get.GetUInt32();
					long update_time = get.GetUInt32();
					String name      = get.GetString( (short) 1 );
					String origin    = get.GetString( (short) 0 );
					// Records from the first section carry no chat ID, message time or offset, so
					// 0, "" and 0 are passed.
					App.getInstance().g_runDiskList.addSubDiskNode( true , id , root_folder , 0 , "" , node_type , disk_main_type , file_type , file_size , update_time , name , origin , 0 );
				}
			}
			
			state = get.GetUInt16();
			if( state == 0 ) {
				int count = get.GetUInt16();
				for( int i=0 ; i<count ; ++i ) {
					long id          = get.GetUInt32();
					long root_folder = get.GetUInt32();
					long chat_id     = get.GetUInt32();
					String msg_time  = get.GetString( (short) 0 );
					short file_type  = get.GetUInt16();
					long file_size   = get.GetUInt32();
					long update_time = get.GetUInt32();
					String name      = get.GetString( (short) 1 );
					String origin    = get.GetString( (short) 0 );
					long offset      = get.GetUInt64();
					// Records from the second section are added with node type 0.
					App.getInstance().g_runDiskList.addSubDiskNode( false , id , root_folder , chat_id , msg_time , 0 , disk_main_type , file_type , file_size , update_time , name , origin , offset );
				}
			}
			
			// Runs after both sections, even when neither was read.
			App.getInstance().g_runDiskList.finishParseJSON();
		}
		
		// The listener receives only the ID and success flag, with a null buffer and length 0,
		// posted through the handler.
		if( m_listener != null ) {
			handler.post( new Runnable() {
				@Override public void run() {
					m_listener.Interface_Memory_DownloadEvent( data_id , bSuccess , null , 0 );
				}
			} );
		}
	}

	@Override
	public void Interface_Memory_DownloadEvent_ConnectFaild( int data_id , int error_code ) {
		// Connection failures are forwarded unchanged through the same handler.
		if( m_listener != null ) {
			handler.post( new Runnable() {
				@Override public void run() {
					m_listener.Interface_Memory_DownloadEvent_ConnectFaild( data_id , error_code );
				}
			} );
		}
	}

}
