/*
 * Parses and builds chat-message packets for the network kernel. Incoming payloads are unpacked,
 * inflated, saved to the local message database, mapped to server IDs and then announced to the
 * main activity on its UI thread. Outgoing messages are first saved locally, then packed into a
 * nested, zlib-compressed send packet. Receipts go back through ReturnDataReceivedState and
 * ReturnMessageState. Object notices either report that a file is already present or start a
 * matching pending download. All methods are static and reach shared state only through the App
 * singleton.
 */
package com.garleto.garleto.net;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_msg_data_state;
import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_object_ready;
import com.garleto.garleto.protocol.ptl_imp_tt_recv_message_ret;
import com.garleto.garleto.protocol.ptl_imp_tt_return_message_state;
import com.garleto.garleto.protocol.ptl_imp_tt_send_message_ret;
import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.ptl.ptl_put;
import com.garleto.garleto.ptl.ptl_put_mem;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_object_get;
import com.garleto.garleto.struct.tag_object_id;
import com.garleto.garleto.struct.tag_transfer_object;
import com.garleto.garleto.utils.DateUtils;
import com.garleto.garleto.utils.ZlibUtils;

import java.util.ArrayList;

public class fun_message {
	/** 对象文件已经存在 */
	final public static void ObjectIsAlreadySent( tag_transfer_object pItem ) {
		// Copies the transfer item's type, flag, data type and hash into a ready notice for the
		// server.
		ptl_imp_object_ready protocol = new ptl_imp_object_ready( def_protocol.PTL_OBJECT_IS_READY , 128 );

		protocol.iMessageType = pItem.MsgType;
		protocol.iFlagID      = pItem.FlagID;
		protocol.iObjType     = pItem.FileType;
		protocol.iObjDataType = pItem.ObjDataType;
		protocol.szObjHash    = pItem.ObjHash;

		// pack must run before GetBuffer and GetPosition, which then give the serialized bytes and
		// their length.
		protocol.pack();

		App.getInstance().g_netKernel.Send( protocol.GetBuffer() , protocol.GetPosition() );
	}
	
	/** 对端已经完成准备好任务信息 */
	final public static void OjbectIsReady( byte[] pBuffer , int iBufferLen ) {
		ptl_imp_object_ready protocol = new ptl_imp_object_ready( pBuffer , iBufferLen );
		protocol.unpack();
		
		// Only a hash that matches a pending get task starts a download; unknown hashes are
		// ignored.
		tag_object_get pTask = App.getInstance().g_objGetPool.FindObjectNode( protocol.szObjHash );
		
		if( pTask != null ) {
			// Carries over the global serial ID recorded for this hash, if there is one, before
			// the download starts.
			tag_object_id pID = App.getInstance().g_runSerialID.FindObject( protocol.szObjHash );
			if( pID != null )
				pTask.GlobalSerialID = pID.GlobalSerialID;

			App.getInstance().g_objGetPool.DownloadObjectFile( pTask );
		}
	}

	/** 服务器返回的消息序号 */
	public static void MessageReturnedServerRowID( byte[] pBuffer , int iBufferLen ) {
		ptl_imp_tt_send_message_ret protocol = new ptl_imp_tt_send_message_ret( pBuffer , iBufferLen );
		protocol.unpack();
		
		// szXidBuffer holds entries like "17:3;": the empty piece after a trailing semicolon is
		// skipped, and "17:3" records mid 3 and xid 17 against row iClientDbRowID. An entry with
		// no colon or with non-numeric parts throws and ends the loop.
		String[] list = protocol.szXidBuffer.split( ";" );
		for( String entry : list ) {
			if( entry.isEmpty() ) continue;
			String[] ids = entry.split( ":" );
			long xid = Long.valueOf( ids[0] );
			long mid = Long.valueOf( ids[1] );
			App.getInstance().g_sqliteXID.add_xid_node( mid , protocol.iClientDbRowID , xid );
		}
	}

	/** 收到新消息 */
	public static void recv_message( byte[] pBuffer , int pBufferLen , boolean bLeaveword , int iState , long iRecvUID ) {
		// Outer layout: data format (UInt16), xid, mid, compressed length (UInt16), then the zlib
		// body.
		ptl_get ptl	         = new ptl_get( pBuffer , pBufferLen );
		short   iDataFormat = ptl.GetUInt16();
		
		int xx = 0;
		boolean bEmpty = false;
		// Format 2 is not parsed. Like a zero or oversized body length, it only asks the main
		// activity to reread unshown messages, then returns.
		if( 2 == iDataFormat ) xx = 1;
		
		int	    xid          = ptl.GetUInt32();
		int	    mid          = ptl.GetUInt32();
		short   iBufferSize = ptl.GetUInt16();
		if( iBufferSize <= 0 || iBufferSize > pBufferLen ) xx = 1;

		if( xx > 0 ) {
			if( App.getInstance().mainActivity != null ) {
				App.getInstance().mainActivity.runOnUiThread( new Runnable() {
					@Override public void run() {
						App.getInstance().mainActivity.readAllNoshownMessage();
					}
				} );
			}
			return;
		}
		
		// The inner body read below follows the same field order that SendPtlMessage_Go writes
		// into its inner buffer.
		byte[] pBY = new byte[ iBufferSize ];
		ptl.GetMemory( pBY , iBufferSize );
		pBY = ZlibUtils.decompress( pBY );
		
		ptl_get_mem ptlMem = new ptl_get_mem( pBY , pBY.length );
		
		tag_db_message pDbTag = new tag_db_message();
		
		int MainType         = ptlMem.GetUInt32();
		pDbTag.SendID        = ptlMem.GetUInt32();
		pDbTag.RecvID        = ptlMem.GetUInt32();
		ptlMem.GetUInt32();  // 发送方在线状态，未使用
		// SubType keeps the raw type, so an auto-reply can still be told apart after MainType is
		// folded to normal below.
		pDbTag.SubType       = MainType;
		
		// For leave-word delivery, a nonzero iRecvUID replaces the packet's receiver and the
		// caller's iState replaces the received state.
		if( bLeaveword && iRecvUID != 0 ) {
			pDbTag.RecvID = iRecvUID;
		}
		
		if( bLeaveword ) pDbTag.MsgState = iState;
		else             pDbTag.MsgState = enum_msg_data_state.MDS_Received.ordinal();
		
		pDbTag.MainType      = (short) ( MainType == enum_msg_type.MDT_Main_AutoReply.ordinal() ? enum_msg_type.MDT_Main_Normal.ordinal() : MainType );
		pDbTag.ObjDataType  = ptlMem.GetUInt08();
		pDbTag.ObjSize      = ptlMem.GetUInt64();
		pDbTag.MsgBuffer     = ptlMem.GetString( (short) 1 );
		pDbTag.MsgTime       = ptlMem.GetString( (short) 0 );
		pDbTag.ObjHash      = ptlMem.GetString( (short) 0 );
		
		// 自己发出的消息（发给他人或群）
		xx = 0;
		long iSimpleID = 0;
		// xx now marks a message from the current user, either to someone else or to a club (even
		// when the receiver is the user).
		if( pDbTag.SendID == App.getInstance().m_currentUserUID && pDbTag.RecvID != App.getInstance().m_currentUserUID ) {
			xx = 1;
		}
		else if( pDbTag.SendID == App.getInstance().m_currentUserUID && pDbTag.MainType == enum_msg_type.MDT_Main_Club.ordinal() ) {
			xx = 1;
		}
		
		// iSimpleID is the conversation key: the sender for normal chat, the receiver for club
		// messages and for the user's own messages, and 0 for other types.
		if( enum_msg_type.MDT_Main_Normal.ordinal() == pDbTag.MainType ) {
			iSimpleID = pDbTag.SendID;
		}
		else if( enum_msg_type.MDT_Main_Club.ordinal() == pDbTag.MainType ) {
			iSimpleID = pDbTag.RecvID;
		}
		
		if( xx > 0 ) iSimpleID = pDbTag.RecvID;

		// Format 1 stores the message, maps the xid, queues any object and acknowledges at once
		// with the leave-word flag set. It posts no UI notification.
		if( 1 == iDataFormat ) {

			// A receiver of 0 is stored as the current user.
			if( pDbTag.RecvID == 0 )
				pDbTag.RecvID = App.getInstance().m_currentUserUID;

			App.getInstance().g_sqliteData.addMessageData( pDbTag );
			App.getInstance().g_sqliteXID.add_xid_node( xid , pDbTag.RowID , pDbTag.SendID );
			
			if( pDbTag.ObjHash.length() > 0 ) {
				App.getInstance().g_objGetPool.SplitCustomObjectBuffer( pDbTag.RowID , pDbTag.MainType , iSimpleID , pDbTag.ObjDataType , pDbTag.ObjHash , true );
			}
			
			ReturnDataReceivedState( true , xid , mid , enum_msg_data_state.MDS_Received.ordinal() , pDbTag.MainType , pDbTag.RecvID );
		}
		else if( 0 == iDataFormat ) {
			// Format 0 syncs as already read only the user's own messages (forced to read) or
			// leave-word messages whose state is read. Everything else takes the new-message path
			// through bEmpty.
			if( xx > 0 || bLeaveword ) {
				int state = iState;
				if( xx > 0 ) state = enum_msg_data_state.MDS_Read.ordinal();
				
				if( enum_msg_data_state.MDS_Read.ordinal() == state ) {
					pDbTag.MsgState = enum_msg_data_state.MDS_Read.ordinal();
					
					if( bLeaveword ) {
						// A leave-word copy may already be stored; a row matching sender,
						// receiver, time, text and hash is reused instead of inserting a
						// duplicate.
						long rowid = App.getInstance().g_sqliteData.CheckIsSameMessage( pDbTag.SendID , pDbTag.RecvID , pDbTag.MsgTime , pDbTag.MsgBuffer , pDbTag.ObjHash );
						if( rowid > 0 ) {
							pDbTag.RowID = rowid;
						}
						else {
							App.getInstance().g_sqliteData.addMessageData( pDbTag );
						}
					}
					else {
						App.getInstance().g_sqliteData.addMessageData( pDbTag );
					}
					
					// This path keys the xid with the receiver ID, while the other paths pass the
					// sender.
					App.getInstance().g_sqliteXID.add_xid_node( xid , pDbTag.RowID , pDbTag.RecvID );
					
					// Recomputes the key for the sync call: the club for club messages, the peer
					// for the user's own messages, and otherwise the sender.
					iSimpleID = 0;
					if( enum_msg_type.MDT_Main_Club.ordinal() == pDbTag.MainType ) {
						iSimpleID = pDbTag.RecvID;
					}
					else if( pDbTag.SendID == App.getInstance().m_currentUserUID && pDbTag.RecvID != App.getInstance().m_currentUserUID ) {
						iSimpleID = pDbTag.RecvID;
					}
					else {
						iSimpleID = pDbTag.SendID;
					}
					
					if( pDbTag.ObjHash.length() > 0 && ! bLeaveword ) {
						App.getInstance().g_objGetPool.SplitCustomObjectBuffer( pDbTag.RowID , pDbTag.MainType , iSimpleID , pDbTag.ObjDataType , pDbTag.ObjHash , bLeaveword );
					}
					
					if( App.getInstance().mainActivity != null ) {
						// The Runnable runs later on the UI thread, so it reads pDbTag as it
						// stands then. The key is copied into a final local for capture.
						final long final_flag = iSimpleID;

						App.getInstance().mainActivity.runOnUiThread( new Runnable() {
							@Override public void run() {
								App.getInstance().mainActivity.SocketSyncMessage( pDbTag.MainType , final_flag , pDbTag );
							}
						} );

					}
				}
				else {
					bEmpty = true;
				}
			}
			else {
				bEmpty = true;
			}
		}
		
		// New-message path: the message is stored as received and acknowledged unless leave-word
		// (the ack is sent before the insert). It is then mapped to the sender, its object is
		// queued and it is announced through SocketNewMessage.
		if( bEmpty ) {
			pDbTag.MsgState = enum_msg_data_state.MDS_Received.ordinal();
			
			if( ! bLeaveword )
				ReturnDataReceivedState( false , xid , mid , enum_msg_data_state.MDS_Received.ordinal() , pDbTag.MainType , pDbTag.RecvID );

			App.getInstance().g_sqliteData.addMessageData( pDbTag );

			App.getInstance().g_sqliteXID.add_xid_node( xid , pDbTag.RowID , pDbTag.SendID );
			
			if( pDbTag.ObjHash.length() > 0 && ! bLeaveword ) {
				App.getInstance().g_objGetPool.SplitCustomObjectBuffer( pDbTag.RowID , pDbTag.MainType , iSimpleID , pDbTag.ObjDataType , pDbTag.ObjHash , bLeaveword );
			}
			
			if( App.getInstance().mainActivity != null ) {
				final long final_flag = iSimpleID;

				App.getInstance().mainActivity.runOnUiThread( new Runnable() {
					@Override public void run() {
						App.getInstance().mainActivity.SocketNewMessage( pDbTag.MainType , final_flag , pDbTag );
					}
				} );
			}
		}
	}
	
	/** 返回消息已接收状态 */
	public static void ReturnDataReceivedState( boolean bLeaveword , long iXid , long iMid , int messageState , int messageType , long iRecvUID ) {
		// The sender field is always the current user; both state and type are narrowed to short.
		ptl_imp_tt_recv_message_ret protocol = new ptl_imp_tt_recv_message_ret( def_protocol.PTL_TT_RECV_MESSAGE_RET , 128 );
		
		protocol.bForLeaveword = bLeaveword;
		protocol.iXid = iXid;
		protocol.iMid = iMid;
		protocol.iMessageState = (short) messageState;
		protocol.iMessageType = (short) messageType;
		protocol.iSendUID = App.getInstance().m_currentUserUID;
		protocol.iRecvUID = iRecvUID;
		protocol.pack();
		
		App.getInstance().g_netKernel.Send( protocol.GetBuffer() , protocol.GetPosition() );
	}

	/** 返回消息已接收状态 */
	public static void ReturnMessageState( long iSendUID , int messageState , ArrayList<Long> mid_List ) {
		// An empty list sends nothing. Otherwise the header is packed with the full count and each
		// ID is appended as UInt32.
		int iCount = mid_List.size();

		if( iCount > 0 ) {
			ptl_imp_tt_return_message_state protocol = new ptl_imp_tt_return_message_state( def_protocol.PTL_TT_RETURN_MESSAGE_STATE , 8192 );
			
			protocol.iSendUID      = iSendUID;
			protocol.iMessageState = (short) messageState;
			protocol.iMessageCount = (short) iCount;
			protocol.pack();
			
			for( int i=0 ; i<iCount ; ++i ) {
				long id = mid_List.get( i );
				
				protocol.ptl_pack.PutUInt32( id );
				
				// Once more than 8000 bytes of the 8192 buffer are used, the count is cut to i + 1
				// and the remaining IDs are not sent. With an H-byte header, that happens after
				// about (8000 - H) / 4 IDs.
				if( protocol.GetPosition() > 8000 ) {
					int iPosition = protocol.GetPosition();
					protocol.iMessageCount = (short) ( i + 1 );
					// The header is rewritten with the smaller count from the front; restoring the
					// saved position keeps the appended IDs in the sent length.
					protocol.ptl_pack.Reset();
					protocol.pack();
					protocol.ptl_pack.SetPosition( iPosition );
					break;
				}
			}
			
			
			App.getInstance().g_netKernel.Send( protocol.GetBuffer() , protocol.GetPosition() );
		}
	}
	
	/**
	 * 构建待发送的消息并存入本地数据库
	 * @param mainType      消息通道
	 * @param recvUID       接收方UID
	 * @param messageBuffer 消息内容
	 * @param hash          如果存在对象，传入对象哈希
	 * @param ObjDataType   对象类型
	 * @param ObjSize       对象大小
	 * @return 构建好的消息
	 */
	public static tag_db_message CompareMessageForSend(
			short  mainType ,
			int    recvUID ,
			String messageBuffer ,
			String hash ,
			short  ObjDataType ,
			long   ObjSize
	) {
		// Builds an outgoing message marked read, sent by the current user and stamped with the
		// current time. A null or empty hash and a null text leave the tag's defaults in place.
		tag_db_message pDbTag = new tag_db_message();

		pDbTag.MainType      = mainType;
		pDbTag.MsgState      = enum_msg_data_state.MDS_Read.ordinal();
		pDbTag.SendID        = App.getInstance().m_currentUserUID;
		pDbTag.RecvID        = recvUID;
		pDbTag.ObjDataType   = ObjDataType;
		pDbTag.ObjSize       = ObjSize;

		if( enum_msg_type.MDT_Main_Club.ordinal() == mainType )
			pDbTag.RecvID = recvUID;

		if( hash != null && hash.length() > 0 )
			pDbTag.ObjHash = hash;
		pDbTag.MsgTime = DateUtils.GetNormalDateTime();
		if( messageBuffer != null )
			pDbTag.MsgBuffer = messageBuffer;

		// Without the database, the tag is returned without being stored.
		if( App.getInstance().g_sqliteData != null ) {
			App.getInstance().g_sqliteData.addMessageData( pDbTag );
		}

		return pDbTag;
	}

	/**
	 * 发送消息
	 * @param msg 消息数据封装
	 * @param szExtra 扩展字段
	 */
	final public static void SendPtlMessage_Go( tag_db_message msg , String szExtra ) {
		// The inner capacity is 8192 plus the text's character count. The online state is always
		// written in the sender-state slot.
		ptl_put_mem pack = new ptl_put_mem( 8192 + msg.MsgBuffer.length() );

		pack.PutUInt32( msg.MainType );
		pack.PutUInt32( (int) msg.SendID );
		pack.PutUInt32( (int) msg.RecvID );
		pack.PutUInt32( enum_user_state.EIM_STATE_Online.ordinal() );
		pack.PutUInt08( msg.ObjDataType );
		pack.PutUInt64( msg.ObjSize );
		pack.PutString( (short) 1 , msg.MsgBuffer );
		pack.PutString( (short) 0 , msg.MsgTime );
		pack.PutString( (short) 0 , msg.ObjHash );

		// The outer packet is sized as the inner length plus 4 plus 512 spare bytes.
		int max = pack.GetPosition() + 4 + 512;

		// Outer header order: main type, sender, client row ID, a fixed 1, object flag and
		// optional hash, receiver, extra flag and optional string. Then comes a length-prefixed
		// wrapped body.
		ptl_put ptlSend = new ptl_put( def_protocol.PTL_TT_SEND_MESSAGE , max , 100 );
		ptlSend.PutUInt16( msg.MainType );
		ptlSend.PutUInt32( (int) msg.SendID );
		ptlSend.PutUInt32( msg.RowID );
		ptlSend.PutUInt16( 1 );

		if( msg.ObjHash.length() > 0 ) {
			ptlSend.PutUInt16( 1 );
			ptlSend.PutString( (short) 0 , msg.ObjHash );
		}
		else {
			//数据块
			ptlSend.PutUInt16( 0 );
		}

		if( msg.MainType == enum_msg_type.MDT_Main_Club.ordinal() ) {
			ptlSend.PutUInt32( msg.RecvID );
		}
		else {
			ptlSend.PutUInt32( msg.RecvID );
		}

		//扩张字段
		if( szExtra.length() > 0 ) {
			ptlSend.PutUInt16( 1 );
			ptlSend.PutString( (short) 1 , szExtra );
		}
		else {
			ptlSend.PutUInt16( 0 );
		}

		byte[] bQY = ZlibUtils.compress( pack.GetPureBuffer() );

		// The wrapper matches the outer layout recv_message reads, with format, xid and mid all 0.
		// Its capacity allows for compressed output: a 200-byte inner buffer gives 428.
		ptl_put ptlSend2 = new ptl_put( def_protocol.PTL_TT_SEND_MESSAGE , (int) ( pack.GetPosition() * 1.5 ) + 128 );
		ptlSend2.PutUInt16( 0 );       // 数据格式
		ptlSend2.PutUInt32( 0 );       // 验证ID
		ptlSend2.PutUInt32( 0 );       // 序号
		ptlSend2.PutUInt16( bQY.length );   // 内容长度

		ptlSend2.PutMemory( bQY , bQY.length );

		// The wrapper is written as its length followed by its bytes.
		ptlSend.PutUInt16( ptlSend2.GetPosition() );
		ptlSend.PutMemory( ptlSend2.GetBuffer() , ptlSend2.GetPosition() );

		App.getInstance().g_netKernel.Send( ptlSend.GetBuffer() , ptlSend.GetPosition() );
	}

}
