package com.yd.saas.hm.platform.limo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yd.saas.hm.adx.R;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.AxInitConfig;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.VelmeraConfig;
import com.yd.saas.hm.media.adapter.listener.VelmeraBannerListener;
import com.yd.saas.hm.media.adapter.listener.VelmeraInterstitialAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;
import com.yd.saas.hm.media.bannerAd.VelmeraBannerMaterial;
import com.yd.saas.hm.media.adapter.listener.VelmeraAppOpenAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraAppOpenPlatformParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.AdServer;

/** Splash, banner and interstitial driven through their adapters the way the host drives them. */
@RunWith(RobolectricTestRunner.class)
public class FormatAdaptersTest {

    private final AdServer server = AdServer.get();
    /**
     * Written from the proxy's callbacks and polled by waitCall, so a concurrent list is used.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Keyed by method name: a later call to the same callback overwrites the earlier arguments.
     */
    private final Map<String, Object[]> args = new ConcurrentHashMap<>();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        server.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        AxAdSdk.getInstance().initialize(activity.getApplication(), new AxInitConfig.Builder().setAppId("app-1").build());
        assertTrue(server.await("api/adx/config", "app-1", 5000));
    }

    /** The host's side: params for a unit with request_url in the extras, or a listener that records each callback. */
    @SuppressWarnings("unchecked")
    private <T> T host(Class<T> type, String unit) {
        Bundle extras = new Bundle();
        extras.putString("request_url", server.url() + "api/adx/server");
        extras.putInt(VelmeraConfig.KEY.AD_WIDTH, 640);
        extras.putInt(VelmeraConfig.KEY.AD_HEIGHT, 100);
        // Every format here is built with APPOPEN ad info.
        VelmeraAdInfo info = new VelmeraAdInfo(VelmeraAdFormat.APPOPEN, unit, "req-" + unit, 0, 0, "", "", "", 0);
        // One proxy serves both params and listener interfaces. Getters named in the switch return
        // fixed values, and every other method is recorded as a callback.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            switch (m.getName()) {
                case "adUnitId": return unit;
                case "getCustomExtraParameters": return extras;
                case "getAdInfo": return info;
                case "getTimeOut": return 1;
                case "getAppOpenViewGroup": return container;
                case "isBiddingAd": return false;
                case "getLocalExtraParameters": return null;
            }
            this.args.put(m.getName(), args);
            // When an adapter error is passed it is the last argument. Its code is appended, e.g.
            // "onAppOpenAdLoadFailed 3002".
            Object last = args[args.length - 1];
            calls.add(m.getName() + (last instanceof VelmeraAdapterError ? " " + ((VelmeraAdapterError) last).getCode() : ""));
            return null;
        });
    }

    private void waitCall(String name) {
        assertTrue(name + " in " + calls, AdServer.waitFor(() -> calls.contains(name), 8000));
    }

    private void showSplash(String unit) {
        LMSplashAdapter adapter = new LMSplashAdapter(null);
        VelmeraAppOpenPlatformParams params = host(VelmeraAppOpenPlatformParams.class, unit);
        VelmeraAppOpenAdapterListener listener = host(VelmeraAppOpenAdapterListener.class, null);
        adapter.loadAppOpenAd(params, activity, listener);
        waitCall("onAppOpenAdLoaded");
        adapter.showAppOpenAd(params, activity, listener);
        waitCall("onAppOpenAdDisplayed");
        // The impression tracker names the unit, so a leftover request from another unit cannot
        // satisfy this wait.
        assertTrue(server.await("track/imp", "unit=" + unit, 5000));
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aSplashCountsDownAndIsDismissedAtZero() throws InterruptedException {
        showSplash("splash-image");
        assertEquals("1", ((TextView) container.findViewById(R.id.view_splash_full_timing_number_txt)).getText().toString());
        // Both wall-clock and looper time are advanced past one second, so the countdown from 1
        // ends and hides the splash.
        Thread.sleep(1100);
        idle(2);
        assertEquals(List.of("onAppOpenAdLoaded", "onAppOpenAdDisplayed", "onAppOpenAdHidden"), calls);
    }

    @Test
    public void aSplashIsSkippedOrClicked() {
        showSplash("splash-image");
        // Skip hides the splash synchronously and without a click callback.
        container.findViewById(R.id.view_splash_full_view_group_timing).performClick();
        assertEquals(List.of("onAppOpenAdLoaded", "onAppOpenAdDisplayed", "onAppOpenAdHidden"), calls);

        calls.clear();
        // The first splash's views are removed so findViewById reaches the second splash's views.
        container.removeAllViews();
        showSplash("splash-image");
        container.findViewById(R.id.intercept_button_ripple_border_view).performClick();
        // The click path completes asynchronously, so hidden is waited for before the whole list
        // is checked.
        waitCall("onAppOpenAdHidden");
        assertEquals(List.of("onAppOpenAdLoaded", "onAppOpenAdDisplayed", "onAppOpenAdClicked", "onAppOpenAdHidden"), calls);
        assertTrue(server.await("track/click", "unit=splash-image", 5000));
    }

    @Test
    public void aShakeSplashStopsListeningToTheSensorOnceTakenOffTheScreen() {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // The shake splash registers its listener only when an accelerometer is present.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        showSplash("splash-shake");
        assertEquals(1, sensors.getListeners().size());
        container.removeAllViews();
        // Detaching the splash from the window must unregister the listener, leaving none.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void aBannerLoadsWithItsFieldsAsServedShowsIsClickedAndClosed() {
        new LMBannerAdapter(null).loadBannerAd(host(VelmeraPlatformParams.class, "banner-image"), activity,
                host(VelmeraBannerListener.class, null));
        waitCall("onAdViewLoaded");
        // The second argument of onAdViewLoaded is a Bundle; its revenue is 100.0 for this unit.
        assertEquals(100.0, ((Bundle) args.get("onAdViewLoaded")[1]).getDouble("revenue"), 0);
        View banner = ((VelmeraBannerMaterial) args.get("onAdViewLoaded")[0]).getBannerView();
        assertEquals("A stand-in banner ad", ((TextView) banner.findViewById(R.id.banner_desc)).getText().toString());
        View content = banner.findViewById(R.id.banner_content);
        // The banner content view is laid out 100 px high.
        assertEquals(100, content.getLayoutParams().height);
        container.addView(banner);
        waitCall("onAdViewShow");
        assertTrue(server.await("track/imp", "unit=banner-image", 5000));
        // taken off the screen and put back: no second show
        container.removeView(banner);
        container.addView(banner);
        content.performClick();
        banner.findViewById(R.id.banner_close).performClick();
        assertEquals(List.of("onAdViewLoaded", "onAdViewShow", "onAdViewClicked", "onAdViewCollapsed"), calls);
        assertTrue(server.await("track/click", "unit=banner-image", 5000));
    }

    @Test
    public void anInterstitialShowsInItsDialogIsClickedAndClosed() {
        LMInterstitialAdapter adapter = new LMInterstitialAdapter(null);
        VelmeraPlatformParams params = host(VelmeraPlatformParams.class, "inter-image");
        VelmeraInterstitialAdapterListener listener = host(VelmeraInterstitialAdapterListener.class, null);
        adapter.loadInterstitialAd(params, activity, listener);
        waitCall("onInterstitialAdLoaded");
        adapter.showInterstitialAd(params, activity, listener);
        waitCall("onInterstitialAdDisplayed");
        assertTrue(server.await("track/imp", "unit=inter-image", 5000));
        // The click target is looked up in the latest dialog, which is the interstitial's.
        ShadowDialog.getLatestDialog().findViewById(R.id.intercept_button_ripple_border_view).performClick();
        assertTrue(server.await("track/click", "unit=inter-image", 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.lm_inter_btn_close).performClick();
        assertEquals(List.of("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdClicked",
                "onInterstitialAdHidden"), calls);
        // Closing dismisses the interstitial's dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLoadWithAnUnknownUnitReachesLoadFailed() {
        new LMSplashAdapter(null).loadAppOpenAd(host(VelmeraAppOpenPlatformParams.class, "no-such-unit"), activity,
                host(VelmeraAppOpenAdapterListener.class, null));
        // A unit the server does not know fails the load with code 3002.
        waitCall("onAppOpenAdLoadFailed 3002");
    }
}
