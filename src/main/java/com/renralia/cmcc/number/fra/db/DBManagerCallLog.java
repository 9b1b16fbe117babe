/*
 * Writes, reads and deletes CallLogInfo rows through the writable database of the shared DBHelper,
 * opened once in the constructor. Each write runs in a transaction that commits only if
 * setTransactionSuccessful was reached before endTransaction.
 */
package com.renralia.cmcc.number.fra.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renralia.cmcc.number.phone.bean.CallLogBean;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class DBManagerCallLog {

	private Context mContext;
	private SQLiteDatabase db;

	public DBManagerCallLog(Context context) {
		mContext = context;
		db = DBHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * The id is left to AUTOINCREMENT, and the type column is always stored as 4, whatever the
	 * bean holds.
	 */
	public void save(CallLogBean cb) {
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL(
					"INSERT INTO CallLogInfo VALUES(null,?, ?,?,?,?)",
					new Object[] {cb.getVicePhone(),cb.getNumber(),
							cb.getName(),4,cb.getDate()});
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	public List<CallLogBean> queryAll(String vicePhone) {
		ArrayList<CallLogBean> CallLogBeans = new ArrayList<CallLogBean>();
		Cursor c = db.rawQuery("SELECT * FROM CallLogInfo WHERE vicePhone = ?", new String[] { vicePhone });
		while (c.moveToNext()) {
			CallLogBean mCallLogBean = new CallLogBean();
			mCallLogBean.setId(c.getInt((c.getColumnIndex("_id"))));
			String number = c.getString((c.getColumnIndex("number")));
			mCallLogBean.setNumber(number);
			// The name comes from Tools.queryNameByNum on the number rather than from the stored
			// name column.
			String name = Tools.queryNameByNum(mContext, number);
			mCallLogBean.setName(name);
			mCallLogBean.setDate(c.getLong((c.getColumnIndex("date"))));
			// Every returned bean gets type 2 and deleteType Constant.IS_DB, whatever type is
			// stored.
			mCallLogBean.setType(2);
			mCallLogBean.setDeleteType(Constant.IS_DB);
			CallLogBeans.add(mCallLogBean);
		}
		c.close();
		return CallLogBeans;
	}

	/**
	 * Returns an open cursor over every row; the caller must close it.
	 */
	public Cursor queryVCallLog() {
		return db.rawQuery("SELECT * FROM CallLogInfo ", null);
	}

	public boolean delete(String id) {
		boolean success;
		db.beginTransaction(); // 开始事务
		try {
			int count = db.delete("CallLogInfo", "_id = ?",
					new String[] { id });
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			// True only when a row with that _id existed; an unknown id still commits and returns
			// false.
			success = count > 0 ? true : false;
		} finally {
			db.endTransaction(); // 处理完成
		}

		return success;
	}
	/**
	 * Empties the whole table; an exception is swallowed, so the transaction rolls back and the
	 * caller is not told.
	 */
	public void delete() {
		db.beginTransaction(); // 开始事务
		try {
			String sql = "delete from CallLogInfo";
			db.execSQL(sql);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
		} finally {
			db.endTransaction(); // 处理完成
		}

		return;
	}
}
