/*
 * Opens a SQLite database file by name and version and runs the one CREATE statement given to the
 * constructor when the helper creates the file; version upgrades do nothing.
 */
package com.garleto.garleto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class sqlite_creater extends SQLiteOpenHelper{
	private Context context;
	private String createTableSql;
	public sqlite_creater(Context context, String name, int version, String createTableSql) {
		super(context, name, null, version);
		this.context		= context;
		this.createTableSql = createTableSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
