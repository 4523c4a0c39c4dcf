/*
 * Stores chat messages in the 'imsgex' table and reads them back as tag_db_message objects. open
 * must run before any other method, since it creates the helper and the read and write handles
 * every query uses. Rows are written with msgbuffer passed through
 * CommonUtils.replace_quotation_mark(..., true), and every read that fills a tag_db_message passes
 * it back through the same call with false. The list and newest-row queries inner join 'imsgex' to
 * an 'imxid' table on iid = rowid, so they only return messages that have a matching row there.
 */
package com.garleto.garleto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garleto.garleto.enumerate.enum_msg_data_state;
import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.utils.CommonUtils;

import java.util.ArrayList;

public class sqlite_data {
	
	private Context context;
	private static final int DB_VERSION 				= 1;
	/**
	 * Readers fetch columns by position, so this column order is relied on everywhere: 0 iid, 1
	 * maintype, 2 subtype, 3 sendid, 4 recvid, 5 objtype, 6 objhash, 7 objsize, 8 objstate, 9
	 * msgbuffer, 10 msgstate, 11 msgtime. Adding or reordering columns means updating every
	 * getX(index) call.
	 */
	private static final String CREATE_TABLE 			= "create table if not exists 'imsgex'(iid INTEGER PRIMARY KEY AUTOINCREMENT, maintype    int,subtype     int,sendid      long NOT NULL,recvid      long NOT NULL,objtype     int,objhash     varchar(1024),objsize     long,objstate    int,msgbuffer   varchar(8192) NOT NULL,msgstate    int,msgtime     varchar(32) NOT NULL);";
	 
	private sqlite_creater dbCreator;
	/**
	 * Both handles stay null until open is called, and every query and update goes through one of
	 * them.
	 */
	private SQLiteDatabase dbReadInstance;
	private SQLiteDatabase dbWriteInstance;
 
	public sqlite_data(Context context)
	{
		this.context = context;
	}
	
	public void open(String dbName)
	{
		dbCreator = new sqlite_creater(
						  context, 
						  dbName, 
						  DB_VERSION,
						  CREATE_TABLE);
		
		dbReadInstance  = dbCreator.getReadableDatabase();
		dbWriteInstance = dbCreator.getWritableDatabase();

		// The helper only calls onCreate for a brand-new file, so running the statement here as
		// well makes sure the table exists in a file that already held a version-1 database
		// without it; IF NOT EXISTS makes the repeat a no-op.
		dbCreator.onCreate(dbWriteInstance);
	}
	
	/**
	 * Marks a single row read by storing MDS_Read's ordinal, so stored states depend on the
	 * declaration order of enum_msg_data_state. An unknown rowid changes nothing.
	 */
	public void SetMessageShown(long rowid)
	{
		String sql = "UPDATE 'imsgex' SET msgstate = " + enum_msg_data_state.MDS_Read.ordinal()+
					" WHERE iid = " + rowid + ";";
		dbWriteInstance.execSQL(sql);
	}
	
	/**
	 * For a club, marks read every row of that maintype addressed to the club id; otherwise marks
	 * read every row where the id is the sender or the receiver, whatever its maintype. In both
	 * cases only rows whose state ordinal is below MDS_Read are touched, so states declared before
	 * MDS_Read count as unread.
	 */
	public void SetAllMessageShown(int maintype,int recvid)
	{
		String sql = "";
		if(maintype == enum_msg_type.MDT_Main_Club.ordinal())
		{
			sql = "UPDATE 'imsgex' SET msgstate = " + enum_msg_data_state.MDS_Read.ordinal()+
					" WHERE recvid = " + recvid + 
					" and maintype = "+maintype+
					" and msgstate < "  + enum_msg_data_state.MDS_Read.ordinal()+";";
			dbWriteInstance.execSQL(sql);
		}
		else
		{
			sql = "UPDATE 'imsgex' SET msgstate = " + enum_msg_data_state.MDS_Read.ordinal()+
					" WHERE (sendid = " + recvid + 
					" and msgstate < "  + enum_msg_data_state.MDS_Read.ordinal()+")"+
					" or (recvid = " + recvid + 
					" and msgstate < "  + enum_msg_data_state.MDS_Read.ordinal()+");";
			dbWriteInstance.execSQL(sql);
		}
	}
	
	/**
	 * Returns at most nCount rows of nMainType where lRecvID is either sender or receiver, newest
	 * first by the joined 'imxid' rowid; for example nCount 20 with 50 matches gives the latest
	 * 20. Rows without a matching 'imxid' entry are left out.
	 */
	public ArrayList<tag_db_message> getSomeNormalMessages(int nMainType,long lRecvID,int nCount)
	{
		ArrayList<tag_db_message> tempList = new ArrayList<tag_db_message>();
		String sql = String.format("SELECT '%s'.* FROM '%s' inner join '%s' "+
								   "on ('%s'.maintype = %d and '%s'.sendid = %d and '%s'.iid = '%s'.rowid) or ('%s'.maintype = %d and '%s'.recvid = %d and '%s'.iid = '%s'.rowid) "+
				                   "ORDER BY '%s'.rowid DESC LIMIT %d offset 0;",
								   "imsgex","imsgex","imxid","imsgex",nMainType,"imsgex",lRecvID,"imsgex","imxid",
								    "imsgex",nMainType,"imsgex",lRecvID,"imsgex","imxid","imxid",nCount);
		
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		tag_db_message ptrItem;
		while (cursor.moveToNext()) 
		{
			ptrItem = new tag_db_message();
			// 'imsgex'.* keeps the table's column order, so indexes 0 to 11 line up with
			// CREATE_TABLE.
			ptrItem.RowID		= cursor.getLong(0);
			ptrItem.MainType	= cursor.getShort(1);
			ptrItem.SubType		= cursor.getInt(2);
			ptrItem.SendID		= cursor.getLong(3);
			ptrItem.RecvID		= cursor.getLong(4);
			ptrItem.ObjDataType = cursor.getShort(5);
			ptrItem.ObjHash		= cursor.getString(6);
			ptrItem.ObjSize		= cursor.getLong(7);
			ptrItem.ObjState	= cursor.getInt(8);
			ptrItem.MsgBuffer	= CommonUtils.replace_quotation_mark(cursor.getString(9),false);
			ptrItem.MsgState	= cursor.getInt(10);
			ptrItem.MsgTime		= cursor.getString(11);
			tempList.add(ptrItem);
		}
		cursor.close();
		return tempList;
	}
	
	/**
	 * Returns the iid of the newest matching row, or 0 when nothing matches. A club looks only at
	 * rows addressed to lCurID; a normal chat accepts lCurID as sender or receiver.
	 */
	public long getLastOneMessageRowID(long lCurID,int mainType)
	{
		long lRowID		= 0;
		String sql		= "";
		boolean bIsClub = false;
		
		if(mainType == enum_msg_type.MDT_Main_Club.ordinal() ){
			bIsClub		= true;
		}
		
		if(bIsClub){
			sql = String.format("SELECT '%s'.iid FROM '%s' inner join '%s' "+
					   "on '%s'.maintype = %d and '%s'.recvid = %d and '%s'.iid = '%s'.rowid "+
					   "order by '%s'.rowid desc limit 1 offset 0;",
					   "imsgex","imsgex","imxid",   // select %s.iid  from  '%s' inner join '%s'
					   "imsgex",mainType,           // and  %s.maintype = %d
					   "imsgex",lCurID,             // and '%s'.recvid = %d
					   "imsgex","imxid",            // and '%s'.iid = '%s'.rowid
					   "imxid");
		}
		else if(mainType == enum_msg_type.MDT_Main_Normal.ordinal()){
			sql = String.format("SELECT '%s'.iid FROM '%s' inner join '%s' "+
							    "on ('%s'.maintype = %d and '%s'.sendid = %d and '%s'.iid = '%s'.rowid) or ('%s'.maintype = %d and '%s'.recvid = %d and '%s'.iid = '%s'.rowid) "+
								"order by '%s'.rowid desc limit 1 offset 0;",
							   "imsgex","imsgex","imxid",   // select %s.iid  from  '%s' inner join '%s'
							   "imsgex",mainType,"imsgex",lCurID,"imsgex","imxid",
							   "imsgex",mainType,"imsgex",lCurID,"imsgex","imxid",
							   "imxid");
		}
		
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		if (cursor.moveToNext()) 
		{
			lRowID = cursor.getLong(0);
		}
		cursor.close();
		return lRowID;
	}
	
	public ArrayList<String> getSomePhotoForPreview(long lCurID,long lSendID,long lRecvID,int nMainType)
	{
		// The window spans 20 ids either side of lCurID, clamped at 0, and the query uses strict
		// comparisons: lCurID 100 gives iid 81 to 119, lCurID 15 gives 1 to 34.
		long lMinRowID  = lCurID - 20;

		if(lMinRowID < 0)
		{
			lMinRowID = 0;
		}
		
		long lMaxRowID	= lCurID + 20;
		
		ArrayList<String> arrayPhotoList = new ArrayList<String>();
		
		// Matches the conversation in both directions by swapping lSendID and lRecvID in the
		// second branch, and keeps only subtype 0 rows with a non-empty objhash.
		String sql = String.format("select msgbuffer,objhash from '%s' where "+
								   "(iid > '%d' and iid < '%d' and sendid = '%d' and recvid = '%d' and maintype = '%d' and subtype = '0' and objhash != '') "+
				                   "or " +
				                   "(iid > '%d' and iid < '%d' and sendid = '%d' and recvid = '%d' and maintype = '%d' and subtype = '0' and objhash != '');",
								   "imsgex",lMinRowID,lMaxRowID,lSendID,lRecvID,nMainType,lMinRowID,lMaxRowID,lRecvID,lSendID,nMainType);
		
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		String sMsgBuffer = "";
		String sObjhash = "";
		while (cursor.moveToNext()) 
		{
			sMsgBuffer = cursor.getString(0);
			// Only rows whose message text is longer than four characters and contains "/tt:"
			// contribute their objhash.
			if(sMsgBuffer.length() > 4 && sMsgBuffer.indexOf("/tt:") >= 0){
				sObjhash = cursor.getString(1);
				if(sObjhash.length() > 0){
					arrayPhotoList.add(sObjhash);
				}
			}
		}
		cursor.close();

		return arrayPhotoList;
	}

	public ArrayList<String> getSomePhotoForPreviewForClub(long lCurID,long lRecvID,int nMainType)
	{
		// Same 20-id window as getSomePhotoForPreview, but for a club: rows addressed to or sent
		// by lRecvID, with no subtype filter.
		long lMinRowID	= (lCurID - 20);
		
		if(lMinRowID < 0){
			lMinRowID = 0;
		}
		
		long lMaxRowID  = (lCurID + 20);
		
		ArrayList<String> arrayPhotoList = new ArrayList<String>();
		
		String sql = String.format("select msgbuffer,objhash from '%s' where (iid > '%d' and iid < '%d' and recvid = '%d' and maintype = '%d' and objhash != '') " +
				                   "or (iid > '%d' and iid < '%d' and sendid = '%d' and maintype = '%d'and objhash != '');",
								    "imsgex",lMinRowID,lMaxRowID,lRecvID,nMainType,lMinRowID,lMaxRowID,lRecvID,nMainType);
		
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		String sMsgBuffer = "";
		String sObjhash = "";
		while (cursor.moveToNext()) 
		{
			sMsgBuffer = cursor.getString(0);
			if(sMsgBuffer.length() > 4 && sMsgBuffer.indexOf("/tt:") >= 0){
				sObjhash = cursor.getString(1);
				if(sObjhash.length() > 0){
					arrayPhotoList.add(sObjhash);
				}
			}
		}
		cursor.close();

		return arrayPhotoList;
	}
	
	/**
	 * Returns null when no row has this iid, so callers must check before use.
	 */
	public tag_db_message getOneMessageDBData(long lRowID)
	{
		tag_db_message ptrItem = null;
		
		String sql = "SELECT * FROM 'imsgex' WHERE iid = "
				   + lRowID
				   + ";";
		
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		if (cursor.moveToNext()) 
		{
			ptrItem				= new tag_db_message();
			ptrItem.RowID		= cursor.getLong(0);
			ptrItem.MainType	= cursor.getShort(1);
			ptrItem.SubType		= cursor.getInt(2);
			ptrItem.SendID		= cursor.getLong(3);
			ptrItem.RecvID		= cursor.getLong(4);
			ptrItem.ObjDataType = cursor.getShort(5);
			ptrItem.ObjHash		= cursor.getString(6);
			ptrItem.ObjSize		= cursor.getLong(7);
			ptrItem.ObjState	= cursor.getInt(8);
			ptrItem.MsgBuffer	= CommonUtils.replace_quotation_mark(cursor.getString(9),false);
			ptrItem.MsgState	= cursor.getInt(10);
			ptrItem.MsgTime		= cursor.getString(11);
		}
		cursor.close();
		return ptrItem;
	}
	
	public long addMessageData(tag_db_message ptrDBData)
	{
		long lResult = 0;
		ContentValues cv = new ContentValues();
		// The caller's MsgBuffer is changed in place here and again after the insert, so the
		// passed object leaves with different text than it came with.
		ptrDBData.MsgBuffer = CommonUtils.GetRidOfFontInfo(ptrDBData.MsgBuffer);
		
		String sSourceMsgBuffer = ptrDBData.MsgBuffer;

		cv.put("maintype",ptrDBData.MainType);
		cv.put("subtype",ptrDBData.SubType);
		cv.put("sendid",ptrDBData.SendID);
		cv.put("recvid",ptrDBData.RecvID);
		cv.put("objtype",ptrDBData.ObjDataType);
		cv.put("objhash",ptrDBData.ObjHash);
		cv.put("objsize",ptrDBData.ObjSize);
		cv.put("objstate",ptrDBData.ObjState);

		// Only the stored copy uses the true form; sSourceMsgBuffer keeps the false form to hand
		// back to the caller at the end.
		ptrDBData.MsgBuffer = CommonUtils.replace_quotation_mark(sSourceMsgBuffer,true);
		
		sSourceMsgBuffer = CommonUtils.replace_quotation_mark(sSourceMsgBuffer,false);
		
		cv.put("msgbuffer",ptrDBData.MsgBuffer);
		cv.put("msgstate",ptrDBData.MsgState);
		cv.put("msgtime",ptrDBData.MsgTime);
		// insert returns the new iid, or -1 if the row could not be written, and that value also
		// becomes the caller's RowID.
		lResult 				 = dbWriteInstance.insert("imsgex", null, cv);
		ptrDBData.MsgBuffer		 = sSourceMsgBuffer;
		ptrDBData.RowID			 = lResult;
		return lResult;
	}
	
	/**
	 * Returns at most nCount rows of mainType addressed to lRecvID, newest first by the joined
	 * 'imxid' rowid; the sender is ignored, unlike getSomeNormalMessages.
	 */
	public ArrayList<tag_db_message> getSomeClubMessages(int mainType,long lRecvID,int nCount)
	{
		ArrayList<tag_db_message> tempList = new ArrayList<tag_db_message>();
		String sql = String.format("SELECT '%s'.* FROM '%s' inner join '%s' "+
								   "on '%s'.maintype = '%d' and '%s'.recvid = '%d' and '%s'.iid = '%s'.rowid "+
				                   "ORDER BY '%s'.rowid DESC LIMIT %d;",
								   "imsgex","imsgex","imxid","imsgex",mainType,
								    "imsgex",lRecvID,
								    "imsgex","imxid","imxid",nCount);
		
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		tag_db_message ptrItem;
		while (cursor.moveToNext()) 
		{
			ptrItem = new tag_db_message();
			ptrItem.RowID		= cursor.getLong(0);
			ptrItem.MainType	= cursor.getShort(1);
			ptrItem.SubType		= cursor.getInt(2);
			ptrItem.SendID		= cursor.getLong(3);
			ptrItem.RecvID		= cursor.getLong(4);
			ptrItem.ObjDataType = cursor.getShort(5);
			ptrItem.ObjHash		= cursor.getString(6);
			ptrItem.ObjSize		= cursor.getLong(7);
			ptrItem.ObjState	= cursor.getInt(8);
			ptrItem.MsgBuffer	= CommonUtils.replace_quotation_mark(cursor.getString(9),false);
			ptrItem.MsgState	= cursor.getInt(10);
			ptrItem.MsgTime		= cursor.getString(11);
			tempList.add(ptrItem);
		}
		cursor.close();
		return tempList;
	}
	
	/**
	 * Returns every joined row whose state is exactly MDS_Received, oldest first, with no row
	 * limit; rows in any other state, revoked ones included, are skipped.
	 */
	public ArrayList<tag_db_message> getAllNoShownMessages()
	{
		ArrayList<tag_db_message> tempList = new ArrayList<tag_db_message>();
		String sql = String.format("select '%s'.* from '%s' inner join '%s' "+
								   "on '%s'.msgstate = %d and '%s'.iid = '%s'.rowid "+
				                   "ORDER BY '%s'.rowid ASC;",
								   "imsgex","imsgex","imxid","imsgex",enum_msg_data_state.MDS_Received.ordinal(),
								    "imsgex","imxid",
								    "imxid");
		
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		tag_db_message ptrItem;
		while (cursor.moveToNext()) 
		{
			ptrItem = new tag_db_message();
			ptrItem.RowID		= cursor.getLong(0);
			ptrItem.MainType	= cursor.getShort(1);
			ptrItem.SubType		= cursor.getInt(2);
			ptrItem.SendID		= cursor.getLong(3);
			ptrItem.RecvID		= cursor.getLong(4);
			ptrItem.ObjDataType = cursor.getShort(5);
			ptrItem.ObjHash		= cursor.getString(6);
			ptrItem.ObjSize		= cursor.getLong(7);
			ptrItem.ObjState	= cursor.getInt(8);
			ptrItem.MsgBuffer	= CommonUtils.replace_quotation_mark(cursor.getString(9),false);
			ptrItem.MsgState	= cursor.getInt(10);
			ptrItem.MsgTime		= cursor.getString(11);
			tempList.add(ptrItem);
		}
		cursor.close();
		return tempList;
	}
	
	/**
	 * Returns 0 when no row has this iid, so 0 doubles as not found.
	 */
	public long getSenderIDByRowID(long lRowID)
	{
		long lResult = 0;
		String sql = "SELECT sendid FROM 'imsgex' WHERE iid = "+lRowID+";";
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		if(cursor.moveToNext())
		{
			lResult = cursor.getLong(0);
		}
		cursor.close();
		return lResult;
	}
	
	/**
	 * Returns the iid of a stored row matching all five values, or 0. A cheap lookup on sender,
	 * receiver and time runs first, and the full comparison with msgbuffer and objhash only runs
	 * when that finds a row.
	 */
	public long CheckIsSameMessage(long sendid,
								   long recvid,
			                       String msgtime,
			                       String msgbuffer,
			                       String objhash)
	{
		long lResult		= 0;
		long lStageRowID	= 0;
		// text values are bound as arguments instead of being pasted into the SQL
		String sql		= String.format("select iid from '%s' where sendid = '%d' and recvid = '%d' and msgtime = ?;",
				                         "imsgex",sendid,recvid);
		
		// String.valueOf turns a null argument into the text "null", so a null value only matches
		// that literal text, never an SQL NULL column.
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[]{String.valueOf(msgtime)});
		if(cursor.moveToNext() )
		{
			lStageRowID = cursor.getLong(0);
		}
		cursor.close();
		
		if(lStageRowID > 0){
			sql = String.format("select iid from '%s' where sendid = '%d' and recvid = '%d' and msgtime = ? and msgbuffer = ? and objhash = ?;",
	                "imsgex",sendid,recvid);
			// msgbuffer is compared with the column as stored, which addMessageData wrote in
			// replace_quotation_mark's true form.
			cursor = dbReadInstance.rawQuery(sql, new String[]{String.valueOf(msgtime), String.valueOf(msgbuffer), String.valueOf(objhash)});
			
			if(cursor.moveToNext())
			{
				lResult = cursor.getLong(0);
			}
			cursor.close();
		}
		
		return lResult;
	}
	
	/**
	 * Removes one row; an unknown iid changes nothing.
	 */
	public void deleteByRowID(long lRowID)
	{
		String sql = "delete FROM 'imsgex' WHERE iid = "+lRowID+";";
		dbWriteInstance.execSQL(sql);
	}
	
	/**
	 * Keeps the row, its ids and time but clears the content and sets the MDS_Revoked state, so
	 * list queries can still return it, while getAllNoShownMessages skips it and, with objhash
	 * emptied, so do both photo preview queries.
	 */
	public void revoke_message_by_rowid(long lRowID)
	{
		String sql = "update 'imsgex' set "+
						"'objhash'='', "+
						"'msgbuffer'='', "+
						"'objsize'='', "+
						"'msgstate'='"+enum_msg_data_state.MDS_Revoked.ordinal()+"' WHERE iid = "+lRowID+";";
		dbWriteInstance.execSQL(sql);
	}
}
