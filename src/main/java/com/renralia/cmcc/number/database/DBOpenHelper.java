/*
 * Creates and opens the SQLite file cmccnumber.db, holding the sub-number and SMS tables whose
 * names and columns are declared in the two nested interfaces; the provider and DBManager build
 * their SQL from those constants. One shared instance is handed out, and both tables are created
 * together when the database file is first made.
 */
package com.renralia.cmcc.number.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    /**
     * 表字段
     */
    public interface SubNumber {
        String TABLE_NAME = "sub_numbers";
        //号码
        String PHONE_NUMBER = "phone_number";
        //主副号
        String TYPE = "type";
        //副号顺序
        String ORDER = "order_id";
        //副号别名
        String ALIAS = "alias";
        //业务类型
        String BUSINESS = "business";
        //副号保留状态
        String STATE = "state";
        //开机时间
        String ONTIME = "ontime";
        //关机时间
        String OFFTIME = "offtime";
        //准绑日期时间
        String DATE = "date";
        /**
         * _id is the autoincrement key that .../phone/N URIs select by.
         */
        String ID = "_id";
        String RECEIVE_CALL = "receive_call";
        String RECEIVE_SMS = "receive_sms";
    }

    public interface SmsInfo {
        String TABLE_NAME = "SmsInfo";
        String SMS_ORDER ="smsorder";
        String ID = "_id";
        String TYPE = "type";
        String ADDRESS = "address";
        String SEND_TYPE = "sendType";
        String CONTENT = "content";
        String DATE = "date";
        String SHOW = "show";
    }

    /**
     * 数据库
     */
    private static final String DB_NAME = "cmccnumber.db";
    /**
     * onCreate runs only when the file does not exist yet and onUpgrade does nothing, so schema
     * edits here reach only fresh installs at this version.
     */
    private static final int VERSION = 1;
    private static DBOpenHelper sInstance = null;

    private DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * synchronized so concurrent first calls build one instance; the context from the first call
     * is the one kept.
     */
    public static synchronized DBOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBOpenHelper(context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSubNumbersTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //create table IF NOT EXISTS table_name(col1 type1,col2 type2,col3 type3)
    private void createSubNumbersTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run without error on a database that already has the
        // tables.
        String sql = "create table IF NOT EXISTS  " +
                SubNumber.TABLE_NAME + " (" +
                SubNumber.ID + " integer primary key autoincrement, " +
                SubNumber.PHONE_NUMBER + " text, " +
                SubNumber.TYPE + " integer, " +
                SubNumber.ORDER + " integer, " +
                SubNumber.ALIAS + " text, " +
                SubNumber.BUSINESS + " integer, " +
                SubNumber.STATE + " integer, " +
                SubNumber.ONTIME + " text, " +
                SubNumber.OFFTIME + " text, " +
                SubNumber.DATE + " text, " +
                SubNumber.RECEIVE_CALL + " integer, " +
                SubNumber.RECEIVE_SMS + " integer" +
                ")";
        String smsSql = "create table IF NOT EXISTS " + SmsInfo.TABLE_NAME + "(" +
                SmsInfo.ID + " integer primary key autoincrement, " +
                SmsInfo.SMS_ORDER + " interger," +
                SmsInfo.TYPE + " integer," +
                SmsInfo.SHOW + " interger," +
                SmsInfo.ADDRESS + " text," +
                SmsInfo.SEND_TYPE + " text," +
                SmsInfo.CONTENT + " text," +
                SmsInfo.DATE + " text" +
                ")";
        db.execSQL(sql);
        db.execSQL(smsSql);
    }



}
