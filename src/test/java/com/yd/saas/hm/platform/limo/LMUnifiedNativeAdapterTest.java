package com.yd.saas.hm.platform.limo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.saas.hm.adx.activity.WebViewActivity;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.AxInitConfig;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.media.AdMaterialType;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.adapter.listener.VelmeraNativeAdAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;
import com.yd.saas.hm.media.nativeAd.VelmeraNativeAdView;
import com.yd.saas.hm.media.nativeAd.VelmeraNativeMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

/**
 * Robolectric runs the Android framework on the JVM. Work posted to the main looper only runs when
 * a test idles it, and AdServer.waitFor does that.
 */
@RunWith(RobolectricTestRunner.class)
public class LMUnifiedNativeAdapterTest {

    /**
     * One server serves the whole process. JUnit builds a new test instance for each method, so
     * events, material and adapter start fresh but the server does not.
     */
    private final AdServer server = AdServer.get();
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private VelmeraNativeMaterial material;
    private final LMUnifiedNativeAdapter adapter = new LMUnifiedNativeAdapter(new Logger());

    @Before
    public void setUp() {
        // This drops bodies, faults and a swapped config left by the previous test, so await
        // cannot match an earlier test's request.
        server.clear();
        AxAdSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), new AxInitConfig.Builder().setAppId("app-1").build());
        // setup() drives the activity up to resume, so it has the window and content view that
        // show() uses.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Requests a native ad for the unit and waits up to 8 s for either callback. The result is
     * null if the load failed.
     */
    private VelmeraNativeMaterial load(String unit) {
        Bundle extras = new Bundle();
        // Points the adapter at the local ad endpoint, which answers from ads.json by unit and
        // format.
        extras.putString("request_url", server.url() + "api/adx/server");
        // The unit is also the position id, and the request id is "rid-" plus the unit, which
        // later event strings check.
        VelmeraAdInfo info = new VelmeraAdInfo(VelmeraAdFormat.NATIVE, unit, "rid-" + unit, 0, 0, unit, "lm", "CNY", 0);
        VelmeraPlatformParams params = new VelmeraPlatformParams() {
            public String adUnitId() { return unit; }
            public boolean isBiddingAd() { return false; }
            public Bundle getCustomExtraParameters() { return extras; }
            public Map<String, Object> getLocalExtraParameters() { return null; }
            public VelmeraAdInfo getAdInfo() { return info; }
        };
        adapter.loadNativeAd(params, activity, new VelmeraNativeAdAdapterListener() {
            public void onNativeAdLoaded(VelmeraNativeMaterial m, Bundle extraInfo) {
                material = m;
                // getDouble gives 0.0 for a missing key, so a load without revenue would read
                // "loaded 0.0".
                events.add("loaded " + extraInfo.getDouble("revenue"));
            }

            public void onNativeAdLoadFailed(VelmeraNativeMaterial m, VelmeraAdapterError error) {
                events.add("failed " + error.getCode() + " " + error.getMessage());
            }
        });
        // A false here means neither callback ran within 8000 ms.
        assertTrue(AdServer.waitFor(() -> !events.isEmpty(), 8000));
        return material;
    }

    @Test
    public void anImageAdLoadsIntoAMaterial() {
        VelmeraNativeMaterial m = load("native-image");
        // Exactly one event: a failure would read "failed <code> <message>".
        assertEquals("[loaded 90.0]", events.toString());
        assertEquals("Native image ad", m.getTitle());
        assertEquals("A stand-in native ad", m.getDescriptionText());
        // answerAd swaps the placeholder host for url(), so the URL carries the live port.
        assertEquals(server.url() + "creative/image.png", m.getMainImageUrl());
        assertEquals(AdMaterialType.IMAGE, m.getAdMaterialType());
        // a logo drawable with no intrinsic size still gives a bitmap
        assertNotNull(adapter.drawableToBitmap(new ColorDrawable(Color.GRAY)));
    }

    /** Binds a title view as the host does, shows the container and returns the title. */
    private TextView show(VelmeraNativeMaterial m) {
        VelmeraNativeAdView adView = new VelmeraNativeAdView(activity);
        TextView title = new TextView(activity);
        adView.addView(title);
        m.getAdContainerView().addView(adView);
        m.setEventListener(new VelmeraNativeMaterial.EventListener() {
            public void onNativeAdClick(VelmeraNativeAdView v, VelmeraAdInfo info) {
                events.add("click " + (v == adView) + " " + info.getRequestId());
            }

            public void onImpression(VelmeraNativeAdView v, VelmeraAdInfo info) {
                events.add("impression " + info.getRequestId());
            }

            public void onAdClose(VelmeraNativeAdView v) {
                events.add("close");
            }
        });
        m.getAdNativeBinding().binding(m, adView, Collections.singletonList(title), null);
        // Drops the "loaded" entry so the list holds only what showing and clicking report.
        events.clear();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(m.getAdContainerView());
        // Robolectric leaves the activity window GONE; a shown app window is VISIBLE
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        return title;
    }

    @Test
    public void theBoundContainerShownGivesAnImpressionAClickRunsTheClickChainAndDestroyIsReported() {
        TextView title = show(load("native-image"));
        // This is asserted before any looper idle, so the impression must be reported during
        // show().
        assertEquals("[impression rid-native-image]", events.toString());
        // A GET tracker is recorded by its query string, which carries the unit.
        assertTrue(server.await("track/imp", "unit=native-image", 5000));

        title.performClick();
        // Index 0 is the impression. "true" means the click reports the bound adView.
        assertEquals("click true rid-native-image", events.get(1));
        assertTrue(server.await("track/click", "unit=native-image", 5000));
        // getNextStartedActivity removes the intent it returns.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // Matched against the extras' string form, whatever key holds the URL.
        assertTrue(next.getExtras().toString().contains(server.url() + "landing"));

        adapter.destroy();
        assertTrue(server.await("api/adx/reportLog", "\"type\":\"ad_destroy\"", 5000));
    }

    @Test
    public void aClickTheAdIgnoresIsReportedWithError1000ButNotPassedToTheHost() {
        show(load("native-click-ignored")).performClick();
        // Only the impression: the ignored click never reaches onNativeAdClick.
        assertEquals("[impression rid-native-click-ignored]", events.toString());
        // Matched verbatim against the reported message.
        assertTrue(server.await("api/adx/reportLog", "click is no ready", 5000));
    }

    @Test
    public void aVideoAdsMediaViewPlaysOnceShown() {
        String video = server.url() + "creative/video.mp4";
        // This must come before load. MediaInfo(5000, 0) means 5000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VelmeraNativeMaterial m = load("native-video");
        assertEquals(AdMaterialType.VIDEO, m.getAdMaterialType());
        assertEquals(video, m.getCustomVideo().getVideoUrl());
        m.setVideoListener(new VelmeraNativeMaterial.VideoListener() {
            public void onVideoStart() { events.add("start"); }
            public void onVideoPause() { events.add("pause"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onVideoProgressUpdate(long current, long total) { }
            public void onVideoError(VelmeraAdapterError error) { events.add("error " + error.getCode()); }
        });
        m.getAdNativeBinding().binding(m, new VelmeraNativeAdView(activity), Collections.emptyList(), null);
        // Drops the "loaded" entry.
        events.clear();
        m.getAdContainerView().addView(m.getMediaView(), new ViewGroup.LayoutParams(400, 300));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(m.getAdContainerView());
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Runs the posted tasks that start playback.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("[start]", events.toString());
        // This duration comes from the MediaInfo registered above.
        assertEquals(5000, m.getVideoControl().getVideoDuration());

        // the play button shown after completion replays the video
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        // Six seconds of looper time passes the 5000 ms duration, so playback completes.
        assertEquals("[start, complete]", events.toString());
        m.getMediaView().findViewById(ResUtils.getId(activity, "lm_view_native_media_btn_play_button")).performClick();
        assertEquals("[start, complete, start]", events.toString());
    }
}
