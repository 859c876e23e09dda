/*
 * Holds the mutable state of one download. This covers the request bean, the listener, a cancel
 * flag that strategy callbacks read, the system download id, and the completion receiver
 * registered at runtime together with the Context it was registered on. Strategies write these
 * fields while they run and call unregisterReceiver to drop the receiver. The three trace helpers
 * give every log line the same bracketed prefix, so one download can be followed through its
 * installKey.
 */
package com.yd.saas.hm.adx.core.download;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.yd.saas.hm.adx.model.DownloadBean;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.pkg.AxNotification;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一次下载任务的聚合状态。
 */
class DownloadTask {

    private static final String TAG = "AdDownload";

    /** 主动取消标志，置位后策略回调不再向上传递 */
    volatile boolean cancelled;
    /** 动态注册的完成 receiver */
    BroadcastReceiver completionReceiver;
    /** 是否为降级下载 */
    volatile boolean isFallback;
    /** 下载通知展示器 */
    AxNotification notification;
    /** 注册 completionReceiver 时使用的 Context，反注册时必须与之一致 */
    Context receiverContext;
    /** 系统 DownloadManager 的任务 id，未入队时为 -1 */
    long systemDownloadId = -1L;
    /** 是否已尝试过降级 */
    final AtomicBoolean fallbackAttempted = new AtomicBoolean(false);
    /** 下载任务 ID */
    final String downloadId;
    /** 下载配置 */
    final DownloadBean bean;
    /** 下载回调 */
    final AdDownloadListener listener;
    /** 日志链路 ID，取自 installKey */
    final String traceId;

    /**
     * bean must be non-null because its installKey is read at once. traceId is a snapshot taken
     * here, while getInstallKey reads the bean again on each call.
     */
    DownloadTask(String downloadId, DownloadBean bean, AdDownloadListener listener) {
        this.downloadId = downloadId;
        this.bean = bean;
        this.listener = listener;
        this.traceId = bean.getInstallKey();
    }

    /** 取任务对应的业务 key */
    String getInstallKey() {
        return bean.getInstallKey();
    }

    // =============== 结构化日志辅助 ===============
    //
    // 统一格式：[traceId=xxx][event=yyy][pkg=zzz][mode=ppp][thread=ttt] message
    // traceId 用 installKey 串起整条链路；event 便于按关键字筛选

    void trace(String event, String message) {
        // Example: traceId k1, event start, empty packageName, mode 2, thread main and message
        // "ok" give "[traceId=k1][event=start][pkg=unknown][mode=2][thread=main] ok". A null or
        // empty message leaves only the prefix.
        String pkg = resolvePackageName();
        StringBuilder sb = new StringBuilder();
        sb.append("[traceId=").append(traceId).append("]");
        sb.append("[event=").append(event).append("]");
        sb.append("[pkg=").append(pkg).append("]");
        sb.append("[mode=").append(bean.downloadMode).append("]");
        sb.append("[thread=").append(Thread.currentThread().getName()).append("]");
        if (message != null && !message.isEmpty()) {
            sb.append(' ').append(message);
        }
        LogUtils.d(TAG, sb.toString());
    }

    /**
     * Builds exactly the same line as trace, but logs it at warning level.
     */
    void traceW(String event, String message) {
        String pkg = resolvePackageName();
        StringBuilder sb = new StringBuilder();
        sb.append("[traceId=").append(traceId).append("]");
        sb.append("[event=").append(event).append("]");
        sb.append("[pkg=").append(pkg).append("]");
        sb.append("[mode=").append(bean.downloadMode).append("]");
        sb.append("[thread=").append(Thread.currentThread().getName()).append("]");
        if (message != null && !message.isEmpty()) {
            sb.append(' ').append(message);
        }
        LogUtils.w(TAG, sb.toString());
    }

    /**
     * Builds exactly the same line as trace, but logs it at error level.
     */
    void traceE(String event, String message) {
        String pkg = resolvePackageName();
        StringBuilder sb = new StringBuilder();
        sb.append("[traceId=").append(traceId).append("]");
        sb.append("[event=").append(event).append("]");
        sb.append("[pkg=").append(pkg).append("]");
        sb.append("[mode=").append(bean.downloadMode).append("]");
        sb.append("[thread=").append(Thread.currentThread().getName()).append("]");
        if (message != null && !message.isEmpty()) {
            sb.append(' ').append(message);
        }
        LogUtils.e(TAG, sb.toString());
    }

    private String resolvePackageName() {
        // A packageName that StringUtils.isEmpty rejects is logged as "unknown" instead of being
        // left blank in the pkg field.
        return StringUtils.isEmpty(bean.packageName) ? "unknown" : bean.packageName;
    }

    /** 清理动态注册的完成 receiver，避免 task 结束后 receiver 泄露 */
    void unregisterReceiver() {
        // Both fields are copied to locals and cleared before unregistering. A second call, for
        // example from the receiver and then from cancel, finds nulls and does nothing, and
        // exceptions from the platform call are swallowed so cleanup cannot break the caller.
        BroadcastReceiver r = completionReceiver;
        Context c = receiverContext;
        completionReceiver = null;
        receiverContext = null;
        if (r != null && c != null) {
            try {
                c.unregisterReceiver(r);
            } catch (Exception e) {
                // 已被反注册或 Context 无效，忽略
            }
        }
    }
}
