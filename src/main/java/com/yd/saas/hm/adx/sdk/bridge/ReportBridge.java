package com.yd.saas.hm.adx.sdk.bridge;

import com.yd.saas.hm.adx.core.db.LMLogAdxDbHelper;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.media.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 日志上报：先存库，再由注册的任务按批上传。
 * All work runs on the report pool, one step at a time, so the DB and the state below need no lock.
 */
public class ReportBridge {

    /**
     * At most 20 rows go in one upload. With 45 stored, each success pulls the next batch: 20, 20,
     * then 5.
     */
    private static final int BATCH_SIZE = 20;
    private static final Executor POOL = ThreadBridge.getHttpReportPool();

    /**
     * Touched only from POOL, whose single thread serialises every change.
     */
    private static final Map<Integer, Reporter> reporters = new HashMap<>();
    /** Logs that arrive before initSQL registered their type; stored when it does. */
    private static final Map<Integer, List<AdLog>> early = new HashMap<>();

    private static class Reporter {
        BridgeAdLogTask task;
        LMLogAdxDbHelper db;
        /**
         * Allows one batch in flight per type. It is set before the task runs and cleared by
         * either callback or a throw.
         */
        volatile boolean uploading;
    }

    public static void initSQL(int logType, BridgeAdLogTask task, LMLogAdxDbHelper db) {
        POOL.execute(() -> {
            // A repeated init updates the type's reporter, so an upload in flight is not doubled.
            Reporter reporter = reporters.computeIfAbsent(logType, k -> new Reporter());
            reporter.task = task;
            reporter.db = db;
            // Logs that arrived early are inserted in arrival order before the first upload of
            // their type.
            List<AdLog> logs = early.remove(logType);
            if (logs != null) {
                for (AdLog log : logs) {
                    db.insert(logType, log);
                }
            }
            upload(logType);
        });
    }

    /**
     * Stores the log, then starts an upload unless one is in flight. Logs kept after a failed
     * upload go out with the next one.
     */
    public static void logNormPriority(int logType, AdLog log) {
        if (log == null) return;
        POOL.execute(() -> {
            Reporter reporter = reporters.get(logType);
            if (reporter == null) {
                early.computeIfAbsent(logType, k -> new ArrayList<>()).add(log);
                return;
            }
            reporter.db.insert(logType, log);
            upload(logType);
        });
    }

    private static void upload(int logType) {
        Reporter reporter = reporters.get(logType);
        if (reporter == null || reporter.uploading) return;
        // Keyed by row id. The ids are copied so a success deletes exactly the rows sent, even if
        // newer rows arrived meanwhile.
        LinkedHashMap<Long, AdLog> batch = reporter.db.query(logType, BATCH_SIZE);
        if (batch.isEmpty()) return;
        reporter.uploading = true;
        List<Long> ids = new ArrayList<>(batch.keySet());
        try {
            reporter.task.onLogCallback(new ArrayList<>(batch.values()), logType, new BridgeAdLogTask.OnUploadCallback() {
                // The upload calls back on the report pool, so these run in order with queued logs.
                @Override
                public void onSuccess(List<AdLog> list) {
                    reporter.db.delete(ids);
                    reporter.uploading = false;
                    // Continues draining until the query returns nothing.
                    upload(logType);
                }

                @Override
                public void onFailure() {
                    // No retry here. The rows wait until the next log or init calls upload again.
                    reporter.uploading = false;
                }
            });
        } catch (Throwable e) {
            // A throwing task clears the flag so later logs can start a new upload. The rows stay
            // stored.
            LogUtils.e(e);
            reporter.uploading = false;
        }
    }
}
