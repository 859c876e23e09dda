/*
 * Turns reward-video popup and download activity into event-type strings and passes each one to a
 * single private reporter. That reporter currently only writes a debug log line with the model's
 * requestId. The entry points are install-state changes, download progress, and popup show, click
 * and dismiss. No state is kept between calls, so repeated calls log repeated events.
 */
package com.yd.saas.hm.adx.util;

import com.yd.saas.hm.adx.model.AppInstallState;
import com.yd.saas.hm.adx.model.AxNativeModel;

/**
 * 激励视频弹窗上报统一入口
 */
public class RewardVideoReportUtils {

    private static final String TAG = "RewardVideoReportUtils";

    /**
     * 根据安装状态变更上报
     */
    public static void reportStateChange(AxNativeModel nativeModel, AppInstallState prevState, AppInstallState currState) {
        if (nativeModel == null) {
            return;
        }
        String eventType;
        switch (currState) {
            case DOWNLOADING:
                eventType = "ad_download_start";
                break;
            case DOWNLOADED:
                eventType = "ad_download_complete";
                break;
            case DOWNLOAD_FAILED:
                eventType = "ad_download_failed";
                break;
            case INSTALLING:
                eventType = "ad_install_start";
                break;
            case INSTALLED:
                eventType = "ad_install_complete";
                break;
            case OPENED:
                eventType = "ad_app_open";
                break;
            // Any state without a case here reports nothing.
            default:
                return;
        }
        reportEvent(nativeModel, eventType);
    }

    /**
     * 下载进度上报 (每 10%)
     */
    public static void reportDownloadProgress(AxNativeModel nativeModel, int percent) {
        // Only multiples of ten are reported: 30 gives "ad_download_progress_30" while 35 is
        // dropped. 0 and 100 also pass, and the same percent sent twice logs twice.
        if (percent % 10 == 0) {
            reportEvent(nativeModel, "ad_download_progress_" + percent);
        }
    }

    /**
     * 弹窗显示上报
     */
    public static void reportPopupShow(AxNativeModel nativeModel) {
        reportEvent(nativeModel, "ad_popup_show");
    }

    /**
     * 弹窗点击上报
     */
    public static void reportPopupClick(AxNativeModel nativeModel) {
        reportEvent(nativeModel, "ad_popup_click");
    }

    /**
     * 弹窗关闭上报
     */
    public static void reportPopupDismiss(AxNativeModel nativeModel) {
        reportEvent(nativeModel, "ad_popup_dismiss");
    }

    /**
     * 内部上报实现, 目前仅输出日志
     */
    private static void reportEvent(AxNativeModel nativeModel, String eventType) {
        // A null model is logged with requestId "null" rather than failing, which matters because
        // the progress and popup methods pass the model on without checking it.
        LogUtils.d(TAG, "reportEvent: " + eventType + ", requestId=" + (nativeModel != null ? nativeModel.requestId : "null"));
    }
}
