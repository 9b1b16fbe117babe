/*
 * Gives read access to a prebuilt city table that ships as a raw resource and is copied into the
 * app's database directory. The constructor stores that directory in the static DB_PATH and makes
 * sure a usable file exists there. It then opens its own read-write handle in m_database, which
 * query reads from and close releases. SQLiteOpenHelper is used only to create or version-check
 * the file, and onUpgrade deletes an outdated file so that the next check makes a fresh copy.
 */
package com.renralia.cmcc.number.yellowpages.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renralia.cmcc.number.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ProvinceDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "province.db";
	/**
	 * Static and set by every constructor call; the static checkDataBase builds its path from it,
	 * so a helper must be constructed before that check can work.
	 */
	private static String DB_PATH;
	private static final int DB_VERSION = 2;

	private final Context m_context;
	private SQLiteDatabase m_database;

	public ProvinceDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		m_context = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

		try {
			createDataBase();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Opens a second handle alongside the helper's own; an SQLException here propagates out of
		// the constructor.
		openDataBase(SQLiteDatabase.OPEN_READWRITE);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			m_context.deleteDatabase(DB_NAME);
		}
	}

	/**
	 * The file is checked twice. If it opens, getWritableDatabase runs the version check, and
	 * onUpgrade may delete the file. The second check then finds it missing, and the resource is
	 * copied over the empty file that getWritableDatabase creates. A copy failure is rethrown as
	 * an Error, which the constructor's IOException catch does not stop.
	 */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();
		if (dbExist) {

			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				db.close();
			}
		}

		if (!checkDataBase()) {

			try {
				// 先获取一个可写的数据库
				SQLiteDatabase db = this.getWritableDatabase();
				if (db != null) {
					db.close();
				}
				// 复制数据库
				copyDataBase();

			} catch (IOException e) {

				Log.e("DB", e.getMessage());
				throw new Error("Error copyingdatabase");
			}
		}
	}

	private static boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (checkDB != null) {
			checkDB.close();
		}
		// True only if the file could be opened read-only; a missing or unreadable file is logged
		// and gives false.
		return checkDB == null ? false : true;
	}

	private void copyDataBase() throws IOException {
		String outFileName = DB_PATH + DB_NAME;
		OutputStream output = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		InputStream input = m_context.getResources().openRawResource(
				R.raw.aihao_attribution);
		int length;
		while ((length = (input.read(buffer))) != -1) {
			output.write(buffer, 0, length);
		}
		input.close();
		output.flush();
		output.close();
	}

	private void openDataBase(int flags) throws SQLException {
		String myPath = DB_PATH + DB_NAME;
		m_database = SQLiteDatabase.openDatabase(myPath, null, flags);
	}

	@Override
	public synchronized void close() {
		if (m_database != null) {
			m_database.close();
		}
		super.close();
	}

	/**
	 * Matches by prefix: the city text plus % means "Nan" matches any cityname starting with Nan.
	 * Each row overwrites both keys, so with several matches the last row's codes are returned. No
	 * match returns null rather than an empty map.
	 */
	public Map<String, String> query(String city) {
		Map<String, String> map = new HashMap<String, String>();
		String sql = "select procode,citycode from citys where cityname like ?";
		Cursor cursor = m_database.rawQuery(sql, new String[] { city + "%" });
		while (cursor.moveToNext()) {
			map.put("procode",
					String.valueOf(cursor.getInt(cursor
							.getColumnIndex("procode"))));
			map.put("citycode",
					String.valueOf(cursor.getInt(cursor
							.getColumnIndex("citycode"))));
		}
		cursor.close();
		return map.isEmpty() ? null : map;
	}

}
