/*
 * Looks up the home region of a phone number. The constructor opens a SQLite region database in
 * the app's data directory, copying it from a raw resource on first use, and starts a worker
 * thread that drains a bounded queue. addMessage queues a number with a listener. The worker
 * resolves each entry with getNumber and delivers the text to the listener on the main thread.
 * getNumber normalizes the number, checks a cache kept through Utils before querying the database,
 * and saves newly found regions back to that cache.
 */
package com.renralia.cmcc.number.belong;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 电话归属地
 */
public class NumberBelongProviderTask {
	private static final String TAG = "numberBelongProvider";
	/**
	 * Shared object made by getInstance; the public constructor still lets callers build separate
	 * objects, each with its own database handle and thread.
	 */
	private static NumberBelongProviderTask instance;
	private  LinkedBlockingQueue<KeyInfo> queue;
	/**
	 * Queue capacity; addMessage uses offer, so once 1000 requests are waiting a new one is
	 * dropped and its listener is never called.
	 */
	private final int MAX_QUEUE = 1000;
	private NumberBelongProviderTask(){}

	private SQLiteDatabase db = null;

	private Context context;

	/**
	 * context has to be set before openDatabase, because getDatabaseFilepath and initLoacationMap
	 * read the field rather than the argument.
	 */
	public NumberBelongProviderTask(Context context){
		this.context = context;
		db= openDatabase(context);
		queue = new LinkedBlockingQueue<NumberBelongProviderTask.KeyInfo>(MAX_QUEUE);
		startAnnounceThread();
	}

	/**
	 * "%s" is replaced by the app's data directory, so the database lives at dataDir/callHomeDB.db
	 * and pathStr yields the directory itself.
	 */
	private String filePath = "%s/callHomeDB.db";
	private String pathStr = "%s";


	public static NumberBelongProviderTask getInstance(Context context){
		synchronized (NumberBelongProviderTask.class) {
			if(instance == null){
				instance = new NumberBelongProviderTask(context);
			}
		}
		return instance;
	}


	public void addMessage(String key, ResultLisenter lister){
		queue.offer(new KeyInfo(key, lister));
	}

	public void startAnnounceThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop never exits, so the thread lives as long as the process; an interrupt
				// is only printed and the loop continues.
				while (true) {
					try {
						final KeyInfo info = queue.take();
						final String location = getNumber(info.key);

						// The lookup runs on this worker thread, while the listener runs on the
						// main looper so it may update views.
						new Handler(Looper.getMainLooper()).post(new Runnable() {

							@Override
							public void run() {
								info.lister.onResult(location);
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	public String getNumber(String phone){
		// When the database could not be copied, an empty string comes back, not the
		// unknown-address text.
		if(db == null){
			return "";
		}
		String phoneHead = null;
		String location = null;
		Cursor cursor = null;
		if(phone.startsWith("+86")){
			phone = phone.substring(3, phone.length());
		}

		// Mobile numbers are 11 digits starting 13, 14, 15 or 18; the head is the first seven
		// digits, so "13912345678" gives "1391234".
		if(phone.matches("1[3458]\\d{9}$")){
			phoneHead = phone.substring(phone.length()-11, phone.length());
			phoneHead = phoneHead.substring(0,7);

			location = Utils.getLocation(context, phoneHead);

			if (!TextUtils.isEmpty(location)) {
				return location;
			}

			try{
				cursor = db.rawQuery("select location from mob_location where _id = ?", new String[]{phoneHead});
				if(cursor != null && cursor.moveToFirst()){
					location =cursor.getString(0);
				}

			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}else if(phone.length() == 10){
			phoneHead = phone.substring(0,3);
			if(phoneHead.startsWith("0")){
				phoneHead = phoneHead.substring(1, 3);
			}else {
				phoneHead = phoneHead.substring(0, 3);
			}

			location = Utils.getLocation(context, phoneHead);

			if (!TextUtils.isEmpty(location)) {
				return location;
			}

			try{
				cursor = db.rawQuery("select location from tel_location where _id = ?", new String[]{phoneHead});
				if(cursor != null && cursor.moveToFirst()){
					location =cursor.getString(0);
				}
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}else if(phone.length() == 11 || phone.length() == 12){
			if(phone.startsWith("0")){
				phoneHead = phone.substring(1, 3);
			}else {
				phoneHead = phone.substring(0, 3);
			}

			location = Utils.getLocation(context,phoneHead);

			if (!TextUtils.isEmpty(location)) {
				return location;
			}

			try{
				cursor = db.rawQuery("select location from tel_location where _id = ?", new String[]{phoneHead});
				if(cursor != null && cursor.moveToFirst()){
					location =cursor.getString(0);
				}
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		}
		else{
			// Short numbers such as "10086" are found only in locationMap; anything not in the map
			// ends up as the unknown-address text.
			phoneHead = phone;
			location = locationMap.get(phoneHead);
		}
        // Cache hits returned earlier, so only regions found in the database or map are saved; the
        // unknown text is never cached, so a miss is looked up again next time.
        if (TextUtils.isEmpty(location)) {
            location = context.getString(R.string.unknow_address);
        } else {
            Utils.saveLocation(context,phoneHead, location);
        }


		return location;
	}

	private HashMap<String, String> locationMap = new HashMap<String, String>();

	private void initLoacationMap(){
		locationMap.put("10086", context.getString(R.string.china_mobile));
		locationMap.put("10010", context.getString(R.string.china_unicom));
		locationMap.put("10000", context.getString(R.string.china_telecom));
	}

	public SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase database = null;
		initLoacationMap();
		// When the file is missing, the raw resource is copied in 1024-byte chunks and the method
		// calls itself once, which then takes this branch and opens the new file.
		File jhPath = new File(getDatabaseFilepath(filePath));
		if (jhPath.exists()) {
			database = SQLiteDatabase.openOrCreateDatabase(jhPath, null);

		} else {
			File path = new File(getDatabaseFilepath(pathStr));
			path.mkdirs();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = context.getResources().openRawResource(R.raw.callhomedb); // 欲导入的数据库
				fos = new FileOutputStream(jhPath);

				byte[] buffer = new byte[1024];
				int count;

				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Both streams are closed and the partial copy removed, so the next start copies again.
				try {
					if (is != null) is.close();
					if (fos != null) fos.close();
				} catch (IOException ignored) {
				}
				jhPath.delete();
				return database;
			}
			database = openDatabase(context);
		}
		return database;
	}
	private String getDatabaseFilepath(String pathStr) {
		return String.format(pathStr, context.getApplicationInfo().dataDir);
	}

	private class KeyInfo{
		String key;
		ResultLisenter lister;

		public KeyInfo(String key, ResultLisenter lister){
			this.key =key;
			this.lister = lister;
		}
	}

	public interface ResultLisenter{
		void onResult(String number);
	}

}
