/*
 * Keeps two search-history tables, tg_ls and yh_ls, in one SQLite database that the constructor
 * opens for writing. Each table has its own insert, read-all and delete-all method, and reads
 * return distinct rows.
 */
package com.ui.quanmeiapp.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDb extends SQLiteOpenHelper{
	SQLiteDatabase ls_db;
	public HistoryDb(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);	
		// Opening the database here runs onCreate on first construction, so both tables exist
		// before any add or query.
		ls_db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table tg_ls(_id int,record varchar (50))";
		db.execSQL(sql);
		String sql1 = "create table yh_ls(_id int,record varchar (50))";
		db.execSQL(sql1);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	
	public long add(ContentValues value){
		return ls_db.insert("tg_ls", "_id,record", value);
	}
	
	public Cursor getAll(){
		// Distinct drops repeated rows. Callers put only record, so equal search texts collapse to
		// one row.
		String sql = "select distinct * from tg_ls";
		return ls_db.rawQuery(sql, null);
	}
	public int del(){
		return ls_db.delete("tg_ls", null, null);
	}
	
	
	
	public long addYh(ContentValues value){
		return ls_db.insert("yh_ls", "_id,record", value);
	}
	
	public Cursor getAllyh(){
		String sql = "select distinct * from yh_ls";
		return ls_db.rawQuery(sql, null);
	}
	public int delYh(){
		return ls_db.delete("yh_ls", null, null);
	}
}
