/*
 * Sends a list of tracking URLs one at a time through a listener on the main thread. start reports
 * the first URL at once and chains delayed runnables for the rest, spacing them by a fixed gap
 * (type 1) or spreading them over a span (any other type). pause, resume and stop change shared
 * flags and a token that every runnable checks, so runnables posted earlier do nothing.
 */
package com.yd.saas.hm.adx.ad.rewardvideo;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yd.saas.hm.adx.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardProgressReporter {

    public interface ReportListener {
        void onReport(String trackingUrl);
    }

    private ReportListener listener;
    /**
     * Delayed reports run on the main looper, whichever thread called start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private final AtomicBoolean isPaused = new AtomicBoolean(false);

    // 配置
    private List<String> trackingUrls = new ArrayList<>();
    private int reportType = 1; // 1: 固定间隔 M; 2: 均匀分布 N
    private int rewardGap = 0;  // M（秒）
    private int rewardN = 0;    // N（秒）

    // 调度
    private int currentIndex = 0;
    /**
     * Each start, resume and stop increments this token; a runnable carries the token it was
     * posted with and returns if the two no longer match.
     */
    private int scheduleToken = 0; // 让旧任务失效

    public RewardProgressReporter setListener(ReportListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 开始上报。
     * 规则：
     * - 当 reportType=1 时：立即上报队首，再以 rewardGap(M) 秒间隔依次上报，直到队尾；
     * - 当 reportType=2 时：按 rewardNSpanSec(N) 均匀分布在整个时长，取消固定间隔 M。
     *
     * @param reportType     上报类型 1 固定间隔 M；2 分布周期 N
     * @param rewardGap      间隔（秒），仅类型1生效
     * @param rewardNSpanSec 分布时长（秒），仅类型2生效
     * @param urls           上报集合（按秒区间或分布顺序）
     */
    public synchronized void start(int reportType,
                                   int rewardGap,
                                   int rewardNSpanSec,
                                   List<String> urls) {
        // Stopping first clears pending runnables and resets the index, so a reporter can be
        // started again.
        stop(); // 重用时清理

        if (urls == null || urls.isEmpty()) return;

        this.trackingUrls = new ArrayList<>(urls);
        this.reportType = reportType;
        // Low values are clamped: a gap of 0 becomes 3 s, and a span under 5 s becomes 5 s.
        this.rewardGap = Math.max(3, rewardGap);
        this.rewardN = Math.max(5, rewardNSpanSec);
        this.currentIndex = 0;

        isPaused.set(false);
        isRunning.set(true);

        scheduleToken++;
        final int localToken = scheduleToken;

        // 无论哪种类型，先立即上报队首（若存在）
        if (!this.trackingUrls.isEmpty()) {
            // The first URL is reported synchronously on the caller's thread.
            reportAtIndex(0);
            currentIndex = 1; // 已处理队首
        }

        // 安排后续调度
        scheduleNext(localToken);
    }

    private void scheduleNext(int token) {
        if (!isRunning.get() || isPaused.get()) return;
        if (currentIndex >= trackingUrls.size()) return;

        int delayMs;
        if (reportType == 1) { // M 间隔自动调度
            // Example: with the clamped gap of 3, each later URL follows 3000 ms after the
            // previous one.
            delayMs = Math.max(1, rewardGap) * 1000;
        } else {
            // 分布上报：按 N / (size-1) 均分，且避免过小延迟
            int size = trackingUrls.size();
            if (size <= 1) return; // 只有一个上报项，无需调度

            // 剩余区间平均分布，至少 500ms 冷却
            delayMs = Math.max(500, (rewardN * 1000) / Math.max(1, size - 1));
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (token != scheduleToken) return;              // 已被 stop/重新 start 失效
                    if (!isRunning.get() || isPaused.get()) return;
                    if (currentIndex >= trackingUrls.size()) return;
                    reportAtIndex(currentIndex);

                    // The index advances even when reportAtIndex skipped a null or empty URL.
                    currentIndex++;

                    scheduleNext(token);
                } catch (Throwable throwable) {
                    LogUtils.e(throwable);
                }
            }
        }, delayMs);
    }

    private void reportAtIndex(int idx) {
        if (idx < 0 || idx >= trackingUrls.size()) return;
        String url = trackingUrls.get(idx);
        if (url == null || url.isEmpty()) return;
        try {
            if (listener != null) listener.onReport(url);
            else Log.d("RewardProgressReporter", "report: " + url);
        } catch (Throwable t) {
            Log.w("RewardProgressReporter", "report exception", t);
        }
    }

    public synchronized void pause() {
        // A runnable still pending returns when it sees the flag, without reporting or
        // rescheduling, so the index stays where it was.
        isPaused.set(true);
    }

    public synchronized void resume() {
        if (!isRunning.get() || !isPaused.get()) return;
        isPaused.set(false);
        // A new token voids any runnable from before the pause, and the next report waits a full
        // delay from now. Example: paused 1 s into a 3 s gap, it fires 3 s after resume.
        scheduleToken++;
        scheduleNext(scheduleToken);
    }

    public synchronized void stop() {
        isRunning.set(false);
        isPaused.set(false);
        // This removes every callback and message on this reporter's own handler.
        handler.removeCallbacksAndMessages(null);
        scheduleToken++; // 让旧任务失效
        currentIndex = 0;
    }

    public boolean isRunning() {
        // Returns false while paused, even though the run has not ended.
        return isRunning.get() && !isPaused.get();
    }

    public boolean isPaused() {
        return isPaused.get();
    }
}
