/*
 * Keeps a local SQLite table of account rows in yh_ls. onCreate builds the table the first time
 * the database is opened, addYh inserts a row, getAllyh reads the rows back grouped by userid, and
 * delYh removes rows by userid, all through one writable handle.
 */
package com.ui.quanmeiapp.mine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyAccountDb extends SQLiteOpenHelper {
	/**
	 * Opened while the helper is being constructed, so creating a MyAccountDb can already create
	 * the file and run onCreate.
	 */
	SQLiteDatabase ls_db = getWritableDatabase();
	public MyAccountDb(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No column is a key or unique, so the same userid can be stored in several rows.
		String create_sql = "create table yh_ls(_id int,name varchar (50),pass varchar (50),nickname varchar (50),url varchar (50),userid varchar (50),usertype varchar (50))";
		db.execSQL(create_sql);	

}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * insert returns the new row id, or -1 if SQLite rejects the row.
	 */
	public long addYh(ContentValues values){
		return ls_db.insert("yh_ls", "_id,name,pass,nickname,url,userid,usertype", values);
	}
	
	public Cursor getAllyh () {
		// Grouping yields one row per distinct userid; which duplicate supplies the other columns
		// is left to SQLite.
		String sql = "select  * from yh_ls group by userid";
		return ls_db.rawQuery(sql, null);
	}
	
	public int  delYh(String userid){
		// "userid=null" never matches a row
		if (userid == null) {
			return 0;
		}
		return ls_db.delete("yh_ls", "userid=?", new String[]{userid});
	}

}
