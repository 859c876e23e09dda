/*
 * Opens the SQLite database named by DB_NAME at schema version 1 and creates the ad_state table
 * the first time the file is opened. onUpgrade is empty, so raising the version number changes
 * nothing in an existing table. The column-name constants give callers one place for the names
 * used in createAdSql.
 */
package com.yd.saas.hm.adx.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * This field is not final, and it is read when the one-argument constructor runs. Changing it
     * beforehand therefore opens a different database file.
     */
    public static String DB_NAME = "user_ad_state.db";

    public static final String TABLE_NAME = "ad_state";
    public static final String ID = "_id";
    public static final String BUNDLEID = "bundle_id";
    public static final String ADID = "adid";
    public static final String CID = "cid";
    public static final String INSERT_DATE = "i_date";
    public static final String STATE = "state";
    public static final String AD_INFO = "ad_info";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context) {
        this(context, DBHelper.DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not yet exist. IF NOT EXISTS also makes a repeated
        // call harmless.
        db.execSQL(createAdSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * _id as INTEGER PRIMARY KEY is assigned automatically when omitted. i_date defaults to the
     * local time as text, and state defaults to 0. Because ad_info is UNIQUE, inserting a row
     * whose ad_info already exists fails with a constraint error.
     */
    public final static String createAdSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY,"
            + BUNDLEID + " TEXT NOT NULL, "
            + ADID + " INTEGER NOT NULL, "
            + CID + " INTEGER NOT NULL, "
            + INSERT_DATE + " TIMESTAMP NOT NULL DEFAULT (DATETIME('NOW','LOCALTIME')) NOT NULL, "
            + STATE + " INTEGER NOT NULL DEFAULT 0, "
            + AD_INFO + " TEXT NOT NULL UNIQUE" // 添加 UNIQUE 约束
            + ")";

}
