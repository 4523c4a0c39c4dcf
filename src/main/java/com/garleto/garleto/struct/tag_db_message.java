/*
 * Holds one chat message and the state used to show any object attached to it. The expected call
 * order has three steps. analyzeObjDataType sets ObjDataType from a marker in MsgBuffer.
 * running_for_combine_obj_filename then resolves the local file and sets Existed.
 * running_for_clac_image_info then reads the image bounds and computes the thumbnail size in
 * ShowWidth and ShowHeight. clacForShowBig sizes the same object for a full-screen preview, and
 * clone gives a shallow copy.
 */
package com.garleto.garleto.struct;

import android.graphics.BitmapFactory;
import android.text.SpannableString;

import com.garleto.garleto.App;
import com.garleto.garleto.chat.ChatVoicePlayClickListener;
import com.garleto.garleto.emoji.EmojiTextDrawable;
import com.garleto.garleto.enumerate.enum_object_data_type;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class tag_db_message    implements Cloneable
{
	public long  globalSerialID= 0; //消息序列
	public long  RowID = 0;
	public long  xid = 0; //防止重复模块的编码（防止效率差）
	public short MainType= 0; //0,注册 1,服务器 2,用户指令 3,部门指令 4,授权 5,核准WVC通过 6,广告 7,信道 8,绑定其他用户属性 9,其他
	public int	 SubType=0; //MAIN_TYPE_USER_AVATAR: AVATAR_SET,AVATAR_FREE 
	//                    MAIN_TYPE_USER: GROUP_ADD,FRIEND_ADD,FRIEND_DEL,
	//				  SENSE_ALL,SENSE_NAME,SENSE_SEX,SENSE_TEL,SENSE_MOBILE,SENSE_TIP,SENSE_AVATAR,SENSE_EXTE 
	public long  SendID= 0;//目标id
	public long  RecvID= 0;//目标id
	public short ObjDataType = 0;
	public String ObjHash = "";
	public int ObjWidth = 0;
	public int ObjHeight = 0;
	public int ObjIndex = 0;
	public int ShowWidth = 400;
	public int ShowHeight = 300;
	public boolean SizeParsed = false;
	public boolean IsTransfering = false;
	public boolean Existed = false;
	public long ObjSize = 0;
	public int ObjState = 0;
	public String MsgBuffer = "";
	public int MsgState = 0;
	public String MsgTime = "";
	public int MessageUIType = 0; //消息显示类型：0，文本聊天消息，1，传送文件消息，2：发送贴图消息等
	public int FileIconResID;
	
	public boolean IsGIF = false;
	public String ObjFilename = "";

	public ChatVoicePlayClickListener voicePlayer = null; // 语音播放类
	
	public boolean EmojiParsed = false;
	public SpannableString EmojiSpanString = null;
	public List<EmojiTextDrawable> EmojiDrawableList = null;


	/**
	 * Takes the type from the first marker found, checked in the order /tt:, /au:, /ff:, /av:. A
	 * buffer of four characters or fewer, or one with no marker, leaves ObjDataType unchanged.
	 */
	public void analyzeObjDataType()
	{
		if( MsgBuffer.length() > 4 )
		{
			if( MsgBuffer.contains("/tt:") )
			{
				ObjDataType = (short) (enum_object_data_type.EOT_TT.ordinal());
			}
			else if( MsgBuffer.contains("/au:") )
			{
				ObjDataType = (short) (enum_object_data_type.EOT_AU.ordinal());
			}
			else if( MsgBuffer.contains("/ff:") )
			{
				ObjDataType = (short) (enum_object_data_type.EOT_FF.ordinal());
			}
			else if( MsgBuffer.contains("/av:") )
			{
				ObjDataType = (short) (enum_object_data_type.EOT_AV.ordinal());
			}
		}
	}

	/**
	 * The lookup runs only while ObjFilename is empty, so a resolved name is kept on later calls.
	 * ObjDataType must already be set.
	 */
	public void running_for_combine_obj_filename()
	{
		if( ObjFilename.length() == 0 )
		{
			Existed = false;
			if( ObjDataType == enum_object_data_type.EOT_FF.ordinal() )
			{
				// For file objects the first four characters are dropped and the text after the
				// next colon is kept; for example, "/ff:12:a.txt" gives "a.txt". That value has no
				// slash, so App resolves it; a value with a slash is used as a path as is. With no
				// colon, indexOf gives -1 and the whole remainder is kept.
				String sFileInfo = MsgBuffer.substring(4, MsgBuffer.length());
				sFileInfo = sFileInfo.substring(sFileInfo.indexOf(":")+1,sFileInfo.length());
				if( sFileInfo.contains("/") )
				{
					ObjFilename = sFileInfo;
				}
				else
				{
					ObjFilename = App.getInstance().getObjectFilename(sFileInfo,ObjDataType);
				}
			}
			else
			{
				ObjFilename = App.getInstance().getObjectFilename(ObjHash,ObjDataType);
			}
		}
		// Existence is checked again on each call until the file is found, so a file that appears
		// later turns Existed to true.
		if( Existed == false )
		{
			if( new File(ObjFilename).exists() )
			{
				Existed = true;
			}
		}
	}

	/**
	 * When the file exists, reads its real bounds once; otherwise uses the stored ObjWidth and
	 * ObjHeight. It then fits the image into a square whose side is 0.65 times the screen width.
	 */
	public void running_for_clac_image_info()
	{
		double maxWindowWidth;
		double maxWindowHeight;
		
		if( !SizeParsed && Existed )
		{
			// Set before decoding, so the bounds are read only once even if decoding fails.
			SizeParsed = true;
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth, outHeight and outMimeType without loading the
			// pixels.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(ObjFilename, newOpts);
			maxWindowWidth = newOpts.outWidth;
			maxWindowHeight = newOpts.outHeight;
			
			// Sizes already set on the message take precedence over the file's own.
			if( ObjWidth <= 0 )
			{
				ObjWidth = newOpts.outWidth;
				ObjHeight = newOpts.outHeight;
			}

			//解析图像不合格！1.非图像文件
			if( newOpts.outMimeType == null )
			{
				ObjFilename = "";
				Existed = false;
				ObjWidth = 0;
				ObjHeight = 0;
			}
			else
			{
				if( newOpts.outMimeType.equals("image/gif") )
				{
					IsGIF = true;
				}
			}
		}
		else 
		{
			maxWindowWidth = ObjWidth;
			maxWindowHeight = ObjHeight;
		}
		//通过算法减小图片为最大尺寸
		if(maxWindowWidth > 0 && maxWindowHeight > 0 )
		{
			// If either dimension is not positive, ShowWidth and ShowHeight keep their earlier
			// values, 400x300 by default.
			double zoomImgWidth = maxWindowWidth;
			double zoomImgHeight = maxWindowHeight;
			maxWindowWidth = App.getInstance().getScreenWidth();
			maxWindowWidth *= 0.65;
			maxWindowHeight = maxWindowWidth;
			// Example with a 1080-pixel screen: the limit is 702. 500x400 stays as is, 2000x1000
			// becomes 702x351, 1000x2000 becomes 351x702, and 800x800 becomes 702x702.
			if(zoomImgWidth < maxWindowWidth && zoomImgHeight < maxWindowWidth ){

			}else if(zoomImgWidth > zoomImgHeight) {
				zoomImgHeight = zoomImgHeight / zoomImgWidth * maxWindowWidth;
				zoomImgWidth = maxWindowWidth;
			}else if (zoomImgWidth < zoomImgHeight) {
				zoomImgWidth = zoomImgWidth / zoomImgHeight * maxWindowHeight;
				zoomImgHeight = maxWindowHeight;
			}else {
				zoomImgWidth = maxWindowWidth;
				zoomImgHeight = maxWindowWidth;
			}		
			ShowWidth   = (int)zoomImgWidth;
			ShowHeight  = (int)zoomImgHeight;		
		}
	}


	/**
	 * Object.clone copies fields shallowly, so the copy shares voicePlayer, EmojiSpanString and
	 * EmojiDrawableList with the original. Null is returned only if the exception is caught.
	 */
	@Override
	public Object clone() {
		tag_db_message o = null;
		try {
			o = (tag_db_message) super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println(e.toString());
		}
		return o;
	}

	/**
	 * Returns [ObjWidth, ObjHeight, preview width, preview height] for full-screen viewing, with
	 * the screen width as the limit. An image smaller than the screen on both sides is scaled up
	 * to fill the width; otherwise its longer side is shrunk to the screen width, keeping the
	 * ratio.
	 */
	public List<Integer> clacForShowBig()
	{
		float maxWindowWidth;
		float zoomImgWidth;
		float zoomImgHeight;
		List<Integer> sizearrays = new ArrayList<Integer>();

		zoomImgWidth = 0;
		zoomImgHeight = 0;
		maxWindowWidth = App.getInstance().getScreenWidth();
		// Example with a 1080 screen: 540x270 gives 1080x540, 2160x1080 gives 1080x540, and
		// 1000x2000 gives 540x1080.
		if(ObjWidth < maxWindowWidth && ObjHeight < maxWindowWidth ){
			zoomImgHeight = maxWindowWidth / ObjWidth * ObjHeight;
			zoomImgWidth = maxWindowWidth;
		}else if(ObjWidth > ObjHeight) {
			zoomImgHeight = (int) (maxWindowWidth * ( ObjHeight / (float) ObjWidth));
			zoomImgWidth = (int) maxWindowWidth;
		}else if (ObjWidth < ObjHeight) {
			zoomImgHeight = (int) maxWindowWidth;
			zoomImgWidth = (int) (maxWindowWidth * (ObjWidth / (float) ObjHeight));
		}else {
			zoomImgWidth = (int) maxWindowWidth;
			zoomImgHeight = (int) maxWindowWidth;
		}

		sizearrays.add(ObjWidth);
		sizearrays.add(ObjHeight);
		sizearrays.add((int) zoomImgWidth);
		sizearrays.add((int) zoomImgHeight);

		return sizearrays;
	}
}
