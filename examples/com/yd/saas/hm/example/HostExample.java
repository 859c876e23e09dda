// The start: does the mediation host's part against the ad-server stand-in (stubs/adserver) and
// prints what happens. Run: mvn -B test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
package com.yd.saas.hm.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yd.saas.hm.adx.contract.CommonConstants;
import com.yd.saas.hm.adx.util.http.LMHttpUtil;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.VelmeraCustomController;
import com.yd.saas.hm.media.adapter.VelmeraAppOpenAdapter;
import com.yd.saas.hm.media.adapter.VelmeraBannerAdAdapter;
import com.yd.saas.hm.media.adapter.VelmeraInterstitialAdapter;
import com.yd.saas.hm.media.adapter.VelmeraNativeAdAdapter;
import com.yd.saas.hm.media.adapter.VelmeraRewardedAdapter;
import com.yd.saas.hm.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.yd.saas.hm.media.adapter.listener.VelmeraBannerListener;
import com.yd.saas.hm.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.yd.saas.hm.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.yd.saas.hm.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraAppOpenPlatformParams;
import com.yd.saas.hm.media.adapter.params.VelmeraInitAdapterParams;
import com.yd.saas.hm.media.bannerAd.VelmeraBannerMaterial;
import com.yd.saas.hm.media.nativeAd.VelmeraNativeAdView;
import com.yd.saas.hm.media.nativeAd.VelmeraNativeMaterial;
import com.yd.saas.hm.platform.adapters.LMPlatformAdapter;
import com.yd.saas.hm.sdk.VelmeraSdkConfiguration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * One AdServer serves the whole run. Every request URL and expected value below is built from
     * its url().
     */
    private final AdServer server = AdServer.get();
    private Activity activity;
    private LinearLayout screen;

    private static void print(String line) {
        System.out.println("[host] " + line);
    }

    /**
     * Formats an adapter error as "code message" for the printed log.
     */
    private static String err(VelmeraAdapterError e) {
        return e.getCode() + " " + e.getMessage();
    }

    /** Lets the main looper's clock move on by ms (countdowns tick), the SDK's threads running meanwhile. */
    private static void run(long ms) {
        // Each 100 ms step first pauses briefly in real time (the condition is never true), so the
        // SDK's background threads can progress, then moves the looper clock. run(1000) is 10
        // steps. run(150) rounds up to 2 steps, i.e. 200 ms.
        for (long t = 0; t < ms; t += 100) {
            AdServer.waitFor(() -> false, 20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The system's part: an Activity on screen (Robolectric leaves its window GONE on SDK 35). */
    private static <T extends Activity> T onScreen(T activity) {
        // Makes the window visible so that isShown() holds for its views. callToAction skips views
        // that are not shown.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Runs whatever the visibility change posted before the Activity is used.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        // TestApplication (robolectric.properties) started the stand-in and set CommonConstants.baseUrl
        // to the Base64 of its URL before anything loaded LMHttpUtil; this checks it took.
        print("ad server stand-in " + server.url() + ", baseUrl " + CommonConstants.baseUrl);
        // Must match exactly, because every ad request and tracker path is server.url() plus a
        // path.
        assertEquals(server.url(), LMHttpUtil.BASE_URL);
        // setup() drives the Activity through create, start and resume before it is made visible.
        activity = onScreen(Robolectric.buildActivity(Activity.class).setup().get());
        screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);
        VelmeraSdkConfiguration.setApplication(activity.getApplication());

        LMPlatformAdapter platform = new LMPlatformAdapter(new Logger());
        Bundle initExtras = new Bundle();
        initExtras.putString("app_id", "app-1");
        platform.initialize(new VelmeraInitAdapterParams() {
            public Bundle getCustomExtraParameters() { return initExtras; }
            public boolean debugMode() { return true; }
            public VelmeraCustomController getCustomController() { return null; }
        }, activity, (status, msg) -> print("init " + status + " " + msg));
        // Blocks until a config request carrying "app-1" has arrived, for up to 5000 ms, so the
        // loads below run after the SDK has asked for its config.
        server.await("api/adx/config", "app-1", 5000);
        // Only the token's length is printed, not the token itself.
        platform.getS2SBidToken("banner-image", token -> print("bid token " + token.length() + " chars"));

        // The order matters. Each format removes its own views before the next one starts, and the
        // rewarded step discards the Activities opened by earlier taps.
        splash(platform.createAppOpenAdapter());
        banner(platform.createBannerAdapter());
        interstitial(platform.createVelmeraInterstitialAdapter());
        reward(platform.createRewardedAdapter());
        nativeAd(platform.createNativeAdapter());

        // Gives late report logs and tracker hits 2000 ms of looper time to reach the server
        // before they are listed.
        run(2000);
        print("the stand-in received:");
        for (String body : server.received("api/adx/config")) print("  config request " + body);
        for (String body : server.received("api/adx/server")) {
            print("  ad request " + JsonParser.parseString(body).getAsJsonObject().get("zone"));
        }
        for (String body : server.received("api/adx/reportLog")) {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject log = e.getAsJsonObject();
                // Dropped before printing because requestId comes from a random UUID and the
                // creation time varies, so the printed logs stay comparable between runs.
                log.remove("adCreateTime");
                log.remove("requestId");
                print("  report log " + log);
            }
        }
        // tracker hits are recorded under their own track/... paths
        for (String kind : new String[]{"imp", "click", "reward"}) {
            for (String q : server.received("track/" + kind)) print("  tracker track/" + kind + "?" + q);
        }
    }

    /** What the host hands an adapter for one load or show of the unit. */
    private VelmeraAppOpenPlatformParams params(String unit, VelmeraAdFormat format, ViewGroup container) {
        Bundle extras = new Bundle();
        // Every ad request of this unit goes to the server's api/adx/server path.
        extras.putString("request_url", server.url() + "api/adx/server");
        // Each call makes a fresh UUID. Load and show share one request only where the same params
        // object is passed to both, as in splash, interstitial and rewarded.
        VelmeraAdInfo info = new VelmeraAdInfo(format, unit, UUID.randomUUID().toString(), 0, 0,
                unit, "LM", "CNY", System.currentTimeMillis());
        // singletonMap is immutable. The HashMap copy lets the callee add or remove entries
        // without an UnsupportedOperationException.
        Map<String, Object> local = new HashMap<>(Collections.singletonMap("customId", "user-1"));
        return new VelmeraAppOpenPlatformParams() {
            public String adUnitId() { return unit; }
            public boolean isBiddingAd() { return true; }
            public Bundle getCustomExtraParameters() { return extras; }
            public Map<String, Object> getLocalExtraParameters() { return local; }
            public VelmeraAdInfo getAdInfo() { return info; }
            public int getTimeOut() { return 5; }
            // Null for every format except splash, which renders into this container.
            public ViewGroup getAppOpenViewGroup() { return container; }
        };
    }

    /** A user's tap on the ad: on its call-to-action ("点击...") when it shows one, else on the ad's view. */
    private static void tap(View ad) {
        // Prefers the call-to-action and falls back to the view itself when none is found.
        View target = callToAction(ad);
        target = target != null ? target : ad;
        print("  user taps " + target.getClass().getSimpleName()
                + (target instanceof TextView ? " '" + ((TextView) target).getText() + "'" : ""));
        // performClick runs only the click listeners; no touch events are sent. run(500) then lets
        // the click's work finish.
        target.performClick();
        run(500);
    }

    /**
     * Depth-first search that returns the first match in child order. A match must be shown, have
     * a click listener and carry text starting with "点击", so plain labels are never chosen.
     */
    private static View callToAction(View v) {
        if (v instanceof TextView && v.isShown() && v.hasOnClickListeners()
                && ((TextView) v).getText().toString().startsWith("点击")) return v;
        // The instanceof test in the condition ends the loop at once for a leaf View.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = callToAction(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void splash(VelmeraAppOpenAdapter adapter) {
        print("-- splash");
        FrameLayout container = new FrameLayout(activity);
        // -1 is MATCH_PARENT. The height is 1200 px.
        screen.addView(container, new LinearLayout.LayoutParams(-1, 1200));
        VelmeraAppOpenPlatformParams p = params("splash-image", VelmeraAdFormat.APPOPEN, container);
        // A one-element array, because the anonymous listener can only write to an effectively
        // final local.
        boolean[] loaded = {false};
        VelmeraAppOpenAdapterListener l = new VelmeraAppOpenAdapterListener() {
            public void onAppOpenAdLoaded(Bundle extra, Object ad) { loaded[0] = true; print("splash loaded " + extra); }
            public void onAppOpenAdLoadFailed(Object ad, VelmeraAdapterError e) { print("splash load failed " + err(e)); }
            public void onAppOpenAdDisplayed(Object ad) { print("splash displayed"); }
            public void onAppOpenAdDisplayFailed(Object ad, VelmeraAdapterError e) { print("splash display failed " + err(e)); }
            public void onAppOpenAdClicked(Object ad) { print("splash clicked"); }
            public void onAppOpenAdHidden(Object ad) { print("splash hidden"); }
        };
        adapter.loadAppOpenAd(p, activity, l);
        // Gives up on this format after 8000 ms without a load, and the remaining formats still
        // run.
        if (!AdServer.waitFor(() -> loaded[0], 8000)) return;
        // Uses the same params as the load, so show refers to the same ad info.
        adapter.showAppOpenAd(p, activity, l);
        run(1000);
        tap(container);
        adapter.onBidingCallback(true, new VelmeRaLossInfo(120));
        adapter.destroy();
        // Removed so the splash container does not take screen space from the formats that follow.
        screen.removeView(container);
    }

    private void banner(VelmeraBannerAdAdapter adapter) {
        print("-- banner");
        VelmeraBannerMaterial[] loaded = {null};
        adapter.loadBannerAd(params("banner-image", VelmeraAdFormat.BANNER, null), activity, new VelmeraBannerListener() {
            public void onAdViewLoaded(VelmeraBannerMaterial m, Bundle extra) { loaded[0] = m; print("banner loaded " + extra); }
            public void onAdViewLoadFailed(VelmeraBannerMaterial m, VelmeraAdapterError e) { print("banner load failed " + err(e)); }
            public void onAdViewClicked(VelmeraBannerMaterial m) { print("banner clicked"); }
            public void onAdViewShow(VelmeraBannerMaterial m) { print("banner shown"); }
            public void onAdViewCollapsed(VelmeraBannerMaterial m) { print("banner collapsed"); }
        });
        if (!AdServer.waitFor(() -> loaded[0] != null, 8000)) return;
        // The host, not the SDK, puts the banner view on screen.
        View view = loaded[0].getBannerView();
        screen.addView(view);
        run(1000);
        tap(view);
        adapter.onBidingCallback(true, new VelmeRaLossInfo(100));
        adapter.destroy();
        screen.removeView(view);
    }

    private void interstitial(VelmeraInterstitialAdapter adapter) {
        print("-- interstitial");
        VelmeraAppOpenPlatformParams p = params("inter-image", VelmeraAdFormat.INTERSTITIAL, null);
        boolean[] loaded = {false};
        VelmeraInterstitialAdapterListener l = new VelmeraInterstitialAdapterListener() {
            public void onInterstitialAdLoaded(Bundle extra, Object ad) { loaded[0] = true; print("interstitial loaded " + extra); }
            public void onInterstitialAdLoadFailed(Object ad, VelmeraAdapterError e) { print("interstitial load failed " + err(e)); }
            public void onInterstitialAdDisplayed(Object ad) { print("interstitial displayed"); }
            public void onInterstitialAdDisplayFailed(Object ad, VelmeraAdapterError e) { print("interstitial display failed " + err(e)); }
            public void onInterstitialAdClicked(Object ad) { print("interstitial clicked"); }
            public void onInterstitialAdHidden(Object ad) { print("interstitial hidden"); }
        };
        adapter.loadInterstitialAd(p, activity, l);
        if (!AdServer.waitFor(() -> loaded[0], 8000)) return;
        adapter.showInterstitialAd(p, activity, l);
        run(1000);
        // The interstitial shows as a Dialog. If no Dialog appeared there is nothing to tap, and
        // the step moves on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) tap(dialog.getWindow().getDecorView());
        adapter.onBidingCallback(true, new VelmeRaLossInfo(110));
        adapter.destroy();
    }

    private void reward(VelmeraRewardedAdapter adapter) throws ClassNotFoundException {
        print("-- rewarded");
        VelmeraAppOpenPlatformParams p = params("reward-image", VelmeraAdFormat.REWARDED, null);
        // Slot 0 is set on load and slot 1 on reward.
        boolean[] loaded = {false, false};
        VelmeraRewardedAdapterListener l = new VelmeraRewardedAdapterListener() {
            public void onRewardedAdLoaded(Bundle extra, Object ad) { loaded[0] = true; print("rewarded loaded " + extra); }
            public void onRewardedAdLoadFailed(Object ad, VelmeraAdapterError e) { print("rewarded load failed " + err(e)); }
            public void onRewardedAdDisplayed(Object ad) { print("rewarded displayed"); }
            public void onRewardedAdDisplayFailed(Object ad, VelmeraAdapterError e) { print("rewarded display failed " + err(e)); }
            public void onRewardedAdClicked(Object ad) { print("rewarded clicked"); }
            public void onRewardedAdHidden(Object ad) { print("rewarded hidden"); }
            public void onUserRewarded(Object ad) { loaded[1] = true; print("user rewarded"); }
        };
        adapter.loadRewardedAd(p, activity, l);
        if (!AdServer.waitFor(() -> loaded[0], 8000)) return;
        while (shadowOf(activity.getApplication()).getNextStartedActivity() != null) ; // earlier clicks' pages
        // With the queue drained, the next started intent can only come from this show call.
        adapter.showRewardedAd(p, activity, l);
        // the system's part: the SDK started its reward activity; Robolectric creates it
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        if (started != null) {
            // Built with the started intent so the reward Activity receives its extras, then made
            // visible like the host Activity.
            Activity shown = onScreen(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get());
            run(1000);
            tap(shown.getWindow().getDecorView());
            // Waits at most 300 × 100 ms = 30 s of looper time for the reward.
            for (int i = 0; i < 300 && !loaded[1]; i++) run(100); // the user stays until the reward
        }
        adapter.onBidingCallback(true, new VelmeRaLossInfo(140));
        adapter.destroy();
    }

    private void nativeAd(VelmeraNativeAdAdapter adapter) {
        print("-- native");
        VelmeraNativeMaterial[] loaded = {null};
        VelmeraAppOpenPlatformParams p = params("native-image", VelmeraAdFormat.NATIVE, null);
        adapter.loadNativeAd(p, activity, new VelmeraNativeAdAdapterListener() {
            public void onNativeAdLoaded(VelmeraNativeMaterial m, Bundle extra) { loaded[0] = m; print("native loaded " + extra); }
            public void onNativeAdLoadFailed(VelmeraNativeMaterial m, VelmeraAdapterError e) { print("native load failed " + err(e)); }
        });
        if (!AdServer.waitFor(() -> loaded[0] != null, 8000)) return;
        VelmeraNativeMaterial m = loaded[0];
        print("native material: " + m.getTitle() + " / " + m.getDescriptionText() + " / " + m.getMainImageUrl()
                + " / " + m.getAdMaterialType());
        // Set before binding so that impression and click events have a listener.
        m.setEventListener(new VelmeraNativeMaterial.EventListener() {
            public void onNativeAdClick(VelmeraNativeAdView v, VelmeraAdInfo info) { print("native clicked " + info.getAdUnitId()); }
            public void onImpression(VelmeraNativeAdView v, VelmeraAdInfo info) { print("native impression " + info.getAdUnitId()); }
            public void onAdClose(VelmeraNativeAdView v) { print("native closed"); }
        });
        // the host renders the material in its view, inside the ad container, and binds it
        VelmeraNativeAdView adView = new VelmeraNativeAdView(activity);
        TextView title = new TextView(activity);
        title.setText(m.getTitle());
        adView.addView(title, new FrameLayout.LayoutParams(-1, 300));
        m.getAdContainerView().addView(adView);
        // The title is passed as the clickable view. Since its text does not start with "点击", the
        // tap below lands on the title itself.
        m.getAdNativeBinding().binding(m, adView, Collections.singletonList(title), null);
        // The container goes on screen only after it holds the bound view.
        screen.addView(m.getAdContainerView(), new LinearLayout.LayoutParams(-1, 300));
        run(1000);
        tap(title);
        adapter.onBidingCallback(true, new VelmeRaLossInfo(90));
        adapter.destroy();
        screen.removeView(m.getAdContainerView());
    }
}
