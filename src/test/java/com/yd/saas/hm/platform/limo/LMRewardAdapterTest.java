package com.yd.saas.hm.platform.limo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yd.saas.hm.adx.activity.RewardedVideoActivity;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.AxInitConfig;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.VelmeraAdFormat;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.adapter.listener.VelmeraRewardedAdapterListener;
import com.yd.saas.hm.media.adapter.params.VelmeraPlatformParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class LMRewardAdapterTest {

    private final AdServer server = AdServer.get();
    private final List<String> heard = new ArrayList<>();
    private final LMRewardAdapter adapter = new LMRewardAdapter(new Logger());
    private ActivityController<RewardedVideoActivity> shown;

    @Before
    public void setUp() {
        server.clear();
        AxAdSdk.getInstance().initialize(RuntimeEnvironment.getApplication(), new AxInitConfig.Builder().setAppId("app-1").build());
        // the stand-in's video can't be decoded: the shadow player plays any source as a 3 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private final VelmeraRewardedAdapterListener listener = new VelmeraRewardedAdapterListener() {
        public void onRewardedAdLoaded(Bundle extra, Object ad) { heard.add("loaded " + extra.getString("material")); }
        public void onRewardedAdLoadFailed(Object ad, VelmeraAdapterError e) { heard.add("loadFailed " + e); }
        public void onRewardedAdDisplayed(Object ad) { heard.add("displayed"); }
        public void onRewardedAdDisplayFailed(Object ad, VelmeraAdapterError e) { heard.add("displayFailed " + e); }
        public void onRewardedAdClicked(Object ad) { heard.add("clicked"); }
        public void onRewardedAdHidden(Object ad) { heard.add("hidden"); }
        public void onUserRewarded(Object ad) { heard.add("rewarded"); }
    };

    private VelmeraPlatformParams params(String unit) {
        Bundle extras = new Bundle();
        extras.putString("request_url", server.url() + "api/adx/server");
        Map<String, Object> local = new HashMap<>();
        // This customId must travel into the loaded material and into the reward-success request.
        local.put("customId", "user-7");
        VelmeraAdInfo info = new VelmeraAdInfo(VelmeraAdFormat.REWARDED, unit, "rq-" + unit, 0, 0, unit, "limo", "CNY", 0);
        return new VelmeraPlatformParams() {
            public String adUnitId() { return unit; }
            public boolean isBiddingAd() { return false; }
            public Bundle getCustomExtraParameters() { return extras; }
            public Map<String, Object> getLocalExtraParameters() { return local; }
            public VelmeraAdInfo getAdInfo() { return info; }
        };
    }

    /** Loads through the adapter as the host does, shows, and starts the reward activity it asked for. */
    private RewardedVideoActivity loadAndShow(String unit) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.loadRewardedAd(params(unit), host, listener);
        // The first event heard is either the load or its failure; the next line tells them apart.
        assertTrue(AdServer.waitFor(() -> !heard.isEmpty(), 8000));
        assertTrue(heard.get(0), heard.get(0).startsWith("loaded ") && heard.get(0).contains("user-7"));
        assertTrue(adapter.isReady());
        adapter.showRewardedAd(params(unit), host, listener);
        // showRewardedAd only asks for RewardedVideoActivity; it is built here from that intent so
        // it runs.
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shown = Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup();
        return shown.get();
    }

    private void click(Activity activity, String id) {
        activity.findViewById(ResUtils.getId(activity, id)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void close() {
        // Destroying the activity is what delivers "hidden" to the listener.
        shown.pause().stop().destroy();
    }

    @Test
    public void aVideoAdPlaysToTheEndRewardsAndCloses() {
        RewardedVideoActivity activity = loadAndShow("reward-video");
        assertTrue(heard.contains("displayed"));
        // Four seconds cover the 3 s clip, so playback completes and the reward fires.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(heard.toString(), heard.contains("rewarded"));
        assertTrue(server.await("track/reward", "unit=reward-video", 5000));
        // the success URL carries the host's local extras
        assertTrue(server.await("track/reward_success", "\"customId\":\"user-7\"", 5000));
        assertTrue(server.await("track/imp", "unit=reward-video", 5000));
        assertTrue(server.await("api/adx/reportLog", "\"type\":\"ad_video_complete\"", 5000));
        click(activity, "lm_reward_complete_view_close");
        assertTrue(activity.isFinishing());
        close();
        // "hidden" is the last event, after every reward and tracker callback.
        assertEquals("hidden", heard.get(heard.size() - 1));
    }

    @Test
    public void anImageOnlyAdRewardsAfterItsCountdown() {
        RewardedVideoActivity activity = loadAndShow("reward-image");
        assertTrue(AdServer.waitFor(() -> heard.contains("displayed"), 5000));
        // The looper advances 1 s per poll until the reward, so the exact countdown length is not
        // fixed.
        assertTrue(AdServer.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return heard.contains("rewarded");
        }, 8000));
        assertTrue(server.await("track/imp", "unit=reward-image", 5000));
        // the image loads after the activity resumed; its countdown still starts the reporter
        assertTrue(server.await("track/reward", "unit=reward-image", 5000));
        click(activity, "lm_reward_complete_view_close");
        close();
        assertEquals("hidden", heard.get(heard.size() - 1));
    }

    @Test
    public void aTapOnTheSpeedUpGuideIsOneClick() {
        RewardedVideoActivity activity = loadAndShow("reward-activate");
        View button = activity.findViewById(ResUtils.getId(activity, "lm_reward_faster_ad_button"));
        assertTrue(AdServer.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return button.isShown();
        }, 8000));
        click(activity, "lm_reward_faster_ad_button");
        // Exactly one click: a tap on the speed-up guide must not be counted twice.
        assertEquals(1, heard.stream().filter("clicked"::equals).count());
    }

    @Test
    public void aPlayerErrorFailsTheDisplayOnce() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3000, 0);
            // Error at 1000 ms into the 3000 ms clip; the 2 s idle below passes it.
            info.scheduleErrorAtOffset(1000, 1, 0);
            return info;
        });
        RewardedVideoActivity activity = loadAndShow("reward-video");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        // The player error fails the display once and finishes the activity.
        assertEquals(1, heard.stream().filter(h -> h.startsWith("displayFailed")).count());
    }

    @Test
    public void leavingEarlyAsksFirstAndGivesNoReward() {
        RewardedVideoActivity activity = loadAndShow("reward-video");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Close is pressed at about 1 s, before the 3 s clip ends, so the reward is not yet
        // earned.
        click(activity, "lm_reward_btn_close");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the video stays paused behind the dialog
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        dialog.findViewById(ResUtils.getId(activity, "reward_detain_tv_exit")).performClick();
        assertTrue(activity.isFinishing());
        close();
        // Index 0 is the "loaded" entry. After it, only displayed and hidden may appear, with no
        // reward.
        assertEquals("[displayed, hidden]", heard.subList(1, heard.size()).toString());
        // Leaving early sends no reward-success request at all.
        assertTrue(server.received("track/reward_success").isEmpty());
    }
}
