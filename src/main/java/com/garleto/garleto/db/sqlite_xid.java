/*
 * Keeps a SQLite table mapping each xid to a rowid and uid pair, and answers lookups in both
 * directions plus the largest stored xid. open builds the helper, takes the read and write handles
 * and creates the table. Every other method uses those handles, so open must run first. Lookups
 * return 0 when no row matches, so 0 also means "not found".
 */
package com.garleto.garleto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garleto.garleto.define.def_common;

public class sqlite_xid {
    private sqlite_creater dbCreator;
    private SQLiteDatabase dbReadInstance;
    private SQLiteDatabase dbWriteInstance;
    private Context context;

    private static final int DB_VERSION = 1;
    private static final String CREATE_TABLE
            = "create table if not exists 'imxid'("
            + "xid INTEGER PRIMARY KEY, "
            + "rowid long,"
            + "uid   long"
            + ");";


    public sqlite_xid(Context context) {
        this.context = context;
    }

    public void open(String db_name) {

        dbCreator = new sqlite_creater(context, db_name, DB_VERSION, CREATE_TABLE);
        dbReadInstance = dbCreator.getReadableDatabase();
        dbWriteInstance = dbCreator.getWritableDatabase();
        //创建数据库及表
        dbCreator.onCreate(dbWriteInstance);

    }

    public long add_xid_node(long xid, long rowid, long uid) {

        ContentValues cv = new ContentValues();
        cv.put("xid", xid);
        cv.put("rowid", rowid);
        cv.put("uid", uid);

        // SQLiteDatabase.insert returns the new row ID, or -1 on failure, for example a second
        // insert with an xid already present, since xid is the primary key.
        return dbWriteInstance.insert(def_common.TB_XID, null, cv);

    }

    public long get_rowid_by_xid(long xid) {

        String sql;
        sql = "SELECT rowid FROM '" + def_common.TB_XID + "' WHERE xid = '" + xid + "';";
        Cursor cursor = this.dbReadInstance.rawQuery(sql, new String[]{});

        long rid = 0;
        if (cursor.moveToNext()) {
            rid = cursor.getLong(0);
        }
        cursor.close();

        return rid;
    }

    public long get_xid_by_rowid_and_uid(long rowid, long uid) {

        String sql;
        sql = "SELECT xid FROM '" + def_common.TB_XID + "' WHERE rowid = '" + rowid + "' and uid='" + uid + "';";
        // A uid of 0 drops the uid condition, so the first row with that rowid is returned,
        // whatever its uid.
        if (uid == 0) {
            sql = "SELECT xid FROM '" + def_common.TB_XID + "' WHERE rowid = '" + rowid + "';";
        }


        Cursor cursor = this.dbReadInstance.rawQuery(sql, new String[]{});

        long xid = 0;
        if (cursor.moveToNext()) {
            xid = cursor.getLong(0);
        }
        cursor.close();

        return xid;
    }

    //最大的消息ID值
    public long get_max_serial_id() {

        String sql;
        sql = "SELECT max(xid) as maxID FROM '" + def_common.TB_XID + "';";

        Cursor cursor = this.dbReadInstance.rawQuery(sql, new String[]{});

        long xid = 0;
        if (cursor.moveToNext()) {
            xid = cursor.getLong(0);
        }
        cursor.close();

        return xid;
    }
}
