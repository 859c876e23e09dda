/*
 * Hands the download to the system DownloadManager and waits for its completion broadcast. start
 * builds the request, picks the destination, reports onStart, enqueues, stores the returned id on
 * the task and registers a receiver for that id. When the matching broadcast arrives, the receiver
 * unregisters itself and, unless the task was cancelled, queries the system for the status. It
 * then reports onComplete with a resolved file path, or onError with the status and reason code.
 * cancel sets the flag and removes the receiver, so no result is reported after it.
 */
package com.yd.saas.hm.adx.core.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.MD5Utils;
import com.yd.saas.hm.adx.util.StringUtils;

import java.io.File;

/**
 * 系统 DownloadManager 下载实现。
 *
 * - 依赖：系统 DownloadManager
 * - 监听：通过 BroadcastReceiver 等待 ACTION_DOWNLOAD_COMPLETE
 * - 平台差异：Android 10+ 走 setDestinationInExternalFilesDir；老版本走 setDestinationUri
 */
class SystemDownloadStrategy implements DownloadStrategy {

    private static final String TAG = "AdDownload";

    @Override
    public void start(Context context, DownloadTask task, String targetPath, InternalCallback callback) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A null service ends start here, before any request or receiver exists.
        if (dm == null) {
            // 系统服务不可用，直接报错
            callback.onError(task, new IllegalStateException("System DownloadManager unavailable"));
            return;
        }

        // 1. 构造 Request
        DownloadManager.Request request;
        try {
            // The Request constructor throws for a url the DownloadManager will not accept. That
            // exception goes to onError, and no onStart is sent.
            request = new DownloadManager.Request(Uri.parse(task.bean.url));
        } catch (Exception e) {
            callback.onError(task, e);
            return;
        }

        // 下载中及完成后均显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // 通知标题：优先用 appName，便于用户在通知栏识别
        if (!StringUtils.isEmpty(task.bean.appName)) {
            request.setTitle(task.bean.appName);
        }

        // 2. 设定文件落点，失败时使用系统默认位置
        setDestination(context, request, targetPath, task.bean.url);

        // onStart is reported before enqueue, so if enqueue throws the callback sees onStart
        // followed by onError.
        callback.onStart(task);

        // 3. 入队
        long id;
        try {
            id = dm.enqueue(request);
        } catch (Exception e) {
            callback.onError(task, e);
            return;
        }
        // Set only after a successful enqueue. If enqueue fails, the field keeps its earlier
        // value, which is -1 for a new task.
        task.systemDownloadId = id;

        // 4. 注册完成 receiver，等待 ACTION_DOWNLOAD_COMPLETE
        registerCompletionReceiver(context, task, id, targetPath, callback);
    }

    @Override
    public void cancel(DownloadTask task) {
        // The receiver checks this flag before querying, so a broadcast handled after cancel
        // reports nothing. Unregistering also stops any further deliveries.
        task.cancelled = true;
        task.unregisterReceiver();
    }

    // =============== 内部辅助 ===============

    private void setDestination(Context context, DownloadManager.Request request,
                                String targetPath, String url) {
        try {
            // The name depends only on the url: the MD5 of the url plus ".apk". It is used only
            // from Android 10 on, where targetPath plays no part in the request.
            String md5 = MD5Utils.getMD5str(url);
            String name = md5 + ".apk";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ 外部存储受限，落到 app 专属外部目录
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
            } else {
                // Android 9 及以下按 targetPath 绝对落点；为空则交给 DownloadManager 自行决定
                if (targetPath != null) {
                    request.setDestinationUri(Uri.fromFile(new File(targetPath)));
                }
            }
        } catch (Exception e) {
            // A failure here is only logged. The request is still enqueued, keeping whatever
            // destination was set before the throw, or the system default if none was set.
            LogUtils.w(TAG, "setDestination failed, use default: " + e.getMessage());
        }
    }

    private void registerCompletionReceiver(Context context, final DownloadTask task, final long downloadId,
                                             final String targetPath, final InternalCallback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is delivered for other DownloadManager downloads too,
                // so any id other than this task's is ignored.
                long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (completedId != downloadId) return;
                // 只处理自己这一次
                task.unregisterReceiver();
                if (task.cancelled) return;
                handleDownloadComplete(ctx, downloadId, task, targetPath, callback);
            }
        };
        // Stored before registration so that cancel and the receiver itself unregister on the same
        // Context.
        task.completionReceiver = receiver;
        task.receiverContext = context;

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // On Android 13 and later, the three-argument overload is used with RECEIVER_EXPORTED so
        // the system's broadcast can reach this runtime receiver. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 把系统返回的 local_uri 转换为文件路径：file:// 开头的取其 path，其余原样返回。
     */
    private static String resolveFilePath(String localUriString) {
        if (localUriString == null) return null;
        if (localUriString.startsWith("file://")) {
            Uri uri = Uri.parse(localUriString);
            return uri.getPath();
        }
        return localUriString;
    }

    private void handleDownloadComplete(Context context, long downloadId,
                                         DownloadTask task, String targetPath,
                                         InternalCallback callback) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null) {
            callback.onError(task, new IllegalStateException("DownloadManager unavailable"));
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        // The query is filtered by the single id, so only the first row is read. A null cursor or
        // an empty result is reported as "Download cursor empty".
        Cursor cursor = dm.query(query);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Any status other than STATUS_SUCCESSFUL, including pending or running, is
                // reported as a failure.
                int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String localUriStr = cursor.getString(
                            cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    // 目标文件已存在时优先返回 targetPath
                    String finalPath;
                    // Below Android 10 the file was asked for at targetPath, so its existence
                    // decides. From Android 10 on, or when it is missing, the system's local_uri
                    // is used: the system names its file anew when an older one is in the way.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && targetPath != null && new File(targetPath).exists()) {
                        finalPath = targetPath;
                        task.trace("systemDownloadComplete",
                                "path=" + finalPath);
                    } else {
                        // 否则按 local_uri 解析实际路径
                        finalPath = resolveFilePath(localUriStr);
                        // 走 local_uri 兜底时，把相关路径完整打到日志便于排查
                        task.traceW("systemDownloadComplete_targetMiss",
                                "targetPath=" + targetPath + " | localUri=" + localUriStr + " | resultPath=" + finalPath);
                    }
                    // finalPath can be null when the row has no local_uri and the targetPath
                    // branch was not taken. It is passed on as it is.
                    callback.onComplete(task, finalPath);
                } else {
                    // 失败时附带原因码及其可读描述
                    int reason = readReason(cursor);
                    // Example: STATUS_FAILED with reason 404 produces "System download failed,
                    // status=16, reason=404(HTTP_404)".
                    callback.onError(task, new Exception("System download failed, status=" + status
                            + ", reason=" + reason + "(" + describeReason(reason) + ")"));
                }
            } else {
                callback.onError(task, new Exception("Download cursor empty"));
            }
        } finally {
            // Closed in finally, so the cursor is released even when getColumnIndexOrThrow throws
            // for a missing column.
            if (cursor != null) cursor.close();
        }
    }

    /** 读取系统返回的失败原因码，用于日志与异常信息 */
    private static int readReason(Cursor cursor) {
        try {
            // Any failure while reading the column yields -1, which describeReason maps to
            // "UNKNOWN".
            return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
        } catch (Throwable ignore) {
            return -1;
        }
    }

    /** 常用 ERROR_* / HTTP_* reason 的人类可读映射 */
    private static String describeReason(int reason) {
        switch (reason) {
            case DownloadManager.ERROR_FILE_ERROR: return "ERROR_FILE_ERROR";
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE: return "ERROR_UNHANDLED_HTTP_CODE";
            case DownloadManager.ERROR_HTTP_DATA_ERROR: return "ERROR_HTTP_DATA_ERROR";
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS: return "ERROR_TOO_MANY_REDIRECTS";
            case DownloadManager.ERROR_INSUFFICIENT_SPACE: return "ERROR_INSUFFICIENT_SPACE";
            case DownloadManager.ERROR_DEVICE_NOT_FOUND: return "ERROR_DEVICE_NOT_FOUND";
            case DownloadManager.ERROR_CANNOT_RESUME: return "ERROR_CANNOT_RESUME";
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS: return "ERROR_FILE_ALREADY_EXISTS";
            case 1010: return "ERROR_BLOCKED";
            default:
                // Codes not matched above that fall between 100 and 599 are shown as HTTP codes,
                // so 503 gives "HTTP_503". Any other value, including -1, gives "UNKNOWN".
                if (reason >= 100 && reason < 600) return "HTTP_" + reason;
                return "UNKNOWN";
        }
    }
}
