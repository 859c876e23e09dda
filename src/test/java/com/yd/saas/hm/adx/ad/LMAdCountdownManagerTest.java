package com.yd.saas.hm.adx.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LMAdCountdownManagerTest {

    private final List<String> events = new ArrayList<>();

    private LMAdCountdownManager countdown(int seconds) {
        return new LMAdCountdownManager(seconds, new LMAdCountdownManager.CountdownListener() {
            @Override
            public void onTick(int remainingSeconds) {
                events.add("tick " + remainingSeconds);
            }

            @Override
            public void onCompleted() {
                events.add("done");
            }
        });
    }

    @Test
    public void countsDownElapsedSecondsAndCompletesOnce() throws InterruptedException {
        LMAdCountdownManager manager = countdown(1);
        manager.start();
        // The countdown counts elapsed wall-clock seconds, so idling the looper alone does not
        // advance it. 1100 ms covers one second with some margin.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // One tick on start, one after a second, and "done" exactly once, even though the looper
        // idles 3 s.
        assertEquals(List.of("tick 1", "tick 0", "done"), events);
    }

    @Test
    public void pausedCountdownDoesNotAdvance() throws InterruptedException {
        LMAdCountdownManager manager = countdown(1);
        manager.start();
        // Pausing right after start leaves only the first tick. The real second that passes is not
        // counted, so 1 second remains.
        manager.pause();
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("tick 1"), events);
        assertEquals(1, manager.getRemainingSeconds());
    }
}
