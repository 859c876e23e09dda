package com.yd.saas.hm.adx.util.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yd.saas.hm.adx.contract.DeepFailReason;
import com.yd.saas.hm.adx.model.config.LIMOConfigResponseModel;
import com.yd.saas.hm.utils.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkDetectStrategyTest {

    /**
     * Records callback outcomes in order. Each test expects exactly one outcome.
     */
    private final List<String> results = new ArrayList<>();

    /** The strategy the default config picks, started before the launch as AdDeepUtils does. */
    private ActivityController<Activity> startDetection() {
        // ActivityUtils is set up before the host activity is built, so the host's lifecycle
        // happens after init.
        ActivityUtils.init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // An empty response model gives the default config and so the default detect type.
        DeeplinkConfig config = DeeplinkConfig.fromConfig(new LIMOConfigResponseModel());
        DeeplinkStrategyFactory.createDetectStrategy(config.getDetectType()).startDetection(host.get(), "shop://item/1", config,
                new DeeplinkDetectStrategy.DetectCallback() {
                    public void onSuccess(long stayTime) { results.add("success"); }
                    // Detect codes are mapped through DeepFailReason so tests can compare them
                    // with its constants.
                    public void onFailure(String code) { results.add("fail " + DeepFailReason.fromDetectCode(code)); }
                    public void onAskDialog() { results.add("ask"); }
                });
        // Running all pending main-thread work must not produce a verdict. One may come only after
        // the host leaves or the timeout passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("decided at once: " + results, results.isEmpty());
        return host;
    }

    @Test
    public void hostLeavingForTheAppIsASuccess() {
        ActivityController<Activity> host = startDetection();
        // Pausing and stopping the host stands in for the target app coming to the front.
        host.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("success"), results);
    }

    @Test
    public void hostStillInFrontAfterTheTimeoutFailsWithT() {
        startDetection();
        // Ten seconds are enough for the default detection timeout to run out while the host stays
        // resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("fail " + DeepFailReason.TIMEOUT_FOREGROUND), results);
    }
}
