/*
 * Caches extended profile details for users in the 'imexte' table, one row per uid, with extver as
 * the record's version. open must run first to create the handles. add_user_exte reads the stored
 * version through get_user_extver and either skips the write or deletes the old row with
 * delete_by_userid before inserting; get_user_exte reads a row back by column position.
 */
package com.garleto.garleto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garleto.garleto.struct.tag_db_exte;
import com.garleto.garleto.utils.CommonUtils;

public class sqlite_exte 
{
	private Context context;
	private static final int DB_VERSION 		= 1;
	/**
	 * Readers fetch columns by position: 0 uid, 1 age, 2 tel, 3 jobs, 4 fax, 5 email, 6 mobile, 7
	 * birthday, 8 province, 9 city, 10 website, 11 others, 12 extver.
	 */
	private static final String CREATE_TABLE 	= "create table if not exists 'imexte'(uid INTEGER PRIMARY KEY NOT NULL, age          int,tel          varchar(64),jobs         varchar(512),fax          varchar(64),email        varchar(512),mobile       varchar(64),birthday     varchar(64),province     varchar(64),city         varchar(64),website      varchar(512),others       varchar(1024),extver       long);";
	 
	private sqlite_creater dbCreator;
	private SQLiteDatabase dbReadInstance;
	private SQLiteDatabase dbWriteInstance;
	
	public sqlite_exte(Context context)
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

		dbCreator.onCreate(dbWriteInstance);
	}
	
	/**
	 * Returns null when no row exists for uid; others comes back through replace_quotation_mark
	 * with false.
	 */
	public tag_db_exte get_user_exte(long uid)
	{
		tag_db_exte ptrDbexte = null;
		String sql = "SELECT * FROM 'imexte' WHERE uid = "+uid+";";
		
		Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
		if(cursor.moveToNext())
		{
			ptrDbexte = new tag_db_exte();
			ptrDbexte.uid = cursor.getLong(0);
			ptrDbexte.age = cursor.getInt(1);
			ptrDbexte.tel = cursor.getString(2);
			ptrDbexte.jobs= cursor.getString(3);
			ptrDbexte.fax = cursor.getString(4);
			ptrDbexte.email=cursor.getString(5);
			ptrDbexte.mobile=cursor.getString(6);
			ptrDbexte.birthday = cursor.getString(7);
			ptrDbexte.province = cursor.getString(8);
			ptrDbexte.city = cursor.getString(9);
			ptrDbexte.website = cursor.getString(10);
			ptrDbexte.others = CommonUtils.replace_quotation_mark(cursor.getString(11),false);
			ptrDbexte.extver = cursor.getLong(12);
		}
		cursor.close();
		return ptrDbexte;
	}
	
	/**
	 * Returns 0 on every path, so the result does not say whether a row was written. Example:
	 * stored extver 3 and incoming 3 skips the write; incoming 4 deletes the old row and inserts
	 * the new one.
	 */
	public long add_user_exte(tag_db_exte ptrDbexte)
	{
		long lResult				= 0;
		ContentValues cv			= new ContentValues();
		long sysversion				= 0;
		
		sysversion 					= get_user_extver(ptrDbexte.uid);
		
		if(sysversion > 0)
		{
			if(ptrDbexte.extver == sysversion)
			{
				return lResult;
			}
			else
			{
				delete_by_userid(ptrDbexte.uid);
			}
		}
		cv.put("uid", ptrDbexte.uid);
		cv.put("age", ptrDbexte.age);
		cv.put("tel", ptrDbexte.tel);
		cv.put("fax", ptrDbexte.fax);
		cv.put("jobs", ptrDbexte.jobs);
		cv.put("email", ptrDbexte.email);
		cv.put("mobile", ptrDbexte.mobile);
		cv.put("birthday", ptrDbexte.birthday);
		cv.put("province", ptrDbexte.province);
		cv.put("city", ptrDbexte.city);
		cv.put("website", ptrDbexte.website);
		
		String sOrigData = ptrDbexte.others;
		String sEscapedData = CommonUtils.replace_quotation_mark(sOrigData,true);
		// The column gets the true form of others while the caller's object is left holding the
		// false form.
		ptrDbexte.others = CommonUtils.replace_quotation_mark(sOrigData, false);
		
		cv.put("others", sEscapedData);
		cv.put("extver", ptrDbexte.extver);
		dbWriteInstance.insert("imexte", null, cv);
		return lResult;
	}
	
	/**
	 * Returns 0 when no row exists, the same value add_user_exte treats as nothing stored.
	 */
	public long get_user_extver(long uid)
	{
		long lResult	= 0;
		String sql = "SELECT extver FROM 'imexte' WHERE uid = "+uid+";";
        Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
        if(cursor.moveToNext())
        {
        	lResult = cursor.getLong(0);
        }
        
        cursor.close();
        
		return lResult;
	}
	
	public void delete_by_userid(long uid)
	{
		String sql = "delete FROM 'imexte' WHERE uid = "+uid+";";
		dbWriteInstance.execSQL(sql);
	}
	
	
}
