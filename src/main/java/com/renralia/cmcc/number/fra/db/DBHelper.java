/*
 * Opens CallLog.db through one shared helper: getInstance builds it on first call and reuses it
 * afterwards, onCreate creates the CallLogInfo table on first open, and onUpgrade adds the other
 * column when the version rises.
 */
package com.renralia.cmcc.number.fra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	// 声明数据库名
	private static final String DATABASE_NAME = "CallLog.db";
	// 声明数据库版本号
	private static final int DATABASE_VERSION = 1;
	private static DBHelper mInstance = null;

	/**
	 * DBHelper的构造方法
	 * 
	 * @param context
	 *            Context
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads making the first call at once cannot each build a helper;
	 * contexts passed on later calls are ignored.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建通话记录表
		String callLog = "CREATE TABLE IF NOT EXISTS CallLogInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, vicePhone VARCHAR, number VARCHAR, name VARCHAR, type INTEGER, date INTEGER)";
		db.execSQL(callLog);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 升级时给通话记录表添加 other 字段
		db.execSQL("ALTER TABLE CallLogInfo ADD COLUMN other STRING");
	}

}
