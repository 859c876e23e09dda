/*
 * Runs a countdown on the main thread that reports the remaining seconds and then completion to a
 * listener. start, pause, resume and stop set the running and paused flags and post or remove the
 * tick runnable on a main-looper Handler. Each tick works out the elapsed whole seconds from
 * wall-clock time instead of counting posts, so a late tick catches up.
 */
package com.yd.saas.hm.adx.ad;

import android.os.Handler;
import android.os.Looper;

public class LMAdCountdownManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int totalSeconds;
    private final CountdownListener listener;
    private int remainingSeconds;
    private boolean running = false;
    private boolean paused = false;
    private long lastTickTime;
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running || paused) {
                return;
            }
            long now = System.currentTimeMillis();
            // Only whole seconds count. A tick arriving 2.3 s after lastTickTime gives diffSec 2,
            // so 10 becomes 8 and the 0.3 s remainder is dropped when lastTickTime resets. An
            // early tick with diffSec 0 leaves lastTickTime unchanged, so its time carries over to
            // the next tick.
            long diffSec = (now - lastTickTime) / 1000;
            if (diffSec > 0) {
                remainingSeconds = Math.max(0, remainingSeconds - (int) diffSec);
                lastTickTime = now;
            }
            listener.onTick(remainingSeconds);
            if (remainingSeconds <= 0) {
                // Clearing running lets a later start() run again; it reports 0 and completes one
                // second later.
                running = false;
                listener.onCompleted();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public LMAdCountdownManager(int countdownSeconds, CountdownListener listener) {
        // A negative count is clamped to 0. A zero countdown reports onTick(0) at start and again
        // one second later, then completes.
        this.totalSeconds = Math.max(0, countdownSeconds);
        this.remainingSeconds = this.totalSeconds;
        this.listener = listener;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        paused = false;
        lastTickTime = System.currentTimeMillis();
        // Reports the starting value at once, before the first delayed tick.
        listener.onTick(remainingSeconds);
        handler.postDelayed(tickRunnable, 1000);
    }

    public synchronized void pause() {
        if (!running || paused) {
            return;
        }
        paused = true;
        handler.removeCallbacks(tickRunnable);
    }

    public synchronized void resume() {
        if (!running || !paused) {
            return;
        }
        paused = false;
        // Resetting lastTickTime keeps paused time out of the count. Any part-second that passed
        // before the pause is also lost.
        lastTickTime = System.currentTimeMillis();
        handler.postDelayed(tickRunnable, 1000);
    }

    public synchronized void stop() {
        running = false;
        paused = false;
        // Removes every pending post on this handler. remainingSeconds is kept, so a later start()
        // continues from where the countdown stopped.
        handler.removeCallbacksAndMessages(null);
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public interface CountdownListener {
        void onTick(int remainingSeconds);

        void onCompleted();
    }
}
