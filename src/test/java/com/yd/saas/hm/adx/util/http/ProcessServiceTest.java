package com.yd.saas.hm.adx.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.yd.saas.hm.adx.util.AXHandler;
import com.yd.saas.hm.adx.util.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProcessServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageBroadcastsActivateAndDropTheAppsRecords() throws InterruptedException {
        Robolectric.buildService(ProcessService.class).create();
        DBManager db = DBManager.getManager(app);
        // Ad clicks leave state-0 records.
        db.click("com.ad.app", 7, 1, "0", null);
        db.click("com.other", 8, 1, "0", null);

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.ad.app", false);
        assertEquals(Map.of("com.ad.app#7", 1, "com.other#8", 0), states(db));

        // The update that follows sends ADDED and REPLACED again: the record is activated once,
        // and the REMOVED of an update keeps it.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.ad.app", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.ad.app", true);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.ad.app", true);
        assertEquals(Map.of("com.ad.app#7", 1, "com.other#8", 0), states(db));

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.ad.app", false);
        assertEquals(Map.of("com.other#8", 0), states(db));
    }

    private void broadcast(String action, String pkg, boolean replacing) throws InterruptedException {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver hands its work to the serial worker; this runs after it.
        CountDownLatch done = new CountDownLatch(1);
        AXHandler.postWork(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static Map<String, Integer> states(DBManager db) {
        Map<String, Integer> states = new HashMap<>();
        SQLiteDatabase database = db.getDatabase();
        try (Cursor cursor = database.rawQuery("SELECT ad_info, state FROM ad_state", null)) {
            while (cursor.moveToNext()) {
                states.put(cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            database.close();
        }
        return states;
    }
}
