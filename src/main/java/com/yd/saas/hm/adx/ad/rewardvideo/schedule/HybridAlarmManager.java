/*
 * Static scheduler that hands each URL of a task to the task's callback, one at a time, on one
 * background thread. startTask reports the first URL at once, then registers the task by id in
 * shared maps and schedules the rest. Each firing reports the URL at task.index, advances the
 * index and schedules the next firing, until the task says it is completed; then its entries are
 * removed from every map. pauseTask and resumeTask keep the time left on the pending delay across
 * a pause, and stopTask drops the task. All state is static, so task ids must be unique across
 * callers.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.schedule;

import com.yd.saas.hm.adx.ad.rewardvideo.RewardTaskReportUtil;
import com.yd.saas.hm.adx.ad.rewardvideo.controller.RewardJumpController;
import com.yd.saas.hm.adx.model.HybridAlarmTask;
import com.yd.saas.hm.adx.util.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class HybridAlarmManager {

    /**
     * One thread runs every firing, so reports from all tasks run one after another and never
     * overlap.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private static final ConcurrentHashMap<String, ScheduledFuture<?>> taskFutureMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, HybridAlarmTask> taskMap = new ConcurrentHashMap<>();
    /**
     * A firing whose id has no entry here still advances the index, but reports nothing.
     */
    private static final ConcurrentHashMap<String, RewardJumpController.Callback> callbackMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Long> taskNextTriggerMap = new ConcurrentHashMap<>();

    // 启动任务
    public static void startTask(HybridAlarmTask task, RewardJumpController.Callback callback) {
        // Exceptions here, such as a null callback or an index past the list, are logged and
        // reported with an empty id instead of being thrown to the caller.
        try {
            if (task == null || task.urls.isEmpty()) return;
            // The first report runs synchronously on the caller's thread, before anything is
            // scheduled.
            callback.onReport(task.urls.get(task.index));
            task.index++;
            // A task done after its first report is not kept
            if (task.isCompleted()) return;
            // The maps are filled before scheduling, so a firing with a very short delay can still
            // find its callback.
            taskMap.put(task.id, task);
            callbackMap.put(task.id, callback);
            scheduleNext(task, computeIntervalMs(task));
        } catch (Exception e) {
            LogUtils.e(e);
            RewardTaskReportUtil.report("", RewardTaskReportUtil.taskNodeStepForAlarmManagerError, "e=" + e.getMessage());
        }
    }

    /**
     * MODE_GAP waits a fixed rewardGap seconds between reports; any other type spreads rewardN
     * seconds over the gaps between URLs. A return of -1 comes from the catch block.
     */
    private static long computeIntervalMs(HybridAlarmTask task) {
        try {
            if (task.type == HybridAlarmTask.MODE_GAP) {
                return task.rewardGap * 1000L;
            } else {
                // Clamped to 1 so a single URL does not divide by zero. For example, rewardN=30
                // with 4 URLs gives 30*1000/3 = 10000 ms per step, using integer division.
                int size = Math.max(1, task.urls.size() - 1);
                return task.rewardN * 1000L / size;
            }
        } catch (Exception e) {
            LogUtils.e(e);
            RewardTaskReportUtil.report("", RewardTaskReportUtil.taskNodeStepForAlarmManagerError, "e=" + e.getMessage());
        }
        return -1;
    }

    private static void scheduleNext(HybridAlarmTask task, long delayMs) {
        try {
            if (task.isCompleted() || task.paused) return;

            long triggerTime = System.currentTimeMillis() + delayMs;
            taskNextTriggerMap.put(task.id, triggerTime);

            ScheduledFuture<?> future = executor.schedule(() -> {
                // Checked again at run time, because cancel(false) does not stop a firing that has
                // already started.
                if (task.paused || task.isCompleted()) return;

                RewardJumpController.Callback cb = callbackMap.get(task.id);
                if (cb != null) {
                    String url = task.urls.get(task.index);
                    cb.onReport(url);
                }

                task.index++;
                // Each firing schedules the next one, so a task has at most one pending future.
                if (!task.isCompleted()) {
                    scheduleNext(task, computeIntervalMs(task));
                } else {
                    taskFutureMap.remove(task.id);
                    taskMap.remove(task.id);
                    callbackMap.remove(task.id);
                    taskNextTriggerMap.remove(task.id);
                }
            }, delayMs, TimeUnit.MILLISECONDS);

            // Replaces the previous future, so pause and stop cancel the latest one.
            taskFutureMap.put(task.id, future);
        } catch (Exception e) {
            LogUtils.e(e);
            RewardTaskReportUtil.report("", RewardTaskReportUtil.taskNodeStepForAlarmManagerError, "e=" + e.getMessage());
        }
    }

    public static void pauseTask(String taskId) {
        try {
            HybridAlarmTask task = taskMap.get(taskId);
            // Without this guard, a second pause would subtract the current time from the stored
            // remaining delay, get a negative value and clamp it to 0.
            if (task == null || task.paused) return;
            task.paused = true;

            ScheduledFuture<?> future = taskFutureMap.get(taskId);
            if (future != null) {
                future.cancel(false);
            }

            // While paused, the map holds the remaining delay instead of the absolute trigger time
            Long nextTrigger = taskNextTriggerMap.get(taskId);
            if (nextTrigger != null) {
                // For example, a trigger due at t=10000 that is paused at t=7000 leaves 3000 ms;
                // an overdue trigger clamps to 0.
                long remaining = Math.max(0, nextTrigger - System.currentTimeMillis());
                taskNextTriggerMap.put(taskId, remaining);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            RewardTaskReportUtil.report("", RewardTaskReportUtil.taskNodeStepForAlarmManagerError, "e=" + e.getMessage());
        }
    }

    public static void resumeTask(String taskId) {
        try {
            HybridAlarmTask task = taskMap.get(taskId);
            if (task == null || !task.paused || task.isCompleted()) return;
            task.paused = false;

            long delay = computeIntervalMs(task);
            Long remaining = taskNextTriggerMap.get(taskId);
            // A remaining delay of 0, or no entry at all, falls back to a full interval. For
            // example, 3000 left resumes after 3000 ms.
            if (remaining != null && remaining > 0) {
                delay = remaining;
            }

            scheduleNext(task, delay);
        } catch (Exception e) {
            LogUtils.e(e);
            RewardTaskReportUtil.report("", RewardTaskReportUtil.taskNodeStepForAlarmManagerError, "e=" + e.getMessage());
        }
    }

    public static void stopTask(String taskId) {
        try {
            HybridAlarmTask task = taskMap.get(taskId);
            if (task != null) {
                // Setting paused makes any firing that starts after this point return at its check
                // without reporting.
                task.paused = true;
                ScheduledFuture<?> future = taskFutureMap.get(taskId);
                if (future != null) {
                    future.cancel(false);
                }
                // Once the task is removed from these maps, later pause or resume calls with this
                // id find no task and do nothing.
                taskMap.remove(taskId);
                taskFutureMap.remove(taskId);
                callbackMap.remove(taskId);
                taskNextTriggerMap.remove(taskId);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            RewardTaskReportUtil.report("", RewardTaskReportUtil.taskNodeStepForAlarmManagerError, "e=" + e.getMessage());
        }
    }

    public static void stopAll() {
        // Removing entries while iterating a ConcurrentHashMap key set does not throw, and
        // stopTask catches its own errors.
        for (String taskId : taskMap.keySet()) {
            stopTask(taskId);
        }
    }
}
