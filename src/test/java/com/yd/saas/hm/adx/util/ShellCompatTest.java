package com.yd.saas.hm.adx.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.yd.saas.hm.adx.view.SlideCountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ShellCompatTest {

    @Test
    public void countdownShownByReflectionJumpsOnceAfterPausedTimeIsSkipped() {
        SlideCountdownView view = new SlideCountdownView(RuntimeEnvironment.getApplication(), null);
        AtomicInteger jumps = new AtomicInteger();
        // Runs for 2500 ms. The 5000 ms of pause must not count, so the jump fires only after the
        // remaining 1500 ms of running time.
        ShellCompat.showCountdown(view, "", "title", 2500, 1, jumps::incrementAndGet);
        assertEquals(View.VISIBLE, view.getVisibility());

        // 1000 of the 2500 ms pass before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShellCompat.pauseCountdown(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // 6000 ms have passed in total, but only 1000 of them while running, so no jump yet.
        assertEquals(0, jumps.get());

        ShellCompat.resumeCountdown(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // The jump fires exactly once, and the view hides itself afterwards.
        assertEquals(1, jumps.get());
        assertEquals(View.GONE, view.getVisibility());
    }
}
