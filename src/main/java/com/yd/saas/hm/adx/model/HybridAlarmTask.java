/*
 * Holds one scheduled task's id, type, URLs and reward settings, plus mutable progress: an index
 * into urls, a pause flag, and timing fields that start at -1.
 */
package com.yd.saas.hm.adx.model;

import java.util.List;

public class HybridAlarmTask {

    public String id;
    public int type;
    public List<String> urls;
    public int rewardGap;
    public int rewardN;

    public int index = 0;
    public boolean paused = false;

    public long lastScheduleTime = -1;
    public long intervalMs = 0;
    public long remainingMs = -1;

    public static final int MODE_GAP = 1;
    public static final int MODE_INTERVAL = 2;

    public HybridAlarmTask(String id, int type, List<String> urls, int rewardGap, int rewardN) {
        this.id = id;
        this.type = type;
        this.urls = urls;
        this.rewardGap = rewardGap;
        this.rewardN = rewardN;
    }

    public boolean isCompleted() {
        // An empty list counts as completed from the start.
        return index >= urls.size();
    }
}
