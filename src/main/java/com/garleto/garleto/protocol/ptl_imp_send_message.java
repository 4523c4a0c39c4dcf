/*
 * Carries a chat or notification message as one flat record: routing IDs, delivery state,
 * attachment metadata, text parts, reminder-window settings and a recipient count. pack writes the
 * twenty-two fields through ptl_pack and unpack reads them through ptl_unpack in exactly the same
 * sequence, so the two method bodies must stay aligned line for line. init gives each field a zero
 * or empty default, and pack sends that default for anything the caller leaves unset.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_send_message
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_send_message(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_send_message(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_send_message(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.iMessageType = 0;
		this.iSendCID = 0;
		this.iSendUID = 0;
		this.iRecvUID = 0;
		this.iSenderState = 0;
		this.idbRowID = 0;
		this.iObjDataType = 0;
		this.iObjSize = 0;
		this.iObjWidth = 0;
		this.iObjHeight = 0;
		this.szObjHash = "";
		this.szMessage = "";
		this.szSendTime = "";
		this.szAtNotify = "";
		this.szPushMessage = "";
		this.iTipsType = 0;
		this.iShowTime = 0;
		this.iShowPosition = 0;
		this.iShowFormWidth = 0;
		this.iShowFormHeight = 0;
		this.szShowTitle = "";
		this.iRecvUserCount = 0;
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutUInt08(iMessageType);
		ptl_pack.PutUInt32(iSendCID);
		ptl_pack.PutUInt32(iSendUID);
		ptl_pack.PutUInt32(iRecvUID);
		ptl_pack.PutUInt32(iSenderState);
		ptl_pack.PutUInt32(idbRowID);
		// The attachment block (type, size, width, height and hash) is written for every message,
		// plain text included, so its zero or empty defaults are still put into the buffer.
		ptl_pack.PutUInt08(iObjDataType);
		ptl_pack.PutUInt32(iObjSize);
		ptl_pack.PutUInt16(iObjWidth);
		ptl_pack.PutUInt16(iObjHeight);
		// Hash, send time and @-notify text use the Ani string form, while message text, push text
		// and title use the Uni form. Each Get call in unpack must match the kind of its Put here.
		ptl_pack.PutAniString(szObjHash);
		ptl_pack.PutUniString(szMessage);
		ptl_pack.PutAniString(szSendTime);
		ptl_pack.PutAniString(szAtNotify);
		ptl_pack.PutUniString(szPushMessage);
		// The reminder settings (tips type, display time, position, window size and title) are
		// packed after the text fields even when the caller set none of them.
		ptl_pack.PutUInt08(iTipsType);
		ptl_pack.PutUInt16(iShowTime);
		ptl_pack.PutUInt08(iShowPosition);
		ptl_pack.PutUInt16(iShowFormWidth);
		ptl_pack.PutUInt16(iShowFormHeight);
		ptl_pack.PutUniString(szShowTitle);
		// The recipient count is the last field, and pack writes no list of recipients after it.
		ptl_pack.PutUInt16(iRecvUserCount);
	}

	public void unpack()
	{		
		iMessageType = ptl_unpack.GetUInt08();
		iSendCID = ptl_unpack.GetUInt32();
		iSendUID = ptl_unpack.GetUInt32();
		iRecvUID = ptl_unpack.GetUInt32();
		iSenderState = ptl_unpack.GetUInt32();
		idbRowID = ptl_unpack.GetUInt32();
		iObjDataType = ptl_unpack.GetUInt08();
		iObjSize = ptl_unpack.GetUInt32();
		iObjWidth = ptl_unpack.GetUInt16();
		iObjHeight = ptl_unpack.GetUInt16();
		szObjHash = ptl_unpack.GetAniString();
		szMessage = ptl_unpack.GetUniString();
		szSendTime = ptl_unpack.GetAniString();
		szAtNotify = ptl_unpack.GetAniString();
		szPushMessage = ptl_unpack.GetUniString();
		iTipsType = ptl_unpack.GetUInt08();
		iShowTime = ptl_unpack.GetUInt16();
		iShowPosition = ptl_unpack.GetUInt08();
		iShowFormWidth = ptl_unpack.GetUInt16();
		iShowFormHeight = ptl_unpack.GetUInt16();
		szShowTitle = ptl_unpack.GetUniString();
		iRecvUserCount = ptl_unpack.GetUInt16();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public short  iMessageType;  //消息类型
	public long  iSendCID;       //会话CID,如果为0，由服务器根据发送方和接收方分配，如果不为0，服务器只是检验CID是否合法
	public long  iSendUID;       //发送方ID
	public long  iRecvUID;       //接收方ID,如果为0，群发消息
	public long  iSenderState;   //发送状态,0:新发送的消息，可能接收方也可能的离线的    1:对方已经回执收到消息
	public long  idbRowID;       //数据库消息ID
	public short iObjDataType;   //iMessageType!=0,则为附件类型
	public long  iObjSize;       //iMessageType!=0,此ID为文件大小
	public short iObjWidth;      //图片时的宽度像素
	public short iObjHeight;     //图片时的高度像素
	public String szObjHash;     //媒体文件的哈希值
	public String szMessage;     //文本消息
	public String szSendTime;    //发送时间
	public String szAtNotify;    //文本消息的@
	public String szPushMessage; //消息推送语
	public short iTipsType;      //提醒类型
	public short iShowTime;      //提醒时的消息显示时长
	public short iShowPosition;  //提醒时的位置 1:上 2:中 3:下
	public short iShowFormWidth; //提醒时的窗口宽度
	public short iShowFormHeight;//提醒时的窗口高度
	public String szShowTitle;   //提醒窗体的标题
	public short iRecvUserCount; //接收此消息的人数
}
