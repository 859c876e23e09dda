/*
 * Keeps per-ad state rows in the SQLite table ad_state, each keyed by an ad_info string of the
 * form bundle id, '#', ad id. Callers reach it through one shared instance, and every public
 * method takes its own writable database from the helper, works inside one transaction where it
 * writes, then closes the database in finally. sync replaces the table's active rows from a server
 * list, click records a click, and updateStateByActive advances a row's state counter.
 * queryUnActive lists rows still due for action, and deleteByDeprecated drops stale zero-state
 * rows.
 */
package com.yd.saas.hm.adx.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Package: com.yd.saas.hm.adx.util.DBManager.java    <br/>
 * ClassName: DBManager    <br/>
 */
public class DBManager {

    /**
     * Created on the first getManager call; later calls return this same object and ignore their
     * context argument.
     */
    private static DBManager manager;
    /**
     * Source of every database handle; each method gets a fresh one and closes it itself, so no
     * handle outlives a call.
     */
    private DBHelper helper;

    private DBManager(Context context) {
        helper = new DBHelper(context);
    }

    public static DBManager getManager(Context context) {
        if (manager == null) {
            manager = new DBManager(context);
        }
        return manager;
    }

    /**
     * Expects a map whose "sync_name" key holds a list of row maps; a null argument, an empty map,
     * or a missing or empty list returns without touching the table.
     */
    public synchronized void sync(Object object) {
        SQLiteDatabase database = null;
        boolean isSuccess;
        if (object != null) {
            HashMap<String, ArrayList<HashMap<String, Object>>> data =
                    (HashMap<String, ArrayList<HashMap<String, Object>>>) object;
            try {
                if (data.size() == 0) {
                    return;
                }
                ArrayList<HashMap<String, Object>> values = data.get("sync_name");
                if (values == null || values.size() == 0) {
                    return;
                }

                // Runs before getDatabase because deleteActive opens and closes its own handle; a
                // new handle is taken afterwards for the inserts.
                isSuccess = deleteActive();
                database = getDatabase();
                if (database == null) {
                    return;
                }
                database.beginTransaction();
                // When the delete failed no rows are written, but the empty transaction is still
                // committed.
                if (isSuccess) {
                    for (HashMap<String, Object> hashMap : values) {
                        Object[] objs = new Object[6];
                        // Missing fields fall back to an empty bundle id, zero ids, zero state and
                        // the current time, so every placeholder gets a value.
                        objs[0] = AXAdUtil.isEmpty(hashMap.get("bundleid")) ? "" : hashMap.get("bundleid");
                        objs[1] = AXAdUtil.isEmpty(hashMap.get("adid")) ? 0 : hashMap.get("adid");
                        objs[2] = AXAdUtil.isEmpty(hashMap.get("cid")) ? 0 : hashMap.get("cid");
                        objs[3] = AXAdUtil.isEmpty(hashMap.get("i_date")) ? AXAdUtil.currentTime() : hashMap.get("i_date");
                        objs[4] = AXAdUtil.isEmpty(hashMap.get("state")) ? 0 : hashMap.get("state");
                        // Built from the already defaulted values, so a row without bundleid and
                        // adid gets the key "#0".
                        objs[5] = parseAdInfo(objs[0], objs[1]);
                        String insert_sql =
                                String.format(Locale.getDefault(), "REPLACE INTO %s (%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)",
                                        "ad_state",
                                        "bundle_id",
                                        "adid",
                                        "cid",
                                        "i_date",
                                        "state",
                                        "ad_info"
                                );
                        // Every value is bound as a string; REPLACE overwrites any existing row
                        // that conflicts with the new one on a unique constraint.
                        database.execSQL(insert_sql, new Object[]{
                                String.valueOf(objs[0]),
                                String.valueOf(objs[1]),
                                String.valueOf(objs[2]),
                                String.valueOf(objs[3]),
                                String.valueOf(objs[4]),
                                String.valueOf(objs[5])
                        });
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e("sync has an exception cause by:" + AXAdUtil.getCause(e));
            } finally {
                if (database != null) {
                    try {
                        database.endTransaction();
                    } catch (Exception e) {
                        LogUtils.e("sync has an exception cause by:" + AXAdUtil.getCause(e));
                    }
                    if (database.isOpen()) {
                        database.close();
                    }
                }
            }
        }
    }


    /**
     * Finds the row for bundleid and adid and either updates it or inserts a new one, all in one
     * transaction that is rolled back on any exception.
     */
    public synchronized void click(String bundleid, int adid, int cid, String state, String time) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return;
        }
        Cursor cursor = null;
        try {
            database.beginTransaction();
            // An empty state counts as "0"; a state that is not a number makes parseInt throw,
            // which lands in the catch and leaves the table unchanged.
            state = AXAdUtil.isEmpty(state) ? String.valueOf(0) : state;
            if (AXAdUtil.isEmpty(time)) {
                // A missing time becomes a fixed past timestamp for a positive state and the
                // current time otherwise.
                time = Integer.parseInt(state) > 0 ? "2015-01-01 00:00:00" : AXAdUtil.currentTime();
            }
            String ad_info = parseAdInfo(bundleid, adid);
            String query_sql = String.format("SELECT %s, %s FROM %s WHERE %s=?",
                    "_id",
                    "state",
                    "ad_state",
                    "ad_info"
            );
            cursor = database.rawQuery(query_sql, new String[]{ad_info});
            if (cursor.moveToFirst()) {
                int _id = cursor.getInt(0);
                int dbState = cursor.getInt(1);
                String update_sql = "";
                Object[] update_args = new Object[0];
                // For an active row the date and state are rewritten only when the stored state
                // differs from the given one; an equal state leaves update_sql empty and nothing
                // runs.
                if (dbState > 0) {
                    if (!String.valueOf(dbState).equals(state)) {
                        update_sql = String.format("UPDATE %s SET %s=?,%s=? WHERE %s='%s'",
                                "ad_state",
                                "i_date",
                                "state",
                                "_id",
                                _id
                        );
                        update_args = new Object[]{time, state};
                    }
                } else {
                    // A row with state zero or below only gets its date refreshed to now; the
                    // passed state and time are not used here.
                    update_sql = String.format("UPDATE %s SET %s='%s' WHERE %s='%s'",
                            "ad_state",
                            "i_date",
                            AXAdUtil.currentTime(),
                            "_id",
                            _id
                    );
                }

                if (!AXAdUtil.isEmpty(update_sql)) {
                    database.execSQL(update_sql, update_args);
                }
            } else {
                // A new row takes only ad_info, adid, bundle_id and cid; adid and cid are
                // formatted into the SQL as integers, the two strings are bound.
                String insert_sql = String.format(Locale.getDefault(), "INSERT INTO %s (%s,%s,%s,%s) VALUES (?,%d,?,%d)",
                        "ad_state",
                        "ad_info",
                        "adid",
                        "bundle_id",
                        "cid",
                        adid,
                        cid
                );
                database.execSQL(insert_sql, new Object[]{ad_info, bundleid});
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e("click has an exception cause by:" + AXAdUtil.getCause(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    LogUtils.e("click has an exception cause by:" + AXAdUtil.getCause(e));
                }
                if (database.isOpen()) {
                    database.close();
                }
            }
        }
    }


    /**
     * Removes every row with a state above zero; returns false only when no database could be
     * opened or the delete threw, otherwise true.
     */
    private synchronized boolean deleteActive() {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return false;
        }
        try {
            database.beginTransaction();
            String delete_sql = String.format(Locale.getDefault(), "DELETE FROM %s WHERE %s>%d",
                    "ad_state",
                    "state",
                    0
            );
            database.execSQL(delete_sql);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e("deleteActive has an exception cause by:" + AXAdUtil.getCause(e));
            return false;
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    LogUtils.e("deleteActive has an exception cause by:" + AXAdUtil.getCause(e));
                }
                if (database.isOpen()) {
                    database.close();
                }
            }
        }
        return true;
    }

    /**
     * Returns the ad_info strings of matching rows, or an empty list when the database cannot be
     * opened or the query fails.
     */
    public synchronized ArrayList<String> queryUnActive() {
        SQLiteDatabase database = getDatabase();
        ArrayList<String> infos = new ArrayList<>();
        if (database == null) {
            return infos;
        }
        try {
            /**
             * SELECT ad_info FROM ad_state WHERE state <>7 AND (i_date < DATE('NOW') AND state>0) OR (JULIANDAY('NOW','LOCALTIME') - JULIANDAY(i_date)<1 AND state=0)
             */
            String query_sql = String.format(Locale.getDefault(),
                    "SELECT %s FROM %s WHERE %s <>7 AND (%s < DATE('NOW') AND %s>0) OR (JULIANDAY('NOW','LOCALTIME') - JULIANDAY(%s)<1 AND %s=0)",
                    "ad_info",
                    "ad_state",
                    "state",
                    "i_date",
                    "state",
                    "i_date",
                    "state"
            );
            Cursor cursor = database.rawQuery(query_sql, null);
            while (cursor.moveToNext()) {
                infos.add(cursor.getString(0));
            }
            cursor.close();
            return infos;
        } catch (Exception e) {
            LogUtils.e("queryUnActive has an exception cause by:" + AXAdUtil.getCause(e));
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return infos;
    }


    /**
     * Sets the matching row's date to now and adds one to its state, so a state of 2 becomes 3;
     * when no row has this key nothing changes.
     */
    public synchronized void updateStateByActive(String bundleid, int adid) {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return;
        }
        try {
            database.beginTransaction();
            String ad_info = parseAdInfo(bundleid, adid);
            String update_sql =
                    String.format(Locale.getDefault(), "UPDATE %s SET %s=?, %s=%s+1 WHERE %s=?",
                            "ad_state",
                            "i_date",
                            "state",
                            "state",
                            "ad_info"
                    );
            database.execSQL(update_sql, new Object[]{String.valueOf(AXAdUtil.currentTime()), ad_info});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e("updateStateByActive cause by:" + AXAdUtil.getCause(e));
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    LogUtils.e("updateStateByActive cause by:" + AXAdUtil.getCause(e));
                }
                if (database.isOpen()) {
                    database.close();
                }
            }
        }
    }

    /**
     * Deletes state-zero rows whose date lies more than one day before the current local time;
     * rows with a positive state are kept.
     */
    public synchronized void deleteByDeprecated() {
        SQLiteDatabase database = getDatabase();
        if (database == null) {
            return;
        }
        try {
            database.beginTransaction();
            database.delete("ad_state",
                    "JULIANDAY('NOW','LOCALTIME') - JULIANDAY(i_date) > 1 AND state=0",
                    null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.e("deleteByDeprecated cause by:" + AXAdUtil.getCause(e));
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    LogUtils.e("deleteByDeprecated cause by:" + AXAdUtil.getCause(e));
                }
                if (database.isOpen()) {
                    database.close();
                }
            }
        }
    }


    /**
     * Returns null instead of throwing when the helper cannot open the database; every caller
     * checks for null and returns early.
     */
    public synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            // database unavailable; callers handle null
        }
        return database;
    }


    /**
     * Joins the two values with '#', so "com.a" and 12 give "com.a#12"; a null value is written as
     * "null".
     */
    public static String parseAdInfo(Object bundleid, Object adid) {
        return bundleid + "#" + adid;
    }

}
