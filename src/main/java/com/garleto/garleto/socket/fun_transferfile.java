/*
 * Uploads or downloads one file over its own tcp_socket, which calls back into this object with
 * connection states and received frames. On connect, IsSend picks the request. An upload opens a
 * FileIOReader, waits for the server's resume offset, then sends one part per writable event until
 * a read yields nothing, and sends a finished message. A download creates a FileIOWriter and feeds
 * it each data frame or raw buffer. A connection lost before the reader or writer reports finished
 * starts a delayed reconnect, counted in the shared transfer object; progress and results go to
 * the listener.
 */
package com.garleto.garleto.socket;

import com.garleto.garleto.App;
import com.garleto.garleto.define.def_common;
import com.garleto.garleto.enumerate.enum_disk_type;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.interf.Interface_Socket;
import com.garleto.garleto.interf.Interface_TransferEvent;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_file_recieved_notify;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file_data;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file_ret;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_block;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_finished;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_finished_by_second;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_finished_ret;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_ret;
import com.garleto.garleto.protocol.ptl_imp_ftp_upload_file_set_data;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_transfer_object;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.FileIOReader;
import com.garleto.garleto.utils.FileIOWriter;
import com.garleto.garleto.utils.FileOperation;

public class fun_transferfile implements Interface_Socket {

	private tcp_socket			 m_socket;
	private FileIOReader 		 m_pUploadClass;
	private FileIOWriter 		 m_pDownloadClass;
	/**
	 * Time of the last progress report, used to space reports at least 200
	 * CommonUtils.getTickCount units apart; shared by the upload and download paths.
	 */
	private long				 m_dwLastSendProgressTime = 0;
	
	private Interface_TransferEvent m_transferListener = null;
	private boolean				 m_bConnected;
	private boolean				 m_bActiveStoped;
	/**
	 * Set only by the server's upload reply; until then writable events send nothing.
	 */
	private boolean				 m_bBeginTransfer = false;
    private boolean				 m_bSendPureFileData = false;
    
	private String				 m_ServerAddr = "";
	private int					 m_ServerPort = 0;
	/**
	 * One-shot guard for notifyEvent; notifyPercentage(100) also sets it.
	 */
	private boolean				 m_bSendNotifyMsgAlready;
	
	private tag_transfer_object	 m_transferObject;
	private tag_db_message 		 m_dbNode;
	/**
	 * m_iParam1 and m_iParam2 are sent, cast to short, as the main and sub type of the download
	 * request.
	 */
	private long				 m_iParam1;
	private long				 m_iParam2;
	
	public fun_transferfile( String serverAddr, int serverPort, tag_transfer_object transferObject, tag_db_message dbNode, long iParam1, long iParam2, Interface_TransferEvent listener ) {
		m_ServerAddr = serverAddr;
		m_ServerPort = serverPort;
		m_bSendNotifyMsgAlready = false;
		m_iParam1 	 = iParam1;
		m_iParam2 	 = iParam2;
		m_transferObject = transferObject;
		m_dbNode = dbNode;
		m_transferListener = listener;
		// The connection starts from the constructor, so no separate start call is needed.
		StartWork();
	}
	
	/**
	 * Each call builds a new tcp_socket and replaces the field; Retry_Connect relies on this to
	 * reconnect.
	 */
	public void StartWork() {
        m_socket	= new tcp_socket( m_ServerAddr, m_ServerPort, this, m_transferObject.ObjHash, m_transferObject.IsSend);
        m_socket.start();
	}
	
    /**
     * A reader or writer that is null counts as unfinished, so a drop before the first server
     * reply also retries. A finished transfer reports nothing here, since its own path already
     * notified.
     */
    private void Disconnect( int state ) {   	
    	// 提前关闭连接的情况需要监测一下doc是否真正处理完成了来决定是否断点续传
    	boolean bDocTransferFinished = true;
    	if ( m_transferObject.IsSend ) {
    		bDocTransferFinished = m_pUploadClass != null && m_pUploadClass.is_finish();		
    	} else {
    		bDocTransferFinished = m_pDownloadClass != null && m_pDownloadClass.is_finish();		
    	}
    	
    	if ( !bDocTransferFinished ) {
    		if ( m_transferObject.iTriedCountAfterFailed < def_common.DEF_RETRANSFILE_MAX_COUNT ) {
        		m_transferObject.iTriedCountAfterFailed++;
        		Retry_Connect();
            	return;
    		}
    		notifyEvent( 0 );   // no retry left: the transfer failed
    	}
    }
    
   /**
    * Clearing both flags stops writable events from uploading on the new connection before the
    * server's reply sets them again. The waits and the reset of the old socket run on a new
    * thread, so the callback that called Disconnect returns at once.
    */
   private void Retry_Connect() {
	   	m_bBeginTransfer = false;
	   	m_bSendPureFileData = false;
	   	new Thread(new Runnable() {
		    public void run() {
		        try {
					Thread.sleep( 1000 );
					m_socket.ResetAll();
					Thread.sleep( 1000 );
		        } catch (InterruptedException e) {
					e.printStackTrace();
		        }
				StartWork();
		    };
	   	}).start();
   }
    
    public void Interface_Socket_State(int state, String ip) {
		switch (state) {
			case def_common.WM_CONNECT_SUCCESS:
				 m_bConnected = true;
				 m_bActiveStoped = false;
				 if ( m_transferObject.IsSend ) {
					 send_request_upload();
				 } else {
					 send_request_download();
				 }
				 break;
			case def_common.WM_CONNECT_FAILD:
			case def_common.WM_CONNECT_CLOSE:
				m_bConnected 	= false;
				m_bActiveStoped = true;
				Disconnect( state );
				break;
			case def_common.WM_TCP_PROXY_FF:
				m_bConnected 	= false;
				m_bActiveStoped = true;
				Disconnect( state );
				break;
			// Writable events drive the upload loop: each one sends a single part, but only while
			// connected, not stopped, uploading, and after the server has accepted.
			case def_common.WM_SOCKETS_WRITABLE:
				if ( m_bConnected ) {
					if ( !m_bActiveStoped && m_transferObject.IsSend && m_bBeginTransfer ) {
						UploadNextBuffer();
					}
				}
				break;
			case def_common.WM_CONNECT_DOMAIN_IP:
				break;
		}
	}
	
    public void Send( byte[] pBuffer, int dwSize ) {
    	m_socket.Send( pBuffer, dwSize );
    }

	public void Interface_Socket_Recv_Buffer(byte[] pBuffer, int dwSize) {
		if ( m_transferObject.IsSend ) {
			upload_message( pBuffer, dwSize);
		} else {
			download_message( pBuffer, dwSize);
		}
	}

	/**
	 * In pure data mode the socket hands over raw file bytes, which skip message parsing and go
	 * straight to the writer.
	 */
	public void Interface_Socket_Recv_Pure_Buffer(byte[] pBuffer, int dwSize) {
		WriteFileData( pBuffer, dwSize);
	}
    
    public void UploadNextBuffer() {
    	// The part starts at the reader's current position, which the server's resume offset set.
    	upload_set_data( m_pUploadClass.get_offset(), def_protocol.DEF_MAX_PART_SIZE );
    }
    
    public void upload_message( byte[] pBuf, int dwSize) {
    	// message ID is a little-endian word at bytes 4-5
    	int messageID = pBuf[4] & 0xff | (pBuf[5] & 0xff) << 8;
    	// This message refuses the upload; its optional text is read and dropped, and the listener
    	// gets 0 as the result.
    	if ( messageID == def_protocol.PTL_FTP_UPLOAD_FILE_BLOCK ) {
    		ptl_imp_ftp_upload_file_block pMsg = new ptl_imp_ftp_upload_file_block(pBuf, dwSize);
			pMsg.unpack();
			if ( pMsg.iMessageLen > 0 ) {
				pMsg.ptl_unpack.GetUniString();
			}
			notifyEvent( 0 );
			
    	} else if ( messageID == def_protocol.PTL_FTP_UPLOAD_FILE_RET ) {
    		ptl_imp_ftp_upload_file_ret pMsg = new ptl_imp_ftp_upload_file_ret(pBuf, dwSize);
			pMsg.unpack();
			m_pUploadClass.set_offset( pMsg.iResumeOffset );
			m_transferObject.iTriedCountAfterFailed = 0;   // the server took the request
			m_bBeginTransfer  = true;
			m_bSendPureFileData = false;
            // A server at protocol version 100 or above takes raw file bytes without message
            // framing.
            if ( pMsg.ptl_unpack.GetProtocolVersion() >= 100 ) {
                m_bSendPureFileData = true;
            }
    	} else if ( messageID == def_protocol.PTL_FTP_UPLOAD_FILE_FINISHED_BY_SECOND ) {
    		ptl_imp_ftp_upload_file_finished_by_second pMsg = new ptl_imp_ftp_upload_file_finished_by_second(pBuf, dwSize);
			pMsg.unpack();
			// Writable events are switched off so no part is sent after the server reports it
			// already has the file.
			m_socket.setWritableEventSwitch( false );
			m_transferObject.ObjFileID = pMsg.iObjFileID;
			m_pUploadClass.set_offset( m_pUploadClass.get_file_size() );   // the server has it all
			upload_finished();
    	} else if ( messageID == def_protocol.PTL_FTP_UPLOAD_FILE_FINISHED_RET ) {  
			ptl_imp_ftp_upload_file_finished_ret pMsg = new ptl_imp_ftp_upload_file_finished_ret(pBuf, dwSize);
			pMsg.unpack();
			m_transferObject.ObjFileID = pMsg.iObjFileID;
			send_file_notify();
			// The listener is reached here only if no final event went out before; upload_finished
			// already called notifyPercentage(100), which sets the guard.
			notifyEvent( 100 );
    	}
    }
    
	/**
	 * dwOffset only labels the frame; the reader reads from its own position. With a part size of
	 * 4096 and 1000 bytes left, the frame records part 4096, read 1000, in a buffer of 4224 bytes;
	 * the next call reads nothing and ends the upload.
	 */
	public void upload_set_data( long dwOffset, long dwSize ) {
		int size = (int)dwSize;
		byte[] data = new byte[size];
		short dwWriteSize = (short)m_pUploadClass.read_data(data);				
		if ( dwWriteSize > 0 ) {
			if ( m_bSendPureFileData ) {
				m_socket.Send( data, dwWriteSize );
			} else {
				ptl_imp_ftp_upload_file_set_data pMsg = new ptl_imp_ftp_upload_file_set_data( def_protocol.PTL_FTP_UPLOAD_FILE_SET_DATA, (int)( dwSize + 128L ) );		
				pMsg.iFileAddr = dwOffset;
				pMsg.iPartSize = (short)size;
				pMsg.iReadSize = dwWriteSize;
				pMsg.pack();
				pMsg.ptl_pack.PutMemory( data, pMsg.iReadSize );
				m_socket.Send( pMsg.GetBuffer(), pMsg.GetPosition() );
			}			
		}
		if ( dwWriteSize > 0 ) {		
			long dwCurrTime = CommonUtils.getTickCount();
			// With a last report at 1000 and now 1150, no report is sent; at 1200 or later one is,
			// and only if the percentage is above 0.
			if ( dwCurrTime - m_dwLastSendProgressTime  >= 200 ) {
				int percent =  CommonUtils.calcPercent( m_pUploadClass.get_offset(), m_pUploadClass.get_file_size(), false );
				if ( percent > 0 ) {
					notifyPercentage( percent );
					m_dwLastSendProgressTime = CommonUtils.getTickCount();
				}	
			}
		} else {
			// A read of zero or fewer bytes means the file is exhausted: after a 600 wait the
			// writable events are switched off and the finished message is sent.
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			m_socket.setWritableEventSwitch( false );
			upload_finished();
		}
	}
	
    /**
     * Sends the type, owner flag and hash of the object, reports 100 and marks the transfer
     * stopped so later writable events do nothing.
     */
    private void upload_finished() {
		ptl_imp_ftp_upload_file_finished pMsg = new ptl_imp_ftp_upload_file_finished( def_protocol.PTL_FTP_UPLOAD_FILE_FINISHED, 512 );
		pMsg.iMsgType 		= m_transferObject.MsgType;
		pMsg.iFileType 		= m_transferObject.FileType;
		pMsg.iFlagID 		= m_transferObject.FlagID;
		pMsg.iObjDataType 	= m_transferObject.ObjDataType;
		pMsg.szObjHash		= m_transferObject.ObjHash;
		pMsg.pack();
		m_socket.Send( pMsg.GetBuffer(), pMsg.GetPosition() );
		
		notifyPercentage( 100 );
		
		m_bActiveStoped = true;
		m_pUploadClass.finish();
	}
    
    // 1108 once the server has stored the file (1511), with the file id it gave
    private void send_file_notify() {
		// Only EOT_FF objects are announced, and the notice goes over the application's main
		// connection, not this socket.
		if ( m_transferObject.ObjDataType == enum_object_data_type.EOT_FF.ordinal() ) {
			String szFilename = FileOperation.getPureFileName(m_transferObject.LocalFilename);
			ptl_imp_file_recieved_notify pNotifyMsg = new ptl_imp_file_recieved_notify( def_protocol.PTL_FILE_RECIEVED_NOTIFY, 256 );
			pNotifyMsg.iDiskType = (short)enum_disk_type.CFT_User.ordinal();
			pNotifyMsg.iFileID = m_transferObject.ObjFileID;
			pNotifyMsg.iFileOwnerUID = m_transferObject.FlagID;
			pNotifyMsg.iFileUploadUserID = App.getInstance().m_currentUserUID;
			pNotifyMsg.iFileSize = m_transferObject.ObjSize;
			pNotifyMsg.szFilename = szFilename;
			pNotifyMsg.szFileHash = m_transferObject.ObjHash;
			pNotifyMsg.pack();
			App.getInstance().g_netKernel.Send( pNotifyMsg.GetBuffer(), pNotifyMsg.GetPosition() );
		}
	}
    
    /**
     * Reports a result (0 for failure, 100 for success) only once per object; later calls are
     * dropped.
     */
    private void notifyEvent( int iEvent ) {
    	if (!m_bSendNotifyMsgAlready) {
    		m_bSendNotifyMsgAlready = true;
            m_transferListener.Interface_TransferEvent(m_transferObject, m_dbNode, iEvent);
        }
    }
    
    /**
     * Every percentage reaches the listener; 100 also sets the one-shot guard, so a later failure
     * from a closing connection is not reported.
     */
    private void notifyPercentage( int percentage ) {
    	if ( m_transferListener != null ) {
    		if ( percentage == 100 ) {
    			m_bSendNotifyMsgAlready = true;
    		}
    		m_transferListener.Interface_TransferEvent( m_transferObject, m_dbNode, percentage );
    	}
    }
    
	public void send_request_upload() {
		m_pUploadClass = new FileIOReader();
		m_pUploadClass.open_file( m_transferObject.LocalFilename );
		// ObjSize is taken from the local file, not from the transfer object.
		m_transferObject.ObjSize = m_pUploadClass.get_file_size();
		ptl_imp_ftp_upload_file pMsg = new ptl_imp_ftp_upload_file( def_protocol.PTL_FTP_UPLOAD_FILE, 512, 100 );
		
		pMsg.bIsApp	= true;
		
		pMsg.iFlagID = App.getInstance().getCurrentUserUID();
		pMsg.iFileType = m_transferObject.FileType;
		pMsg.iFileSize = m_transferObject.ObjSize;
		pMsg.szObjHash = m_transferObject.ObjHash;
		pMsg.szFilename = FileOperation.getPureFileName(m_transferObject.LocalFilename);
		pMsg.pack();
		Send( pMsg.GetBuffer(), pMsg.GetPosition() );
	}
	
    public void download_message( byte[] pBuf, int dwSize) {
    	// message ID is a little-endian word at bytes 4-5
    	int messageID = pBuf[4] & 0xff | (pBuf[5] & 0xff) << 8;
    	if ( messageID == def_protocol.PTL_FTP_DOWNLOAD_FILE_RET ) {
    		ptl_imp_ftp_download_file_ret pMsg = new ptl_imp_ftp_download_file_ret(pBuf, dwSize);
    		pMsg.unpack();
			// Only a result of 1 with a positive size counts as acceptance; it also clears the
			// retry count, so each accepted request gets the full number of retries.
			if ( pMsg.iResult == 1 && pMsg.iFileSize > 0 ) {
				m_transferObject.ObjSize = pMsg.iFileSize;
				m_transferObject.iTriedCountAfterFailed = 0;   // the server took the request
				m_pDownloadClass.set_file_size( m_transferObject.ObjSize );
				
				// In pure mode later data arrives through Interface_Socket_Recv_Pure_Buffer;
				// otherwise the careful first-pack mode set by the request is switched off again.
				if ( pMsg.bPureSocketData ) {
					m_socket.SetPureDataModel( true );
				} else {
					m_socket.SetBecarefulFirstPackMode( false );
				}
			} else {
				m_bActiveStoped = true;
				m_pDownloadClass.finish();   // refused: the file is closed and the listener told
				m_pDownloadClass = null;
				notifyEvent( 0 );
			}
    	} else if ( messageID == def_protocol.PTL_FTP_DOWNLOAD_FILE_DATA ) { 
    		// Data frames after a stop or refusal are ignored.
    		if ( !m_bActiveStoped ) {
    			ptl_imp_ftp_download_file_data pMsg = new ptl_imp_ftp_download_file_data(pBuf, dwSize);
    			pMsg.unpack();
    			if ( pMsg.iPartSize < 0 ) {
    				return;
    			}
    			byte[] pData=new byte[ pMsg.iPartSize + 1 ];
    			pMsg.ptl_unpack.GetMemory( pData, pMsg.iPartSize );
    			WriteFileData( pData, pMsg.iPartSize );
    		}
    	}
    }
    
	private void WriteFileData( byte[] pBuffer, int dwSize ) {
		// A true result from write_data is taken as the file being complete; the writer is closed
		// and 100 reported.
		if ( m_pDownloadClass.write_data( pBuffer, dwSize ) ) {
			m_pDownloadClass.finish();
			m_bActiveStoped = true;
			
			notifyPercentage( 100 );
			
		} else {	
			long dwCurrTime = CommonUtils.getTickCount();
			if ( dwCurrTime - m_dwLastSendProgressTime  >= 200 ) {
				int percent =  CommonUtils.calcPercent( m_pDownloadClass.get_offset(), m_pDownloadClass.get_file_size(), false );
				if ( percent > 0 ) {
					notifyPercentage( percent );
					m_dwLastSendProgressTime = CommonUtils.getTickCount();
				}	
			}
		}
	}
    
	public void send_request_download() {
		long dwResumOffset = 0;
		// Only MFT_Cloud_Object resumes: with 40000 bytes already on disk the request asks from
		// offset 40000 and an existing writer is kept. Other types always request from 0.
		if (  m_transferObject.FileType == enum_msg_file_type.MFT_Cloud_Object.ordinal() ) {
			dwResumOffset = FileOperation.GetFileSize( m_transferObject.LocalFilename );
		}
        if ( m_pDownloadClass != null && dwResumOffset == 0 ) {
        	m_pDownloadClass.finish();   // a retried download starts again at 0, and so does its file
        	m_pDownloadClass = null;
        }
        if ( m_pDownloadClass == null ) {
        	m_pDownloadClass = new FileIOWriter();
        	m_pDownloadClass.set_offset( dwResumOffset );
        	m_pDownloadClass.create_file( m_transferObject.LocalFilename );
        	m_pDownloadClass.set_file_size( m_transferObject.ObjSize );       
        }
        
		// These four file types turn on careful first-pack mode before the request; an accepting
		// reply without pure data switches it off.
		if ( m_transferObject.FileType == enum_msg_file_type.MFT_User_Photo.ordinal() || m_transferObject.FileType == enum_msg_file_type.MFT_Cloud_Object.ordinal() ||
			 m_transferObject.FileType == enum_msg_file_type.MFT_Cloud_File.ordinal()  	 || m_transferObject.FileType == enum_msg_file_type.MFT_UPDATE_APK_FILE.ordinal() ) {
			m_socket.SetBecarefulFirstPackMode( true );
		}
		ptl_imp_ftp_download_file pMsg = new ptl_imp_ftp_download_file( def_protocol.PTL_FTP_DOWNLOAD_FILE, 512 );
		pMsg.bIsApp 	 	 = true;
		pMsg.iFlagID 		 = m_transferObject.FlagID;
		pMsg.iFileType 		 = m_transferObject.FileType;
		pMsg.iMainType 		 = (short)m_iParam1;
		pMsg.iSubType 		 = (short)m_iParam2;
		pMsg.szObjHash 		 = m_transferObject.ObjHash;
		pMsg.iObjFileID 	 = m_transferObject.ObjFileID;
		pMsg.iResumeOffset 	 = dwResumOffset;
		pMsg.pack();
		Send( pMsg.GetBuffer(), pMsg.GetPosition() );	
	}
}
