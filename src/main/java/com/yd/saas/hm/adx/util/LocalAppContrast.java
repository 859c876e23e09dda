package com.yd.saas.hm.adx.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用安装、更新、卸载广播，与本地广告记录(ad_state)对比：
 * 安装或更新时激活该包名尚未激活的记录，卸载时删除该包名的记录
 */
public class LocalAppContrast extends BroadcastReceiver {
    private static final String TAG = "LocalAppContrast";

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package broadcasts the data is a package: URI, and its scheme-specific part is the
        // package name.
        Uri data = intent != null ? intent.getData() : null;
        if (data == null || AXAdUtil.isEmpty(data.getSchemeSpecificPart())) {
            return;
        }
        final String action = intent.getAction();
        final String pkgName = data.getSchemeSpecificPart();
        // An update also sends PACKAGE_REMOVED with EXTRA_REPLACING; the app stays installed.
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // The application context is taken because the work runs later on another thread.
        final DBManager dbManager = DBManager.getManager(context.getApplicationContext());
        // The database work runs off the main thread.
        AXHandler.postWork(new Runnable() {
            @Override
            public void run() {
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    activate(dbManager, pkgName);
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                    delete(dbManager, pkgName);
                }
            }
        });
    }

    /**
     * Only rows still at state 0 (clicked, not yet installed) are activated, so the ADDED and
     * REPLACED of one update count once.
     */
    private static void activate(DBManager dbManager, String pkgName) {
        // Locking on the shared manager keeps activate and delete for the same rows from running
        // at once.
        synchronized (dbManager) {
            List<Integer> adids = new ArrayList<>();
            SQLiteDatabase database = dbManager.getDatabase();
            if (database == null) {
                return;
            }
            try {
                Cursor cursor = database.rawQuery("SELECT " + DBHelper.ADID + " FROM " + DBHelper.TABLE_NAME
                        + " WHERE " + DBHelper.BUNDLEID + "=? AND " + DBHelper.STATE + "=0", new String[]{pkgName});
                while (cursor.moveToNext()) {
                    adids.add(cursor.getInt(0));
                }
                cursor.close();
            } catch (Exception e) {
                LogUtils.e("activate has an exception cause by:" + AXAdUtil.getCause(e));
            } finally {
                // The handle from getDatabase is closed after every operation, whether it
                // succeeded or failed.
                if (database.isOpen()) {
                    database.close();
                }
            }
            // The ids are collected and the query handle closed before each row is updated. A
            // failed query leaves the list empty, and then nothing is activated.
            for (int adid : adids) {
                LogUtils.w(TAG, "应用已安装，激活记录 " + DBManager.parseAdInfo(pkgName, adid));
                dbManager.updateStateByActive(pkgName, adid);
            }
        }
    }

    private static void delete(DBManager dbManager, String pkgName) {
        synchronized (dbManager) {
            SQLiteDatabase database = dbManager.getDatabase();
            if (database == null) {
                return;
            }
            try {
                // This removes every row for the package whatever its state. A package with no
                // rows logs a count of 0.
                int count = database.delete(DBHelper.TABLE_NAME, DBHelper.BUNDLEID + "=?", new String[]{pkgName});
                LogUtils.w(TAG, "应用已卸载，删除记录 " + pkgName + " 共" + count + "条");
            } catch (Exception e) {
                LogUtils.e("delete has an exception cause by:" + AXAdUtil.getCause(e));
            } finally {
                if (database.isOpen()) {
                    database.close();
                }
            }
        }
    }
}
