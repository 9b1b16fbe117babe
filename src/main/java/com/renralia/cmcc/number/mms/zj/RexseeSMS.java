/*
 * Reads and deletes messages in the system SMS content provider. getData renders matching rows as
 * a JSON array string, and the get* helpers differ only in the selection they pass (type 1 inbox,
 * type 2 sent, plus the read flag). getThreads reads conversation summaries into SMSBean objects,
 * which getThreadsNum and query complete with address, contact name, date and read flag. The
 * Context is static and set by the constructor, so the latest instance's context serves every
 * instance.
 */
package com.renralia.cmcc.number.mms.zj;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.renralia.cmcc.number.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class RexseeSMS {
	private static Context mContext;

	public static final String CONTENT_URI_SMS = "content://sms";
	public static final String CONTENT_URI_SMS_INBOX = "content://sms/inbox";
	public static final String CONTENT_URI_SMS_SENT = "content://sms/sent";
	public static final String CONTENT_URI_SMS_CONVERSATIONS = "content://sms/conversations";

	/**
	 * Column order matters: getData, getThreadsNum and query read these by index, e.g. 2 is
	 * address and 4 is date.
	 */
	public static String[] SMS_COLUMNS = { "_id", "thread_id", "address",
			"person", "date", "body", "read", "type", "service_center" };

	/**
	 * Projection for the conversations URI; SMSBean is built from these three columns in this
	 * order.
	 */
	public static String[] THREAD_COLUMNS = { "thread_id", "msg_count",
			"snippet" };

	public RexseeSMS(Context context) {
		mContext = context;
	}

	public String getContentUris() {
		String rtn = "{";
		rtn += "\"sms\":\"" + CONTENT_URI_SMS + "\"";
		rtn += ",\"inbox\":\"" + CONTENT_URI_SMS_INBOX + "\"";
		rtn += ",\"sent\":\"" + CONTENT_URI_SMS_SENT + "\"";
		rtn += ",\"conversations\":\"" + CONTENT_URI_SMS_CONVERSATIONS + "\"";
		rtn += "}";
		return rtn;
	}

	public String get(int number) {
		return getData(null, number);
	}

	public String getUnread(int number) {
		return getData("type=1 AND read=0", number);
	}

	public String getRead(int number) {
		return getData("type=1 AND read=1", number);
	}

	public String getInbox(int number) {
		return getData("type=1", number);
	}

	public String getSent(int number) {
		return getData("type=2", number);
	}

	/**
	 * A count of 0 means no limit, so every message of the thread is returned.
	 */
	public String getByThread(int thread) {
		return getData("thread_id=" + thread, 0);
	}

	/**
	 * A count above 0 is appended to the sort order as a SQL limit, e.g. 20 gives "date desc limit
	 * 20"; 0 or less returns all matches, newest first. A null selection matches every row.
	 */
	public String getData(String selection, int number) {
		Cursor cur = null;
		ContentResolver resolver = mContext.getContentResolver();
		try {
			if (number > 0) {
				cur = resolver.query(Uri.parse(CONTENT_URI_SMS), SMS_COLUMNS,
						selection, null, "date desc limit " + number);
			} else {
				cur = resolver.query(Uri.parse(CONTENT_URI_SMS), SMS_COLUMNS,
						selection, null, "date desc");
			}
			// No cursor, no rows or any exception all yield "[]", and the finally block closes the
			// cursor on every path.
			if (cur == null || cur.getCount() == 0) {
				return "[]";
			}
			String rtn = "";
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				if (i > 0) {
					rtn += ",";
				}
				rtn += "{";
				rtn += "\"_id\":" + cur.getString(0);
				rtn += ",\"thread_id\":" + cur.getString(1);
				// Text columns pass through JSON.toJSONString so quotes are escaped; numeric
				// columns are inserted raw.
				rtn += ",\"address\":" + JSON.toJSONString(cur.getString(2));
				rtn += ",\"person\":"
						+ JSON.toJSONString(cur.getString(3) == null ? "" : cur.getString(3));
				rtn += ",\"date\":" + cur.getString(4);
				rtn += ",\"body\":" + JSON.toJSONString(cur.getString(5));
				rtn += ",\"read\":" + (cur.getInt(6) == 1 ? "true" : "false");
				rtn += ",\"type\":" + cur.getString(7);
				rtn += ",\"service_center\":" + JSON.toJSONString(cur.getString(8));
				rtn += "}";
			}
			rtn = "[" + rtn + "]";
			return rtn;
		} catch (Exception e) {
			return "[]";
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	public  List<SMSBean> getThreads(int number) {
		Cursor cur = null;
		ContentResolver resolver = mContext.getContentResolver();
		List<SMSBean> list = new ArrayList<SMSBean>();
		try {
			// A positive number limits the result to that many conversations ordered by thread_id;
			// otherwise all are ordered by date.
			if (number > 0) {
				cur = resolver.query(Uri.parse(CONTENT_URI_SMS_CONVERSATIONS),
						THREAD_COLUMNS, null, null,"thread_id desc limit "+number);
			} else {
				cur = resolver.query(Uri.parse(CONTENT_URI_SMS_CONVERSATIONS),
						THREAD_COLUMNS, null, null,"date desc");
			}
			if (cur == null || cur.getCount() == 0) {
				return list;
			}
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				SMSBean mmt = new SMSBean(cur.getString(0), cur.getString(1), cur.getString(2));
 				list.add(mmt);
			}
			return list;
		} catch (Exception e) {
			return list;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	//分页传值
	public  List<SMSBean> getThreads(int page,int pageSize) {
		Cursor cur = null;
		ContentResolver resolver = mContext.getContentResolver();
		List<SMSBean> list = new ArrayList<SMSBean>();
		try {
			if (pageSize > 0) {
				// Pages are zero-based with offset page*pageSize, e.g. page 2 and pageSize 20 give
				// "limit 40,20", rows 41 to 60.
				cur = resolver.query(Uri.parse(CONTENT_URI_SMS_CONVERSATIONS),
						THREAD_COLUMNS, null, null,"thread_id desc limit "+page*pageSize+","+pageSize);
			} else {
				cur = resolver.query(Uri.parse(CONTENT_URI_SMS_CONVERSATIONS),
						THREAD_COLUMNS, null, null,"date desc");
			}
			if (cur == null || cur.getCount() == 0) {
				return list;
			}
			while(cur.moveToNext()){
				SMSBean mmt = new SMSBean(cur.getString(0), cur.getString(1), cur.getString(2));
				list.add(mmt);
			}
			return list;
		} catch (Exception e) {
			return list;
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
	
	public List<SMSBean> getThreadsNum( List<SMSBean> threads){
		ContentResolver resolver = mContext.getContentResolver();
		List<SMSBean> list = new ArrayList<SMSBean>();
		Cursor cur = null;
		// Each bean is updated in place from the first message row of its thread; the loop stops
		// at the first thread with no rows, leaving later beans unchanged.
		for(SMSBean mmt:threads){
		cur = resolver.query(Uri.parse(CONTENT_URI_SMS),SMS_COLUMNS,"thread_id = "+mmt.getThread_id(),null,null);
		if(cur == null || cur.getCount() == 0){
			if (cur != null) {
				cur.close();
			}
			break;
		}
		cur.moveToFirst();
		String address = cur.getString(2);
		mmt.setAddress(address);
		if (!Tools.isNull(address)) {
			// +86 is stripped only for the contact lookup; the bean keeps the stored address.
			if(address.startsWith("+86")){
				address = address.substring(3);
			}
			mmt.setAddressName(Tools.queryNameByNum(mContext,address));
			mmt.setDate(cur.getLong(4));
			mmt.setRead(cur.getString(6));
		}
		if (cur != null) {
			cur.close();
		}
		}
		return list;
	}
	
	public SMSBean query(String address) {
		ContentResolver resolver = mContext.getContentResolver();
		SMSBean sb = null;
		if (address == null) {
			return null;
		}
		// Matches the address exactly as given, so forms with and without +86 differ; returns null
		// when nothing matches.
		Cursor cur = resolver.query(Uri.parse(CONTENT_URI_SMS), SMS_COLUMNS,"address = ?",new String[] { address }, null);
		if(cur != null){
			if(cur.getCount()!= 0){
				 sb = new SMSBean();
				cur.moveToFirst();
				String addressphone = cur.getString(2);
				sb.setAddress(addressphone);
				sb.setAddressName(Tools.queryNameByNum(mContext, address));
				sb.setDate(cur.getLong(4));
				sb.setRead(cur.getString(6));
			}
			cur.close();
		}
		return sb;
	}
	
	public boolean deleteThreads(String threadId) {
		ContentResolver resolver = mContext.getContentResolver();
		if (threadId == null) {
			return false;
		}
		// Deletes every message of the thread; true only if at least one row was removed.
		int result = resolver.delete(Uri.parse(CONTENT_URI_SMS),"thread_id = ?",new String[] { threadId });
		return result > 0 ? true : false;
	}
}
