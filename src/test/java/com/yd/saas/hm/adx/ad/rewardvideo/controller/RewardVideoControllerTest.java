package com.yd.saas.hm.adx.ad.rewardvideo.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.yd.saas.hm.adx.util.media.LimoVideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoControllerTest {

    private final List<String> completed = new ArrayList<>();

    @Test
    public void aCallbackThatRemovesItselfOnCompletionLeavesTheOthersTheirEvent() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("http://127.0.0.1/reward.mp4");
        // This registers a 1000 ms clip with no preparation delay, so the 1500 ms idle below runs
        // it to completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        LimoVideoPlayerView view = new LimoVideoPlayerView(context, null);
        RewardVideoController controller = new RewardVideoController(view);
        controller.attachPlayerListeners();
        // This callback removes itself while completion is being dispatched. The second callback
        // must still get the event, so dispatch has to tolerate the list changing mid-loop.
        controller.addCallbackListener(new Recorder("first") {
            @Override
            public void onCompleted() {
                super.onCompleted();
                controller.removeCallbackListener(this);
            }
        });
        controller.addCallbackListener(new Recorder("second"));
        view.setDataSource(uri, 0);
        view.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Completion order follows registration order.
        assertEquals(List.of("first", "second"), completed);
    }

    /**
     * Records only completions; the other events are ignored.
     */
    private class Recorder implements RewardVideoController.Callback {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        public void onPrepared(int duration) { }

        public void onFirstFrame(Bitmap bitmap) { }

        public void onSecond(int currentSecond) { }

        public void onVideoError(int what, int extra) { }

        public void onCompleted() {
            completed.add(name);
        }
    }
}
