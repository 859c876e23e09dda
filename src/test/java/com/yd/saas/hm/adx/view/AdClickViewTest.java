package com.yd.saas.hm.adx.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.yd.saas.hm.adx.activity.WebViewActivity;
import com.yd.saas.hm.adx.core.AxLoader;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.core.download.DownloadCache;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.AxInitConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import adserver.AdServer;
import wechat.WeChatProvider;

@RunWith(RobolectricTestRunner.class)
public class AdClickViewTest {

    private static final String REPORT = "api/adx/reportLog";
    private final AdServer server = AdServer.get();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Activity> host;
    private AxNativeModel model;

    @Before
    public void setUp() {
        server.clear();
        AxAdSdk.getInstance().initialize(app, new AxInitConfig.Builder().setAppId("app-1").build());
        // The ad load below starts only after the config request with this app id has reached the
        // server.
        assertTrue(server.await("api/adx/config", "app-1", 5000));
        host = Robolectric.buildActivity(Activity.class).setup();
    }

    private AxNativeModel load(String unit) {
        AdSlot slot = new AdSlot();
        slot.setAdId(unit);
        // Cleared first so waitFor cannot pass on an ad left over from an earlier load.
        model = null;
        new AxLoader().loadNativeAd(app, slot, new AxLoader.NativeAdListener() {
            public void onNativeAdLoad(String requestId, AdLoadMetrics metrics, AxNativeModel data) { model = data; }
            public void onStart() { }
            public void onError(String msg, AdLoadMetrics metrics) { }
            public void onTimeOut(AdLoadMetrics metrics) { }
        });
        // Error and timeout callbacks leave model null, so any failed load fails here after 8 s.
        assertTrue(AdServer.waitFor(() -> model != null, 8000));
        return model;
    }

    /** A click as the ad views make it: click trackers, then the ad's action. */
    private void click(AxNativeModel ad) {
        LMAdBaseController controller = new LMAdBaseController(host.get(), null, ad);
        controller.reportClick(ad.clickUrls, null);
        controller.parseShowType();
        // Runs main-looper work posted by the click, so any activity it starts is recorded before
        // the asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertPage(String url) {
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void aDeeplinkWhoseAppResolvesStartsItAndSendsTheDeepReportsAndTrackers() throws Exception {
        // With this on, startActivity throws when nothing resolves the intent. That is how the
        // missing-app path is reached.
        shadowOf(app).checkActivities(true);
        ComponentName target = new ComponentName("com.example.standin", "com.example.standin.Main");
        // Registers an activity with a VIEW, DEFAULT filter for the "standin" scheme, so the
        // deeplink in the served ad resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("standin");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);

        click(load("click-deeplink"));
        assertEquals("standin://open/page", started().getDataString());
        // The host goes to the background as it would when the other app comes up. The deep
        // reports are awaited only after this.
        host.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.await("track/deep", "", 5000));
        assertTrue(server.await(REPORT, "\"type\":\"ad_deep_start\"", 5000));
        assertTrue(server.await(REPORT, "\"type\":\"ad_deep\"", 5000));
        // Only the deeplink was started. No landing page follows a deeplink that opened.
        assertNull(started());
    }

    @Test
    public void aDeeplinkWhoseAppIsMissingFailsAndFallsToTheLandingPage() {
        shadowOf(app).checkActivities(true);
        click(load("click-deeplink"));
        // A deeplink that cannot resolve is reported with failReason 3 before the landing page
        // opens.
        assertTrue(server.await(REPORT, "\"failReason\":3", 5000));
        assertPage(server.url() + "landing");
    }

    @Test
    public void aLandingPageAdOpensTheInAppPageOrTheBrowserWhenTheAdSaysOutside() {
        AxNativeModel ad = load("click-landing");
        click(ad);
        assertPage(server.url() + "landing");
        // Flips the flag on the same loaded model, so the second click takes the outside-browser
        // path with the same URL.
        ad.isOutsideForWeb = true;
        click(ad);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "landing", browser.getDataString());
    }

    @Test
    public void aDownloadAdIsDownloadedCheckedAndHandedToTheInstallerWithItsTrackers() throws Exception {
        AxNativeModel ad = load("click-download");
        click(ad);
        assertTrue(server.await("track/install_start", "", 8000));
        // Zero wait: both trackers must already be on the server once install_start has arrived.
        assertTrue(server.await("track/download_start", "", 0));
        assertTrue(server.await("track/download_finish", "", 0));
        File saved = new File(DownloadCache.getTargetPath(app, ad.downloadInfo.url));
        // The saved file must match, byte for byte, target/res/resources.ap_.
        assertArrayEquals(Files.readAllBytes(Paths.get("target/res/resources.ap_")), Files.readAllBytes(saved.toPath()));
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a FileProvider content URI naming the saved file, not a file path.
        assertEquals("content://com.yd.saas.hm.adx.adx.fileprovider/lm_download_ext_files/" + saved.getName(),
                install.getData().toString());
        // the system's word that the app is installed
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.standin")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.await("track/install_finish", "", 5000));
    }

    @Test
    public void aMiniProgramAdSendsTheWeChatRequestAndWithoutWeChatFallsToTheLandingPage() throws Exception {
        AxNativeModel ad = load("click-miniprogram");
        click(ad);
        assertPage(server.url() + "landing");

        WeChatProvider.install(app);
        click(ad);
        // Without WeChat the click falls back to the landing page. With it, the first four query
        // values of the request are checked and nothing is started.
        assertEquals(List.of("wx_standin_app", "gh_standin", "pages/index/index", "0"), WeChatProvider.lastQuery.subList(0, 4));
        assertNull(started());
    }
}
