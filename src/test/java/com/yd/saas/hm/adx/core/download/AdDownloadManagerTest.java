package com.yd.saas.hm.adx.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.util.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<String> hits = ConcurrentHashMap.newKeySet();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        // The build's own resource package (a zip with a binary manifest) serves as the APK.
        apk = Files.readAllBytes(Paths.get("target/res/resources.ap_"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.add(ex.getRequestURI().getPath());
            byte[] body = ex.getRequestURI().getPath().endsWith(".apk") ? apk : new byte[0];
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadBean bean(String path) {
        DownloadBean bean = new DownloadBean();
        bean.url = base + path;
        bean.downloadMode = 1;
        bean.startDownloadUrlList = List.of(base + "/track/start");
        bean.finishDownloadUrlList = List.of(base + "/track/finish");
        return bean;
    }

    @Test
    public void downloadSavesTheApkHitsTheTrackersAndStartsTheInstaller() throws Exception {
        DownloadBean bean = bean("/app.apk");
        AdDownloadManager.getInstance().startDownload(app, bean, new AdDownloadListener() {
            public void onDownloadStart(DownloadBean b) { events.add("start"); }
            public void onDownloadProgress(DownloadBean b, int p, long d, long t) { }
            public void onDownloadComplete(DownloadBean b, String path) { events.add("complete " + path); }
            public void onInstallStart(DownloadBean b) { events.add("installStart"); }
            public void onInstallComplete(DownloadBean b, String pkg) { events.add("installed"); }
            public void onError(DownloadBean b, int code, String message) { events.add("error " + code + " " + message); }
            public void onCancel(DownloadBean b) { events.add("cancel"); }
        });
        assertTrue(AdServer.waitFor(() -> events.contains("installStart") || events.toString().contains("error"), 5000));
        assertTrue(AdServer.waitFor(() -> hits.contains("/track/finish"), 5000));

        String path = DownloadCache.getTargetPath(app, bean.url);
        assertEquals(List.of("start", "complete " + path, "installStart"), events);
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        assertTrue(hits.contains("/track/start"));
        assertEquals("com.yd.saas.hm.adx", bean.packageName);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.yd.saas.hm.adx.adx.fileprovider/lm_download_ext_files/" + new File(path).getName(),
                install.getData().toString());
    }

    @Test
    public void cancelInTheConfirmDialogDropsTheTask() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadBean bean = bean("/confirm.apk");
        bean.showDownloadConfirm = true;
        AdDownloadManager.getInstance().startDownload(activity, bean, null);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(ResUtils.getId(activity, "lm_confirm_cancel")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hits.isEmpty());

        // The cancelled task no longer blocks the same URL: a second click asks again.
        AdDownloadManager.getInstance().startDownload(activity, bean, null);
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }
}
