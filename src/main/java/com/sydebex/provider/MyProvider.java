/*
 * ContentProvider over two SQLite tables: tb_words, reached through path "words" (code 1), and
 * tb_newwords, through "newwords" (code 2). Insert handles both tables; query and delete act only
 * on tb_words; update changes nothing, and getType returns null. Changes that affect rows notify
 * ContentResolver observers of the URI. The shared db handle is opened in onCreate, which Android
 * calls before any other method.
 */
package com.sydebex.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class MyProvider extends ContentProvider {
    // 所有URI共享的部分
    public final static String AUTHORITY =    "com.apa.youmei_shipper.publics.provider.MyProvider";
    /**
     * URIs that match neither registered path get NO_MATCH and fall through every switch below.
     */
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    private final String TABLE_NAME = "tb_words";
    /**
     * Null until onCreate opens the database.
     */
    private SQLiteDatabase db = null;
    static {
        uriMatcher.addURI(AUTHORITY, "words", 1);
        uriMatcher.addURI(AUTHORITY, "newwords", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("c1", "uri=" + uri);
        Log.d("c1", "selection=" + selection);
        Log.d("c1", "selectionArgs=" + selectionArgs);
        // Stays 0 for any URI but "words", so other paths delete nothing.
        int num = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                num = db.delete(TABLE_NAME, selection, selectionArgs);
                // 如果num大于0，表明已经删除成功，即数据改变了，则需要通过ContentResolver发出一个事件。
                if (num > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
        }
        return num;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // word 和 detall 是字段名
        String word = values.get("word").toString();
        String detall = values.get("detall").toString();
        Log.d("c1", "uri:" + uri + ";word=" + word + ";detall" + detall + ":uriMatcher.match(uri)="
                + uriMatcher.match(uri));
        switch (uriMatcher.match(uri)) {
            case 1:
                // insert一个values到table_name中，返回新插入行的行id
                long rowId = db.insert(TABLE_NAME, null, values);
                Log.d("c1", "rowId:" + rowId);
                if (rowId > 0) {
                    // 把uri与一个rowId拼接在一起，返回被插入行的URI。
                    Uri wordUri = ContentUris.withAppendedId(Uri
                            .parse("content://" + AUTHORITY + "/words"), rowId);
                    getContext().getContentResolver().notifyChange(wordUri, null);
                    return wordUri;
                }
                break;

            case 2:
                long rowId2 = db.insert("tb_newwords", null, values);
                if (rowId2 > 0) {
                    Uri wordUri = ContentUris.withAppendedId(Uri
                            .parse("content://" + AUTHORITY + "/newwords"), rowId2);
                    getContext().getContentResolver().notifyChange(wordUri, null);
                    return wordUri;
                }
                break;

            default:
                break;
        }
        // Reached for unmatched URIs or failed inserts, so callers get null.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Opens or creates the database file at a fixed absolute path each time the provider is
        // created.
        db = SQLiteDatabase
                .openOrCreateDatabase("/data/data/com.example.c1/" + "test.db3", null);
        // IF NOT EXISTS keeps existing rows when the provider is recreated.
        db.execSQL("create table IF NOT EXISTS " + TABLE_NAME
                + " (_id integer primary key autoincrement," + "word text,detall text);");
        db.execSQL("create table IF NOT EXISTS tb_newwords"
                + " (_id integer primary key autoincrement," + "word text,detall text);");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Remains null for any URI other than "words".
        Cursor cursor = null;//游标
        Log.d("c1", "projection=" + projection);
        Log.d("c1", "selection=" + selection);
        Log.d("c1", "selectionArgs=" + selectionArgs);
        Log.d("c1", "sortOrder=" + sortOrder);
        switch (uriMatcher.match(uri)) {
            case 1:

                cursor = db.query(TABLE_NAME, projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // Always reports zero rows changed.
        return 0;
    }

}
