/*
 * Downloads one object into a byte array instead of a file. The constructor starts the socket; on
 * connect a request is sent, the server's reply fixes the array size, and each data frame is
 * copied in at a running offset. When the offset equals that size, the whole array goes to the
 * listener. A refused request, an over-long part or a connection failure end the download through
 * the listener's failure callbacks.
 */
package com.garleto.garleto.socket;

import com.garleto.garleto.define.def_common;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.interf.Interface_Socket;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file_data;
import com.garleto.garleto.protocol.ptl_imp_ftp_download_file_ret;

public class mem_download implements Interface_Socket {

	private tcp_socket			 m_socket;
	private long				 m_dwFlagID = 0;
	private long				 m_dwMemoryCacheOffset = 0;
	private long				 m_dwMemoryCacheSize = 0;
	private byte[ ]              m_lpszMemoryCache = null;
	
	private boolean				 m_bConnected = false;
	private boolean				 m_bActiveStoped = false;
	private short			     m_downloadType;
	private short				 m_iMainMemoryType;
	private short				 m_iSubMemoryType;
	
	private Interface_MemoryDownloadEvent m_state_listener = null;

	public mem_download( String serverAddr, int serverPort, long dwFlagID, short downloadType, short typeMain, short typeSub, Interface_MemoryDownloadEvent listener, String szHash ) {
		m_dwFlagID 		 = dwFlagID;
		m_downloadType   = downloadType;
		m_iMainMemoryType = typeMain;
		m_iSubMemoryType = typeSub;
		m_state_listener = listener;
		
        // The hash goes only to the socket, not into the request message.
        m_socket	= new tcp_socket( serverAddr, serverPort, this, szHash, false );
        m_socket.start();
	}
	
    public void Interface_Socket_State(int state, String ip) {
		switch (state) {
			case def_common.WM_CONNECT_SUCCESS:
				 m_bConnected = true;
				 send_request_download();
				 break;
			case def_common.WM_CONNECT_FAILD:
			case def_common.WM_CONNECT_CLOSE:
				m_bConnected 	= false;
				m_bActiveStoped = true;
				m_state_listener.Interface_Memory_DownloadEvent_ConnectFaild( m_downloadType, state );
				break;
			case def_common.WM_TCP_PROXY_FF:
				m_bConnected 	= false;
				m_bActiveStoped = true;
				m_state_listener.Interface_Memory_DownloadEvent_ConnectFaild( m_downloadType, state );
				break;
			case def_common.WM_CONNECT_DOMAIN_IP:
				break;
		}
	}
	
	public void Interface_Socket_Recv_Buffer(byte[] pBuffer, int dwSize) {
		// message ID is a little-endian word at bytes 4-5
		int messageID = pBuffer[4] & 0xff | (pBuffer[5] & 0xff) << 8;
    	if ( messageID == def_protocol.PTL_FTP_DOWNLOAD_FILE_RET ) {
    		ptl_imp_ftp_download_file_ret pMsg = new ptl_imp_ftp_download_file_ret(pBuffer, dwSize);
    		pMsg.unpack();
			// The size must be positive and fit an int array index; a size of 0 or above
			// Integer.MAX_VALUE is reported as failure.
			if ( pMsg.iResult == 1 && pMsg.iFileSize > 0 && pMsg.iFileSize <= Integer.MAX_VALUE ) {
				m_dwMemoryCacheSize  = pMsg.iFileSize;
				m_lpszMemoryCache = new byte[(int)m_dwMemoryCacheSize];
			} else {
				m_state_listener.Interface_Memory_DownloadEvent( m_downloadType, false, null, 0 );
				m_bActiveStoped = true;
			}
    	} else if ( messageID == def_protocol.PTL_FTP_DOWNLOAD_FILE_DATA ) {    		
    		if ( !m_bActiveStoped) {
    			ptl_imp_ftp_download_file_data pMsg = new ptl_imp_ftp_download_file_data(pBuffer, dwSize);
    			pMsg.unpack();
    			// With a size of 10, parts of 4, 4 and 2 bring the offset to 4, 8 and 10; a 3-byte
    			// part at offset 8 would reach 11 and end the download as failed.
    			if ( m_lpszMemoryCache == null || pMsg.iPartSize < 0 || m_dwMemoryCacheOffset + pMsg.iPartSize > m_dwMemoryCacheSize ) {
    				m_bActiveStoped = true;
    				m_state_listener.Interface_Memory_DownloadEvent( m_downloadType, false, null, 0 );
    				return;
    			}
    			byte[] pData=new byte[ 1 + pMsg.iPartSize];
    			pMsg.ptl_unpack.GetMemory( pData, pMsg.iPartSize );
                System.arraycopy(pData, 0, m_lpszMemoryCache, (int)m_dwMemoryCacheOffset, pMsg.iPartSize );
    			m_dwMemoryCacheOffset += pMsg.iPartSize;
    			
    			// 接收完成标识
    			boolean bFinished = m_dwMemoryCacheOffset == m_dwMemoryCacheSize;
    			// Success is reported once, with the filled array and its length; further frames
    			// are ignored because of the stop flag.
    			if ( bFinished ) {
    				m_bActiveStoped = true;
    				m_state_listener.Interface_Memory_DownloadEvent( m_downloadType, true, m_lpszMemoryCache, (int)m_dwMemoryCacheOffset );
    			}
    		}
    	}
	}

	@Override
	public void Interface_Socket_Recv_Pure_Buffer(byte[] pBuffer, int dwSize) {

	}
	
    public void Send( byte[] pBuffer, int dwSize ) {
    	m_socket.Send( pBuffer, dwSize );
    }

	/**
	 * The request names the object only by flag ID, type and main and sub type; it carries no
	 * hash, file ID or resume offset, so each download starts at 0.
	 */
	public void send_request_download() {
		ptl_imp_ftp_download_file pMsg = new ptl_imp_ftp_download_file(def_protocol.PTL_FTP_DOWNLOAD_FILE, 512);
		pMsg.bIsApp = true;
		pMsg.iFlagID = m_dwFlagID;
		pMsg.iFileType = m_downloadType;
		pMsg.iMainType = m_iMainMemoryType;
		pMsg.iSubType = m_iSubMemoryType;
		pMsg.pack();
		Send( pMsg.GetBuffer(), pMsg.GetPosition() );	
	}
}
