package com.yd.saas.hm.adx.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.util.AXHandler;
import com.yd.saas.hm.adx.util.DBManager;
import com.yd.saas.hm.adx.util.LogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProcessServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageBroadcastsActivateAndDropTheAppsRecords() throws InterruptedException {
        // Creating the service registers the receiver that the package broadcasts below reach.
        Robolectric.buildService(ProcessService.class).create();
        DBManager db = DBManager.getManager(app);
        // Ad clicks leave state-0 records.
        db.click("com.ad.app", 7, 1, "0", null);
        db.click("com.other", 8, 1, "0", null);

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.ad.app", false);
        // ADDED switches only the matching package's record to 1.
        assertEquals(Map.of("com.ad.app#7", 1, "com.other#8", 0), states(db));

        // The update that follows sends ADDED and REPLACED again: the record is activated once,
        // and the REMOVED of an update keeps it.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.ad.app", true);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.ad.app", true);
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.ad.app", true);
        assertEquals(Map.of("com.ad.app#7", 1, "com.other#8", 0), states(db));

        // A REMOVED that is not part of an update deletes the package's records.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.ad.app", false);
        assertEquals(Map.of("com.other#8", 0), states(db));
    }

    @Test
    public void destroyedBeforeAnyTaskItDoesNotRestart() {
        Robolectric.buildService(ProcessService.class).create().destroy();
        // With no task running, destroying the service schedules no restart.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void destroyedMidCheckItRestartsWithTheRunTimeSoFarAndEndsItsWorker() throws InterruptedException {
        appOnTop("com.ad.app");
        ServiceController<ProcessService> service = Robolectric.buildService(ProcessService.class).create();
        // A restart that carried 20 s counts on from there.
        service.get().onStartCommand(task("com.ad.app", "7", "60", 20), 0, 1);
        awaitLog("累计为：25 【pkgName#adid=com.ad.app#7】");
        service.destroy();
        // The restart intent carries the run time counted so far, 25.
        assertEquals(25, shadowOf(app).getNextStartedService().getIntExtra("destroyTime", 0));
        awaitLog("检测线程结束 【pkgName#adid=com.ad.app#7】");
    }

    @Test
    public void aTaskWithoutRunTimeEndsAndTheNextTaskIsKept() throws InterruptedException {
        appOnTop("com.ad.app");
        ServiceController<ProcessService> service = Robolectric.buildService(ProcessService.class).create();
        // A run time of "0" ends the check at once.
        service.get().onStartCommand(task("com.other", "8", "0", 0), 0, 1);
        awaitLog("检测线程结束 【pkgName#adid=com.other#8】");
        // The ended worker's run() is still queued on the main thread when the next task arrives.
        service.get().onStartCommand(task("com.ad.app", "9", "60", 0), 0, 2);
        awaitLog("累计为：5 【pkgName#adid=com.ad.app#9】");
        service.destroy();
        // The restart carries the live task com.ad.app#9, not the one that ended earlier.
        DownloadBean carried = (DownloadBean) shadowOf(app).getNextStartedService().getSerializableExtra("adInfo");
        assertEquals("com.ad.app#9", carried.process_name + "#" + carried.adid);
    }

    @Test
    public void aCheckStopsTheServiceWhenTheSdkIsNoLongerRunning() throws InterruptedException {
        // No task of this app is running.
        ServiceController<ProcessService> service = Robolectric.buildService(ProcessService.class).create();
        service.get().onStartCommand(task("com.ad.app", "10", "60", 0), 0, 1);
        awaitLog("检测线程结束 【pkgName#adid=com.ad.app#10】");
        // The service stops itself and schedules no restart when the app has no running task.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedService());
        service.destroy();
    }

    /** This app has a task, and pkg is the foreground process. */
    private void appOnTop(String pkg) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, "Main");
        shadowOf(am).setTasks(Arrays.asList(task));
        ActivityManager.RunningAppProcessInfo top = new ActivityManager.RunningAppProcessInfo(pkg, 1, null);
        top.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 2, null);
        self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Arrays.asList(top, self));
    }

    private Intent task(String pkg, String adid, String runtime, int destroyTime) {
        // The tests follow the check through the service's log, which an earlier init may have turned off.
        LogUtils.getConfig().setConsoleSwitch(true);
        DownloadBean bean = new DownloadBean();
        bean.process_name = pkg;
        bean.adid = adid;
        bean.runtime = runtime;
        return new Intent(app, ProcessService.class).putExtra("adInfo", bean).putExtra("destroyTime", destroyTime);
    }

    /** Waits for the service's log line; the main looper runs only between looks. */
    private static void awaitLog(String text) throws InterruptedException {
        // Polls for about 5 s at most (100 × 50 ms) before failing.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CheckAppRunService")) {
                if (item.msg.contains(text)) return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        fail("no log: " + text);
    }

    private void broadcast(String action, String pkg, boolean replacing) throws InterruptedException {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(intent);
        // Idling delivers the broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver hands its work to the serial worker; this runs after it.
        CountDownLatch done = new CountDownLatch(1);
        // Work posted here runs after work posted earlier, so the latch opens only when the
        // receiver's work is done.
        AXHandler.postWork(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static Map<String, Integer> states(DBManager db) {
        Map<String, Integer> states = new HashMap<>();
        SQLiteDatabase database = db.getDatabase();
        // ad_info holds the "pkg#adid" key compared in the tests.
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
