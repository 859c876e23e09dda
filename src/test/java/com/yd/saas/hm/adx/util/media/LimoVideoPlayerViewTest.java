package com.yd.saas.hm.adx.util.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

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
public class LimoVideoPlayerViewTest {

    private final List<String> events = new ArrayList<>();
    private MediaPlayer player;
    /**
     * Starts at -1 so the first tick, at position 0, counts as a new second and logs "second 0".
     */
    private int lastSecond = -1;

    @Test
    public void playBeforePrepareStartsTicksAndWorksAgainAfterRelease() {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("http://127.0.0.1/v.mp4");
        // The shadow player only plays sources registered here: 3000 ms long, ready 200 ms after
        // prepare is called.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(3000, 200));
        LimoVideoPlayerView view = new LimoVideoPlayerView(context, null);
        view.setVideoPlayerListener(new RecordingListener());
        view.setDataSource(uri, 0);
        view.play();
        // Of the 1500 ms, 200 go to preparing, so about 1300 ms play: ticks reach second 1 but not
        // second 2.
        idle(1500);
        assertEquals(List.of("prepared 3000", "start", "second 0", "second 1"), events);

        // resume restarts only what pause interrupted
        events.clear();
        // Nothing is paused yet, so this resume must add no event; only the resume after the pause
        // logs "start".
        view.resume();
        view.pause();
        view.resume();
        assertEquals(List.of("pause", "start"), events);

        // reusable after release; a volume set before prepare is applied on prepare
        events.clear();
        view.release();
        view.setMuted(false);
        view.setDataSource(uri, 0);
        view.play();
        // 300 ms is past the 200 ms prepare delay, so "prepared" and "start" have both fired.
        idle(300);
        assertEquals(List.of("stop", "prepared 3000", "start"), events.subList(0, 3));
        // player holds the MediaPlayer from the latest onPrepared, so this reads the volume on the
        // new player after release; unmuted means 1.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private class RecordingListener implements LimoVideoPlayerView.VideoPlayerListener {
        @Override
        public void onStart(MediaPlayer mp) {
            events.add("start");
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            player = mp;
            // Reset on every prepare so the playback after release logs its ticks from second 0
            // again.
            lastSecond = -1;
            events.add("prepared " + mp.getDuration());
        }

        @Override
        public void onPause(MediaPlayer mp) {
            events.add("pause");
        }

        @Override
        public void onStop(MediaPlayer mp) {
            events.add("stop");
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            events.add("complete");
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            events.add("error " + what + " " + extra);
        }

        @Override
        public void onProgressUpdate(MediaPlayer mp, int currentPosition, int duration) {
            // Collapses the progress ticks to one event per whole second, so the expected lists do
            // not depend on how often ticks arrive.
            if (currentPosition / 1000 != lastSecond) {
                lastSecond = currentPosition / 1000;
                events.add("second " + lastSecond);
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        @Override
        public void firstFrameBitmap(Bitmap bitmap) {
        }
    }
}
