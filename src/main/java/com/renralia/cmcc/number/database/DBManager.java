/*
 * Wraps the provider's content URIs in static helpers that sync the list of sub-numbers, read and
 * search grouped SMS threads, and save, update, mark read and delete single messages. Every read
 * and write goes through a ContentResolver, so each write reaches the provider's insert, update or
 * delete and triggers its change notification. The column arrays at the top fix the projections,
 * and the readers pull columns by position, so their order must stay in step with that code. A
 * sub-number order of -1 means all sub-numbers in the list and search queries.
 */
package com.renralia.cmcc.number.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.bean.MessageBean;
import com.renralia.cmcc.number.net.entity.CmccSubphoneInfo;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBManager {

    /**
     * getVicePhones reads by index: phone number first, then order.
     */
    private static String[] projection = {DBOpenHelper.SubNumber.PHONE_NUMBER, DBOpenHelper.SubNumber.ORDER};
    /**
     * querysmsConversation reads indexes 0 to 4 in this order: type, address, date, content, send
     * type.
     */
    public static String[] ConversationPro = {DBOpenHelper.SmsInfo.TYPE, DBOpenHelper.SmsInfo.ADDRESS, DBOpenHelper.SmsInfo.DATE,
            DBOpenHelper.SmsInfo.CONTENT, DBOpenHelper.SmsInfo.SEND_TYPE};
    public static String[] smsPro = {DBOpenHelper.SmsInfo.ID, DBOpenHelper.SmsInfo.SHOW, DBOpenHelper.SmsInfo.ADDRESS, DBOpenHelper.SmsInfo.SMS_ORDER,
            DBOpenHelper.SmsInfo.CONTENT, "max(" + DBOpenHelper.SmsInfo.DATE + ") as " + DBOpenHelper.SmsInfo.DATE}; // grouped rows take their values from the newest message

    /**
     * 更新,统一更新副号和主号
     *
     * @param resolver
     * @param subPhoneInfos
     */
    public static void updateOrCreateViceData(ContentResolver resolver, List<CmccSubphoneInfo> subPhoneInfos) {
        // The table is emptied first, so the update in updateOrCreateVice only hits a row inserted
        // earlier in this same loop. Two entries with one phone number leave a single row with the
        // later entry's values, and numbers not in the list are gone afterwards.
        deleteViceData(resolver);
        for (int i = 0; i < subPhoneInfos.size(); i++) {
            updateOrCreateVice(resolver, subPhoneInfos.get(i));
        }
    }

    public static void deleteViceData(ContentResolver resolver){
        resolver.delete(CmccNumberProvider.URI_SUB_NUMBER, null, null);
    }

    private static void updateOrCreateVice(ContentResolver resolver, CmccSubphoneInfo subPhoneInfo) {
        Log.d("Maff", "updateOrCreateFriend");
        ContentValues values = userVicePhone(subPhoneInfo);
        // Matches on phone number only; zero changed rows means no row has this number yet, so a
        // new row is inserted with the same values.
        int result = resolver.update(CmccNumberProvider.URI_SUB_NUMBER, values,
                DBOpenHelper.SubNumber.PHONE_NUMBER + "=?", new String[]{String.valueOf(subPhoneInfo.getPhone())});
        if (result <= 0) {
            resolver.insert(CmccNumberProvider.URI_SUB_NUMBER, values);
        }
    }

    /**
     * Copies the nine fields of the info into column values; receive_call and receive_sms are not
     * set here.
     */
    private static ContentValues userVicePhone(CmccSubphoneInfo subPhoneInfo) {

        ContentValues values = new ContentValues();

        values.put(DBOpenHelper.SubNumber.PHONE_NUMBER, subPhoneInfo.getPhone());
        values.put(DBOpenHelper.SubNumber.TYPE, subPhoneInfo.getType());
        values.put(DBOpenHelper.SubNumber.ORDER, subPhoneInfo.getOrder());
        values.put(DBOpenHelper.SubNumber.ALIAS, subPhoneInfo.getAlias());

        values.put(DBOpenHelper.SubNumber.BUSINESS, subPhoneInfo.getBusiness());
        values.put(DBOpenHelper.SubNumber.STATE, subPhoneInfo.getState());
        values.put(DBOpenHelper.SubNumber.ONTIME, subPhoneInfo.getOntime());
        values.put(DBOpenHelper.SubNumber.OFFTIME, subPhoneInfo.getOfftime());
        values.put(DBOpenHelper.SubNumber.DATE, subPhoneInfo.getDate());

        return values;
    }

    public static void deleteAllTable(ContentResolver resolver) {
        // Clears only the sub-number table, the same as deleteViceData; SMS rows stay.
        resolver.delete(CmccNumberProvider.URI_SUB_NUMBER, null, null);
    }

    /**
     * 查询副号数量
     */
    public static int queryVice(ContentResolver resolver) {

        // Only the row count is used, so the sort order has no effect on the result.
        Cursor cursor = resolver.query(CmccNumberProvider.URI_SUB_NUMBER, null, null, null, DBOpenHelper.SubNumber.ORDER + " asc");
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }

    }

//    查询短信
    public static final int ALL_VICE_NUMBER_INDEX = -1;

    //显示短信列表
    public static Cursor querySmsList(ContentResolver resolver, int order) {
        String where;
        // order is joined into the SQL as a number, not bound; -1 takes every row whose sub-number
        // order is not 0.
        if (order == ALL_VICE_NUMBER_INDEX) {
            where = DBOpenHelper.SmsInfo.SMS_ORDER + "!=0";
        } else {
            where = DBOpenHelper.SmsInfo.SMS_ORDER + "=" + order;
        }
        // Through the group URI this yields one row per address and sub-number, holding the newest
        // message's values, newest thread first.
        return resolver.query(CmccNumberProvider.URI_SUB_SMS_GROUP, smsPro, where, null, DBOpenHelper.SmsInfo.DATE + " desc");
    }

    //短信搜索
    public static Cursor SearchSmsList(ContentResolver resolver, String sKey, int order) {
        String where;
        if (order == ALL_VICE_NUMBER_INDEX) {
            where = DBOpenHelper.SmsInfo.SMS_ORDER + "!=0";
        } else {
            where = DBOpenHelper.SmsInfo.SMS_ORDER + "=" + order;
        }
        where += " and (" + DBOpenHelper.SmsInfo.CONTENT + " like ?" + " or " + DBOpenHelper.SmsInfo.ADDRESS + " like ?)";
        // Both placeholders get the same pattern, e.g. sKey "138" becomes "%138%"; a % or _ in
        // sKey acts as a LIKE wildcard. The filter runs before grouping, so each thread row shows
        // its newest matching message.
        String likeArg = "%" + sKey + "%";
        return resolver.query(CmccNumberProvider.URI_SUB_SMS_GROUP, smsPro, where, new String[]{likeArg, likeArg}, DBOpenHelper.SmsInfo.DATE + " desc");
    }

    public static int queryHasSms(ContentResolver resolver, String phone) {
        // Counts messages with this address under any sub-number.
        Cursor cursor = resolver.query(CmccNumberProvider.URI_SUB_SMS, null, DBOpenHelper.SmsInfo.ADDRESS + "=?", new String[]{String.valueOf(phone)}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存一条短信记录
     *
     * @param mmsBean
     * @param resolver
     */
    public static ContentValues saveSms(MessageBean mmsBean, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.SmsInfo.SMS_ORDER, mmsBean.getSmsOrder());
        values.put(DBOpenHelper.SmsInfo.TYPE, mmsBean.getType());
        values.put(DBOpenHelper.SmsInfo.SHOW, mmsBean.getShow());
        values.put(DBOpenHelper.SmsInfo.ADDRESS, mmsBean.getAddress());
        values.put(DBOpenHelper.SmsInfo.SEND_TYPE, mmsBean.getSendType());
        values.put(DBOpenHelper.SmsInfo.CONTENT, mmsBean.getContent());
        values.put(DBOpenHelper.SmsInfo.DATE, mmsBean.getDate());
        // The insert result is not checked; the caller gets back the values written, not the new
        // row's id or URI.
        resolver.insert(CmccNumberProvider.URI_SUB_SMS, values);

        return values;
    }

    /**
     * 更新一条短信的发送状态
     *
     * @param mmsBean
     * @param resolver
     */
    public static boolean updateSmsSendType(MessageBean mmsBean, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.SmsInfo.SEND_TYPE, mmsBean.getSendType());

        // A message is picked out by address, date, type and content together; identical
        // duplicates are all updated.
        String where = DBOpenHelper.SmsInfo.ADDRESS + "=? and " + DBOpenHelper.SmsInfo.DATE + "=? and " + DBOpenHelper.SmsInfo.TYPE + "=? and " + DBOpenHelper.SmsInfo.CONTENT + "= ?";
        String[] selectionArg = new String[]{mmsBean.getAddress(), mmsBean.getDate(), String.valueOf(mmsBean.getType()), mmsBean.getContent()};
        int result = resolver.update(CmccNumberProvider.URI_SUB_SMS, values, where, selectionArg);
        return result > 0;
    }

    /**
     * 更新对话中的所有消息为已读,show=0为已读
     *
     * @param resolver
     * @param address
     * @param order
     */
    public static boolean updateSessionShow(ContentResolver resolver, String address, int order) {
        ContentValues values = new ContentValues();
        values.put(DBOpenHelper.SmsInfo.SHOW, 0);
        // The address is bound while order is joined as a number; every message of that thread
        // under that sub-number is marked.
        String where = DBOpenHelper.SmsInfo.ADDRESS + "=? AND " + DBOpenHelper.SmsInfo.SMS_ORDER + "=" + order;
        int result = resolver.update(CmccNumberProvider.URI_SUB_SMS, values, where, new String[]{String.valueOf(address)});
        return result > 0;
    }

    //查询个人所有的短信通讯记录
    public static List<MessageBean> querysmsConversation(ContentResolver resolver, String address, int order) {
        // Column names are written out here and must match SmsInfo.ADDRESS and SmsInfo.SMS_ORDER.
        String selection = "address = ? and smsorder = ?";
        String[] selectionArgs = {address, String.valueOf(order)};
        //定义一个保存记录的列表
        List<MessageBean> conversations = new ArrayList<MessageBean>();
        MessageBean mmsBean;
        //查询该号码的短信记录
        Cursor cursor = resolver.query(CmccNumberProvider.URI_SUB_SMS, ConversationPro, selection, selectionArgs, DBOpenHelper.SmsInfo.DATE + " asc");
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(0);
                String addre = cursor.getString(1);
                String date = cursor.getString(2);
                // date is stored as text holding epoch milliseconds; text that is not a whole
                // number makes Long.parseLong throw and ends the whole call.
                long dateLong = Long.parseLong(date);
                String content = cursor.getString(3);
                int sendType = cursor.getInt(4);
                String formattedDate = DateUtil.getStringByFormat(new Date(dateLong), DateUtil.dateFormatYMDHMS);
                //发送的短信使用自己一侧的布局
                if (type == Constant.SEND_FROM_ME) {
                    mmsBean = new MessageBean(R.layout.list_say_me_item, addre, content, formattedDate, sendType);
                    conversations.add(mmsBean);
                } else {
                    // Received messages get send type 0 whatever value is stored.
                    mmsBean = new MessageBean(R.layout.list_say_he_item, addre, content, formattedDate, 0);
                    conversations.add(mmsBean);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return conversations;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return conversations;//没有短信记录，返回一个空的List；
        }
    }

    //删除某个地址下某个副号的所有短信记录
    public static boolean deleteSmsByAddress(ContentResolver resolver, String address, int smsOrder) {
        //定义删除条件
        String where = DBOpenHelper.SmsInfo.ADDRESS + " =?  and " + DBOpenHelper.SmsInfo.SMS_ORDER + " =? ";
        // smsOrder is bound as text; false means no row matched.
        String[] selectionArgs = new String[]{address, smsOrder + ""};
        int delete = resolver.delete(CmccNumberProvider.URI_SUB_SMS, where, selectionArgs);
        return delete > 0;
    }


    /**
     * 获取副号列表
     *
     * @param context
     * @return
     */
    public static List<CmccSubphoneInfo> getVicePhones(Context context) {
        List<CmccSubphoneInfo> vicePhones = new ArrayList<>();
        // A null cursor or no rows gives an empty list; the cursor is closed even if reading
        // throws.
        Cursor cursor = context.getContentResolver().query(CmccNumberProvider.URI_SUB_NUMBER, projection, null, null, DBOpenHelper.SubNumber.ORDER + " asc");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {

                        int index = 0;
                        String phone = cursor.getString(index++);
                        int order = cursor.getInt(index++);
                        CmccSubphoneInfo info = new CmccSubphoneInfo(phone, order);
                        vicePhones.add(info);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        return vicePhones;
    }


}
