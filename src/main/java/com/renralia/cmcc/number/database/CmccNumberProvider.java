/*
 * Exposes two SQLite tables, the sub-number table and the SMS table, to other components through
 * content URIs under one authority. A static UriMatcher turns each incoming URI into one of four
 * codes. Each operation switches on that code to pick the table and, for a single-row phone URI,
 * to add an id condition. URIs a method doesn't handle raise IllegalArgumentException. Query,
 * insert, delete and update each reach the database through the DBOpenHelper singleton fetched in
 * onCreate, and each write then notifies observers of the URI that was passed in.
 */
package com.renralia.cmcc.number.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class CmccNumberProvider extends ContentProvider {

    private static final String AUTHORITY = "com.renralia.cmcc.subnumber";
    /**
     * Collection URI for sub-number rows; appending a numeric id gives the single-row form, e.g.
     * .../phone/5.
     */
    public static final Uri URI_SUB_NUMBER = Uri.parse("content://" + AUTHORITY + "/phone");
    private static final String GROUP = "group";
    public static final Uri URI_SUB_SMS = Uri.parse("content://" + AUTHORITY + "/" + DBOpenHelper.SmsInfo.TABLE_NAME);
    /**
     * Grouped view of the SMS table: query groups its rows by address and sub-number order, while
     * insert, delete and update reject this URI.
     */
    public static final Uri URI_SUB_SMS_GROUP = Uri.parse("content://" + AUTHORITY + "/" + DBOpenHelper.SmsInfo.TABLE_NAME + "/" + GROUP);

    /**
     * Codes returned for each registered path; a URI matching none yields NO_MATCH and falls to
     * each switch's default.
     */
    private static final UriMatcher sMatcher;
    private static final int PHONE_NUMS = 1;
    private static final int PHONE_NUM = 2;
    private static final int SMS = 3;
    private static final int SMS_GROUP = 4;

    private DBOpenHelper dbOpenHelper;

    static {
        sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sMatcher.addURI(AUTHORITY, "phone", PHONE_NUMS);
        // # matches only a numeric segment, so PHONE_NUM URIs end in digits for
        // ContentUris.parseId to read.
        sMatcher.addURI(AUTHORITY, "phone/#", PHONE_NUM);
        sMatcher.addURI(AUTHORITY, DBOpenHelper.SmsInfo.TABLE_NAME, SMS);
        sMatcher.addURI(AUTHORITY, DBOpenHelper.SmsInfo.TABLE_NAME + "/" + GROUP, SMS_GROUP);
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening the database; SQLiteOpenHelper opens it on the first
        // get...Database call in the methods below.
        dbOpenHelper = DBOpenHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        Cursor cursor;
        switch (sMatcher.match(uri)) {
            case PHONE_NUMS:
                cursor = db.query(DBOpenHelper.SubNumber.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PHONE_NUM:
                // The id from the URI is ANDed onto the caller's bracketed selection, and its
                // placeholder goes last, so it binds after the caller's args. Example: .../phone/5
                // with "type=?" and ["1"] runs "(type=?) and  _id=?" with ["1","5"].
                long id = ContentUris.parseId(uri);
                //处理selection
                String idSelection;
                if(TextUtils.isEmpty(selection)){
                    idSelection = DBOpenHelper.SubNumber.ID + "=?";
                }else {
                    idSelection = "(" + selection + ") and  " + DBOpenHelper.SubNumber.ID + "=?";
                }
                //处理selectionArgs
                String[] idSelectionArgs = new String[]{String.valueOf(id)};
                if(!TextUtils.isEmpty(selection) && selectionArgs != null){
                    int argsLength = selectionArgs.length;
                    idSelectionArgs = new String[argsLength + 1];
                    for (int i = 0; i < argsLength; i++){
                        idSelectionArgs[i] = selectionArgs[i];
                    }
                    idSelectionArgs[argsLength] = String.valueOf(id);
                }

                cursor = db.query(DBOpenHelper.SubNumber.TABLE_NAME, projection, idSelection, idSelectionArgs, null, null, sortOrder);
                break;
            case SMS:
                cursor = db.query(DBOpenHelper.SmsInfo.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case SMS_GROUP:
                // Groups by address and sub-number order, so each conversation of each sub-number
                // comes back as one row; the projection decides which values that row carries, as
                // in DBManager.smsPro.
                cursor = db.query(DBOpenHelper.SmsInfo.TABLE_NAME, projection, selection, selectionArgs, DBOpenHelper.SmsInfo.ADDRESS + " , " + DBOpenHelper.SmsInfo.SMS_ORDER, null, sortOrder);
                break;

            default:
                throw new IllegalArgumentException("Unknow Uri:" + uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {


        String type;

        // Only the two phone URIs have MIME types; the SMS URIs throw here just as unknown ones
        // do.
        switch (sMatcher.match(uri)) {
            case PHONE_NUMS:
                type = "vnd.android.cursor.dir/personprovider.person";
                break;
            case PHONE_NUM:
                type = "vnd.android.cursor.item/personprovider.person";
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri:" + uri);
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Uri insertUri;
        long id;
        switch (sMatcher.match(uri)) {
            case PHONE_NUMS:
                id = db.insert(DBOpenHelper.SubNumber.TABLE_NAME, null, values);
                // db.insert returns -1 when the row is not written; null is then returned below.
                insertUri = ContentUris.withAppendedId(uri,id);
                break;
            case PHONE_NUM:
                // The id in the URI plays no part in the insert; the new row gets its own id,
                // which replaces the path's last segment, e.g. .../phone/7 with new row 12 returns
                // .../phone/12.
                id = db.insert(DBOpenHelper.SubNumber.TABLE_NAME, null, values);
                String pathString = uri.toString();
                String newString = pathString.substring(0, pathString.lastIndexOf('/') + 1) + id;
                insertUri = Uri.parse(newString);
                break;
            case SMS:
                id = db.insert(DBOpenHelper.SmsInfo.TABLE_NAME, null, values);
                insertUri = ContentUris.withAppendedId(uri,id);
                break;

            default:
                throw new IllegalArgumentException("Unknow Uri:" + uri);
        }
        // Observers of the URI as passed in are notified even when the insert failed with -1.
        notifyChange(uri);
        return id == -1 ? null : insertUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectRows;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        switch (sMatcher.match(uri)) {
            case PHONE_NUMS:
                affectRows = db.delete(DBOpenHelper.SubNumber.TABLE_NAME, selection, selectionArgs);
                break;
            // Same id merge as in query: the caller's selection is bracketed and ANDed with _id=?,
            // and the URI's id is appended as the last argument; caller args given without a
            // selection are dropped.
            case PHONE_NUM:
                long id = ContentUris.parseId(uri);
                //处理selection
                String idSelection;
                if(TextUtils.isEmpty(selection)){
                    idSelection = DBOpenHelper.SubNumber.ID + "=?";
                }else {
                    idSelection = "(" + selection + ") and  " + DBOpenHelper.SubNumber.ID + "=?";
                }
                //处理selectionArgs
                String[] idSelectionArgs = new String[]{String.valueOf(id)};
                if(!TextUtils.isEmpty(selection) && selectionArgs != null){
                    int argsLength = selectionArgs.length;
                    idSelectionArgs = new String[argsLength + 1];
                    for (int i = 0; i < argsLength; i++){
                        idSelectionArgs[i] = selectionArgs[i];
                    }
                    idSelectionArgs[argsLength] = String.valueOf(id);
                }
                affectRows = db.delete(DBOpenHelper.SubNumber.TABLE_NAME, idSelection, idSelectionArgs);
                break;
            case SMS:
                affectRows = db.delete(DBOpenHelper.SmsInfo.TABLE_NAME, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknow Uri:" + uri);
        }
        // The notification goes out whether or not any row was deleted.
        notifyChange(uri);
        return affectRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int affectRows;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        switch (sMatcher.match(uri)) {
            case PHONE_NUMS:
                affectRows = db.update(DBOpenHelper.SubNumber.TABLE_NAME, values, selection, selectionArgs);
                break;
            // Limits the update to the row named in the URI, using the same selection merge as
            // query and delete.
            case PHONE_NUM:
                long id = ContentUris.parseId(uri);
                //处理selection
                String idSelection;
                if(TextUtils.isEmpty(selection)){
                    idSelection = DBOpenHelper.SubNumber.ID + "=?";
                }else {
                    idSelection = "(" + selection + ") and  " + DBOpenHelper.SubNumber.ID + "=?";
                }
                //处理selectionArgs
                String[] idSelectionArgs = new String[]{String.valueOf(id)};
                if(!TextUtils.isEmpty(selection) && selectionArgs != null){
                    int argsLength = selectionArgs.length;
                    idSelectionArgs = new String[argsLength + 1];
                    for (int i = 0; i < argsLength; i++){
                        idSelectionArgs[i] = selectionArgs[i];
                    }
                    idSelectionArgs[argsLength] = String.valueOf(id);
                }
                affectRows = db.update(DBOpenHelper.SubNumber.TABLE_NAME, values, idSelection, idSelectionArgs);
                break;
            case SMS:
                affectRows = db.update(DBOpenHelper.SmsInfo.TABLE_NAME, values, selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknow Uri:" + uri);
        }
        notifyChange(uri);
        return affectRows;
    }

    /**
     * A null observer means no observer is excluded, so every observer registered for this URI is
     * told of the change.
     */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
