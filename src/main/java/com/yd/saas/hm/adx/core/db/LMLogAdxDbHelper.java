package com.yd.saas.hm.adx.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.media.AdLog;
import com.yd.saas.hm.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 日志上报数据库：待上报的AdLog按类型排队，上传成功后删除
 */
public class LMLogAdxDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lm_adx_log.db";
    private static final String TABLE_NAME = "ad_log";
    private static final String ID = "_id";
    private static final String LOG_TYPE = "log_type";
    private static final String CONTENT = "content";

    private static volatile LMLogAdxDbHelper instance;

    private LMLogAdxDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static LMLogAdxDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LMLogAdxDbHelper.class) {
                if (instance == null) {
                    instance = new LMLogAdxDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A null content value fails the NOT NULL constraint, and insert then returns -1.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LOG_TYPE + " INTEGER NOT NULL, " + CONTENT + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Errors are logged and turned into -1, so callers must check the returned id.
     */
    public long insert(int logType, AdLog log) {
        try {
            ContentValues values = new ContentValues();
            values.put(LOG_TYPE, logType);
            values.put(CONTENT, GsonUtils.toJson(log));
            return getWritableDatabase().insert(TABLE_NAME, null, values);
        } catch (Throwable e) {
            LogUtils.e(e);
            return -1;
        }
    }

    /**
     * The oldest logs of the type, at most limit, by row id.
     */
    public LinkedHashMap<Long, AdLog> query(int logType, int limit) {
        LinkedHashMap<Long, AdLog> logs = new LinkedHashMap<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{ID, CONTENT}, LOG_TYPE + "=?",
                new String[]{String.valueOf(logType)}, null, null, ID, String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                logs.put(cursor.getLong(0), GsonUtils.fromJson(cursor.getString(1), AdLog.class));
            }
        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return logs;
    }

    /**
     * There is no transaction. A failure stops at that id, and ids already deleted stay deleted.
     */
    public void delete(List<Long> ids) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (Long id : ids) {
                db.delete(TABLE_NAME, ID + "=?", new String[]{String.valueOf(id)});
            }
        } catch (Throwable e) {
            LogUtils.e(e);
        }
    }
}
