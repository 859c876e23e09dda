/*
 * Sends SDK lifecycle and ad events as AdLog records on report channel 1. initParams fills a
 * shared, volatile forbid list from a comma-separated string. Each public reporter first passes
 * its fixed numeric id to checkForbid and stops silently if that id is listed. Otherwise it builds
 * the record through parseAdlog and hands it to ReportBridge.logNormPriority. initAdxSQL registers
 * the task that posts stored batches to the configured report URL. adError builds its record on a
 * background pool rather than on the caller's thread.
 */
package com.yd.saas.hm.adx.util;

import com.yd.saas.hm.adx.contract.DeepFailReason;
import com.yd.saas.hm.adx.core.AxConfigManager;
import com.yd.saas.hm.adx.core.db.LMLogAdxDbHelper;
import com.yd.saas.hm.adx.core.net.AdxHttpUtils;
import com.yd.saas.hm.adx.sdk.bridge.AdInfoBridge;
import com.yd.saas.hm.adx.sdk.bridge.BridgeAdLogTask;
import com.yd.saas.hm.adx.sdk.bridge.BridgeHttpCallback;
import com.yd.saas.hm.adx.sdk.bridge.ReportBridge;
import com.yd.saas.hm.adx.sdk.bridge.ThreadBridge;
import com.yd.saas.hm.media.VelmeRaLossInfo;
import com.yd.saas.hm.media.AdLog;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;
import com.yd.saas.hm.media.VelmeraError;
import com.yd.saas.hm.media.Logger;
import com.yd.saas.hm.media.model.BaseBean;
import com.yd.saas.hm.sdk.VelmeraSdkConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdxReportUtils {
    /**
     * The reporters read this list on any thread without locking. initParams replaces the whole
     * list rather than editing it, and volatile makes each new list visible to all threads. It
     * starts empty, so every event is reported until a non-empty format string arrives.
     */
    private static volatile List<String> forbidReport = Collections.emptyList();

    /**
     * 初始化禁报字段
     */
    public static synchronized void initParams(String noReportFormat) {
        try {
            if (noReportFormat != null && !noReportFormat.isEmpty()) {
                // The list is built by a plain split with no trimming, so "1, 2" gives "1" and "
                // 2", and " 2" will not match id "2". A null or empty argument leaves the previous
                // list in place instead of clearing it.
                forbidReport = Collections.unmodifiableList(Arrays.asList(noReportFormat.split(",")));
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * Returns true only when reportType equals one stored entry exactly. Each blocked event is
     * also written to the internal log with its id.
     */
    public static boolean checkForbid(String reportType) {
        boolean result = forbidReport != null && forbidReport.contains(reportType);
        if (result) {
            Logger.iInner("AdxReportUtils", "report forbid id " + reportType);
        }
        return result;
    }

    /** 初始化 */
    public static void init(Map<String, Object> map, VelmeraError velmeraError) {
        // Init has no ad, so the record holds only its type, its status and the extra map. The map
        // is attached even when null.
        if (checkForbid("1")) return;
        AdLog adLog = parseAdlog("init", null, velmeraError);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }


    /**
     * load请求上报
     */
    public static void adLoadRequest(VelmeraAdInfo adInfo, Map<String, Object> map) {
        adLoadRequest(adInfo, map, null);
    }

    public static void adLoadRequest(VelmeraAdInfo adInfo, Map<String, Object> map, VelmeraError velmeraError) {
        if (checkForbid("2")) return;
        AdLog adLog = parseAdlog("ad_load_request", adInfo, velmeraError);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * load上报
     */
    public static void adLoad(VelmeraAdInfo adInfo, Map<String, Object> map) {
        adLoad(adInfo, map, null);
    }

    public static void adLoad(VelmeraAdInfo adInfo, Map<String, Object> map, VelmeraError velmeraError) {
        if (checkForbid("3")) return;
        AdLog adLog = parseAdlog("ad_load", adInfo, velmeraError);
        // A null map leaves the builder's default extra untouched instead of setting it to null.
        if (map != null) {
            adLog.extra = map;
        }
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 上报ad_load_response
     */
    public static void adLoadResponse(VelmeraAdInfo adInfo, Map<String, Object> map) {
        adLoadResponse(adInfo, map, null);
    }

    public static void adLoadResponse(VelmeraAdInfo adInfo, Map<String, Object> map, VelmeraError velmeraError) {
        if (checkForbid("21")) return;
        AdLog adLog = parseAdlog("ad_load_response", adInfo, velmeraError);
        if (map != null) {
            adLog.extra = map;
        }
        ReportBridge.logNormPriority(1, adLog);
    }


    /**
     * 展示请求上报
     */
    public static void adDisplayedRequest(VelmeraAdInfo adInfo) {
        if (checkForbid("4")) return;
        ReportBridge.logNormPriority(1, parseAdlog("ad_displayed_request", adInfo, null));
    }

    /**
     * 展示回调
     */
    public static void adDisplayed(VelmeraAdInfo adInfo, VelmeraError error) {
        adDisplayed(adInfo, error, null);
    }

    public static void adDisplayed(VelmeraAdInfo adInfo, VelmeraError error, Map<String, Object> extra) {
        if (checkForbid("5")) return;
        AdLog adLog = parseAdlog("ad_displayed", adInfo, error);
        // Unlike the other reporters, an empty map is skipped here as well as a null one.
        if (extra != null && !extra.isEmpty()) {
            adLog.extra = extra;
        }
        ReportBridge.logNormPriority(1, adLog);
    }


    /**
     * 点击回调
     */
    public static void adClick(VelmeraAdInfo adInfo, VelmeraError error) {
        if (checkForbid("6")) return;
        ReportBridge.logNormPriority(1, parseAdlog("ad_click", adInfo, error));
    }

    /**
     * 上报广告停留时长
     */
    public static void adDeep(VelmeraAdInfo adInfo, long duration) {
        adDeep(adInfo, duration, null);
    }

    public static void adDeep(VelmeraAdInfo adInfo, long duration, Map<String, Object> extra) {
        if (checkForbid("7")) return;
        AdLog adLog = parseAdlog("ad_deep", adInfo, null);
        Map<String, Object> map;
        if (extra != null) {
            // The caller's map is copied before stayTime is added, so the argument is never
            // changed. Example: extra {a=1} with duration 3000 sends {a=1, stayTime=3000}. A
            // caller key named stayTime is overwritten.
            map = new HashMap<>(extra);
        } else {
            map = new HashMap<>();
        }
        map.put("stayTime", duration);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 上报广告开始记录停留时长
     */
    public static void adDeepStart(VelmeraAdInfo adInfo, Map<String, Object> extra) {
        if (checkForbid("20")) return;
        AdLog adLog = parseAdlog("ad_deep_start", adInfo, null);
        if (extra != null) {
            adLog.extra = extra;
        }
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 广告询问弹框
     */
    public static void adDeepAskDialog(VelmeraAdInfo adInfo) {
        adDeepAskDialog(adInfo, null);
    }

    public static void adDeepAskDialog(VelmeraAdInfo adInfo, Map<String, Object> extra) {
        if (checkForbid("8")) return;
        AdLog adLog = parseAdlog("ad_deep_ask", adInfo, null);
        if (extra != null) {
            adLog.extra = extra;
        }
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 广告调起失败时打点
     */
    public static void adDeepFail(VelmeraAdInfo adInfo, String errMsg) {
        // Uses the INCONCLUSIVE reason and no extra entries.
        adDeepFail(adInfo, DeepFailReason.INCONCLUSIVE, errMsg, null);
    }

    public static void adDeepFail(VelmeraAdInfo adInfo, int failReason, String errMsg, Map<String, Object> extra) {
        if (checkForbid("9")) return;
        AdLog adLog = parseAdlog("ad_deep_fail", adInfo, null);
        Map<String, Object> map;
        if (extra != null) {
            map = new HashMap<>(extra);
        } else {
            map = new HashMap<>();
        }
        // Like stayTime in adDeep, these two keys overwrite any caller entries with the same
        // names, and the caller's map stays unchanged.
        map.put("failReason", failReason);
        map.put("errMsg", errMsg);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 隐藏广告时上报
     */
    public static void adHidden(VelmeraAdInfo adInfo) {
        if (checkForbid("10")) return;
        ReportBridge.logNormPriority(1, parseAdlog("ad_hidden", adInfo, null));
    }

    /**
     * 销毁广告时上报
     */
    public static void adDestroy(VelmeraAdInfo adInfo) {
        if (checkForbid("11")) return;
        ReportBridge.logNormPriority(1, parseAdlog("ad_destroy", adInfo, null));
    }

    /**
     * 上报当前APP安装列表
     */
    public static void reportAppList(VelmeraAdInfo adInfo, Map<String, Object> map) {
        if (checkForbid("12")) return;
        AdLog adLog = parseAdlog("ad_app_list", adInfo, null);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 上报APP安装信息
     */
    public static void reportAppInstall(VelmeraAdInfo adInfo, Map<String, Object> map) {
        if (checkForbid("22")) return;
        AdLog adLog = parseAdlog("ad_app_install", adInfo, null);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 上报签名信息
     */
    public static void reportAppSha1(VelmeraAdInfo adInfo, Map<String, Object> map) {
        if (checkForbid("19")) return;
        AdLog adLog = parseAdlog("ad_app_sha1", adInfo, null);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }


    /**
     * 上报风控信息
     */
    public static void reportRisk(VelmeraAdInfo adInfo, Map<String, Object> map) {
        if (checkForbid("13")) return;
        AdLog adLog = parseAdlog("ad_app_risk", adInfo, null);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 激励回调上报
     */
    public static void adReward(VelmeraAdInfo adInfo, Map<String, Object> map) {
        if (checkForbid("14")) return;
        AdLog adLog = parseAdlog("ad_reward", adInfo, null);
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 视频播放完成回调
     */
    public static void adVideoComplete(VelmeraAdInfo adInfo) {
        if (checkForbid("15")) return;
        AdLog adLog = parseAdlog("ad_video_complete", adInfo, null);
        ReportBridge.logNormPriority(1, adLog);
    }

    /**
     * 竞价信息回调
     *
     * @param win 是否竞价成功
     */
    public static void winNotice(boolean win, VelmeraAdInfo info, VelmeRaLossInfo lossInfo) {
        if (checkForbid("16")) return;
        // A win yields status 1 with no error. A loss is recorded as a failure with code 1000 and
        // message "winLoss", so status is 0.
        AdLog adLog = parseAdlog("win_notify", info, win ?
                null : new VelmeraAdapterError(1000, "winLoss"));
        HashMap<String,Object> map = new HashMap<>();
        // lossInfo is read on both paths, so it must be non-null even when win is true.
        map.put("winPrice",lossInfo.winPrice);
        if (!win) {
            // 本条广告竞价失败时，胜利者的渠道与失败原因
            map.put("winPlatform",lossInfo.winPlatform != null ? lossInfo.winPlatform.getLabel() : "Other");
            map.put("lossReason",lossInfo.lossReason);
        }
        adLog.extra = map;
        ReportBridge.logNormPriority(1, adLog);
    }


    /**
     * Fills the ad fields only when adInfo is present, and a null format becomes an empty label.
     * Without adInfo the record carries just the type and status. Status is 0 with the error's
     * message and code when an error is given, and 1 otherwise.
     */
    private static AdLog parseAdlog(String type, VelmeraAdInfo adInfo, VelmeraError error) {
        AdLog.Builder builder = new AdLog.Builder(type);
        if (adInfo != null) {
            builder.setFormat(adInfo.getFormat() != null ? adInfo.getFormat().getLabel() : "")
                    .setRequestId(adInfo.getRequestId())
                    .setAdCreateTime(adInfo.getAdCreateTime())
                    .setPositionId(adInfo.getPositionId())
                    .setAdUnitId(adInfo.getAdUnitId())
                    .setPlatform(adInfo.getAdPlatform())
                    .setPrice(adInfo.getPrice())
                    .setCurrency(adInfo.getCurrency());
            builder.setOriginPrice(AdInfoBridge.getOriginPrice(adInfo));
        }
        if (error != null) {
            builder.setStatus(0)
                    .setErrorMsg(error.getMessage())
                    .setErrorCode(error.getCode());
        } else {
            builder.setStatus(1);
        }
        return builder.build();
    }

    /**
     * sdk异常时上报
     */
    public static void adError(VelmeraError velmeraError, Throwable throwable) {
        adError(velmeraError, throwable, null);
    }

    public static void adError(VelmeraError velmeraError, Throwable throwable, Map<String, Object> map) {
        if (checkForbid("18")) return;
        // Only the forbid check runs on the caller's thread. The record is built later on the
        // pool, so the error, the throwable and the map are read after this method returns and
        // should not be changed by the caller afterwards.
        ThreadBridge.getJsonParsePool().execute(() -> {
            AdLog adLog = parseAdlog("ad_error", null, velmeraError);
            Map<String, Object> objectMap;
            if (throwable != null) {
                // convertToMap always returns a new map, so adding the caller's entries cannot
                // touch shared data. Caller keys such as "type" or "message" replace the
                // exception-derived values.
                objectMap = convertToMap(throwable);
            } else {
                objectMap = new HashMap<>();
            }
            if (map != null) {
                objectMap.putAll(map);
            }
            adLog.extra = objectMap;
            ReportBridge.logNormPriority(1, adLog);
        });
    }

    /**
     * Builds a map with the exception's simple class name, its message ("No message" when null)
     * and a short stack string. If anything here throws, whatever entries were already added are
     * returned.
     */
    public static Map<String, Object> convertToMap(Throwable e) {
        Map<String, Object> map = new HashMap<>();
        try {
            // 添加异常类型
            map.put("type", e.getClass().getSimpleName());
            // 添加消息
            map.put("message", e.getMessage() != null ? e.getMessage() : "No message");
            // 添加堆栈信息（仅取栈顶元素）
            StackTraceElement[] stackTrace = e.getStackTrace();
            // With an empty stack trace, the map has no "stack" key at all.
            if (stackTrace.length > 0) {
                StringBuilder stackBuilder = new StringBuilder();
                for (StackTraceElement element : stackTrace) {
                    stackBuilder.append(String.format("%s.%s:%d; ", element.getClassName(), element.getMethodName(), element.getLineNumber()));
                    // Frames are appended until the text is longer than 20 characters. Example:
                    // "com.x.Foo.bar:10; " is 18 characters, so a second frame is added and then
                    // the loop stops. Most real first frames exceed 20 on their own, giving one
                    // frame. Unknown line numbers appear as negative values.
                    if (stackBuilder.length() > 20){
                        break;
                    }
                }
                map.put("stack", stackBuilder.toString());
            }
        } catch (Throwable ex) {
            LogUtils.e(ex);
        }

        return map;
    }

    /**
     * 初始化ADX日志上报
     */
    public static void initAdxSQL() {
        // Connects channel 1 to the ADX log database and to an upload task. The report URL is read
        // from the configuration on each upload, not once here, so later configuration changes
        // apply to the next batch.
        ReportBridge.initSQL(1, new BridgeAdLogTask() {
            @Override
            public void onLogCallback(final List<AdLog> list, int logType,
                                      final OnUploadCallback onUploadCallback) {
                String reportUrl = AxConfigManager.getInstance().getConfigureFile().getReportURL();
                AdxHttpUtils.reportAdx(reportUrl, list, new BridgeHttpCallback<BaseBean<String>>() {
                    @Override
                    public void onSuccess(BaseBean<String> stringBaseBean) {
                        // On success the exact list that was sent is returned to the bridge.
                        onUploadCallback.onSuccess(list);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure the bridge receives no list, and the HTTP code and message
                        // are dropped.
                        onUploadCallback.onFailure();
                    }
                });
            }
        }, LMLogAdxDbHelper.getInstance(VelmeraSdkConfiguration.getApplication()));
    }

    /**
     * 点击后Activity生命周期上报
     */
    public static void adClickActivityLifecycle(String type, String simpleActivityName, VelmeraAdInfo adInfo) {
        // All lifecycle types passed in share forbid id "17". The type string itself becomes the
        // event name. Map.of rejects a null activity name with an exception, and the resulting map
        // cannot be modified.
        if (checkForbid("17")) return;
        AdLog adLog = parseAdlog(type, adInfo, null);
        adLog.extra = Map.of("activityName", simpleActivityName);
        ReportBridge.logNormPriority(1, adLog);
    }
}
