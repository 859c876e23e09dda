package com.yd.saas.hm.adx.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yd.saas.hm.adx.model.CacheAdModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告缓存数据库
 */
public class LMAdCacheDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lm_adx_cache.db";
    private static final String TABLE_NAME = "ad_cache";
    private static final String ID = "_id";
    private static final String AD_UNIT_ID = "ad_unit_id";
    private static final String PRICE = "price";
    private static final String AD_BODY = "ad_body";
    private static final String CURRENT_AD_TIME = "current_ad_time";
    private static final String KEEP_LIVE_TIME = "keep_live_time";
    private static final String RID = "rid";

    private static volatile LMAdCacheDbHelper instance;

    private LMAdCacheDbHelper(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version would keep the old table
        // unchanged.
        super(context, DB_NAME, null, 1);
    }

    public static LMAdCacheDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LMAdCacheDbHelper.class) {
                if (instance == null) {
                    // Holds the application context, so the singleton never keeps an Activity
                    // alive. The first caller's context is the one kept.
                    instance = new LMAdCacheDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps row ids, which serve as cacheId, from being reused after deletes.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AD_UNIT_ID + " TEXT, " + PRICE + " INTEGER, " + AD_BODY + " TEXT, " + CURRENT_AD_TIME + " INTEGER, "
                + KEEP_LIVE_TIME + " INTEGER, " + RID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The ad unit's cached ads, oldest first, with their row ids as cacheId.
     */
    public List<CacheAdModel> query(String adUnitId) {
        List<CacheAdModel> list = new ArrayList<>();
        // Ordered by _id, which with AUTOINCREMENT matches insert order. Database errors propagate
        // to the caller; the cursor is closed either way.
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{ID, PRICE, AD_BODY, CURRENT_AD_TIME,
                KEEP_LIVE_TIME, RID}, AD_UNIT_ID + "=?", new String[]{adUnitId}, null, null, ID)) {
            while (cursor.moveToNext()) {
                CacheAdModel model = new CacheAdModel();
                model.setCacheId(cursor.getLong(0));
                model.setPrice(cursor.getLong(1));
                model.setAdBody(cursor.getString(2));
                model.setCurrentAdTime(cursor.getLong(3));
                model.setKeepLiveTime(cursor.getLong(4));
                model.setRid(cursor.getString(5));
                model.setAdUnitId(adUnitId);
                list.add(model);
            }
        }
        return list;
    }

    public long insert(CacheAdModel model) {
        ContentValues values = new ContentValues();
        values.put(AD_UNIT_ID, model.getAdUnitId());
        values.put(PRICE, model.getPrice());
        values.put(AD_BODY, model.getAdBody());
        values.put(CURRENT_AD_TIME, model.getCurrentAdTime());
        values.put(KEEP_LIVE_TIME, model.getKeepLiveTime());
        values.put(RID, model.getRid());
        // Returns the new row id, or -1 when SQLite rejects the row.
        return getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * One delete per id. Ids that are missing or repeated add 0, so count is the number of rows
     * actually removed.
     */
    public int delete(List<Long> cacheIds) {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        for (Long id : cacheIds) {
            count += db.delete(TABLE_NAME, ID + "=?", new String[]{String.valueOf(id)});
        }
        return count;
    }
}
