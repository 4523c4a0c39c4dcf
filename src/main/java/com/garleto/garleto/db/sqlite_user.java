/*
 * Keeps one photocrc string per uid in the 'imuser' table; open must run before SetPhotoCrc or
 * GetPhotoCrc.
 */
package com.garleto.garleto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class sqlite_user 
{
	private Context context;
	private static final int DB_VERSION 		= 1;
	private static final String CREATE_TABLE 	= "create table if not exists 'imuser'(uid INTEGER PRIMARY KEY, photocrc varchar(64));";
	 
	private sqlite_creater dbCreator;
	private SQLiteDatabase dbReadInstance;
	private SQLiteDatabase dbWriteInstance;
	
	public sqlite_user(Context context)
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
	 * Plain insert: returns the new row id, or -1 if it fails, which includes a uid already
	 * present, since uid is the primary key and an existing value is not replaced.
	 */
	public long SetPhotoCrc(long uid,String crc)
	{
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("photocrc", crc);
		return dbWriteInstance.insert("imuser", null, cv);
	}
	
	/**
	 * Returns "" when uid has no row, and null if the stored photocrc is NULL.
	 */
	public String GetPhotoCrc(long uid)
	{
		String sResult	= "";
		String sql = "SELECT photocrc FROM 'imuser' WHERE uid = '"+uid+"';";
        Cursor cursor = dbReadInstance.rawQuery(sql, new String[0]);
        if(cursor.moveToNext())
        {
        	sResult = cursor.getString(0);
        }
        
        cursor.close();
        return sResult;
	}
}
