/*
 * Sends ad tracking URLs over HTTP after UrlParseUtils fills their placeholders from a
 * ClickTouchBean. The public reportUrl calls either send at once or, while a view still has zero
 * width, post the send to that view so its size can be read. The forms without a bean first move
 * to the HTTP pool, wait 50 ms and build a bean stamped with the current time. Every path ends in
 * the seven-argument doReportUrl, which rewrites the URLs, sends each one and then passes the
 * rewritten list to the optional callback.
 */
package com.yd.saas.hm.adx.core;

import android.util.Log;
import android.view.View;

import com.yd.saas.hm.adx.model.ClickTouchBean;
import com.yd.saas.hm.adx.sdk.bridge.ThreadBridge;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.UrlParseUtils;
import com.yd.saas.hm.adx.util.http.LMHttpUtil;

import java.util.ArrayList;
import java.util.List;

public class LMAdReportUtils {

    private static final String TAG = "LMAdReportUtils";

    /**
     * 上报地址,clickTouchBean为空时，monitoringUrl不会被处理
     */
    public static void reportUrl(List<String> url, final View view, ClickTouchBean mClickTouchBean) {
        reportUrl(url, view, mClickTouchBean, null);
    }

    public static void reportUrl(List<String> url, final View view, ClickTouchBean mClickTouchBean, ReportUrlCallback callback) {
        if (url == null) {
            return;
        }
        // With no view or bean there is nothing to measure, and a non-zero width means layout has
        // already run; otherwise view.post moves the send to a later pass of the view's queue,
        // when the size may be set.
        if (view == null || mClickTouchBean == null || view.getWidth() != 0) {
            doReportUrl(url, view, mClickTouchBean, callback);
        } else {
            view.post(() -> doReportUrl(url, view, mClickTouchBean, callback));
        }
    }

    /**
     * Returns a new list in input order, empty for a null input. Width and height are written into
     * the bean before every URL, and a null bean leaves each URL exactly as given.
     */
    public static List<String> replaceReportUrls(List<String> url, final View view, ClickTouchBean mClickTouchBean) {
        ArrayList<String> reportUrls = new ArrayList<>();
        if (url == null) {
            return reportUrls;
        }
        for (int i = 0; i < url.size(); i++) {
            String val = url.get(i);
            int width = 0;
            if (view != null && mClickTouchBean != null) {
                width = view.getWidth();
                mClickTouchBean.setAdWidth(width);
                mClickTouchBean.setAdHeight(view.getHeight());
                // Zero means unset, so one call stamps the time only once, e.g. 12345 ms gives 12
                // s. A time the caller already set is kept.
                if (mClickTouchBean.getUser_up_time_second() == 0) {
                    long userUpTime = System.currentTimeMillis();
                    long userUpSecond = userUpTime / 1000L;
                    mClickTouchBean.setUser_up_time_millisecond(userUpTime);
                    mClickTouchBean.setUser_up_time_second(userUpSecond);
                }
            }

            String reportUrl = mClickTouchBean == null ? val : UrlParseUtils.replaceClick(val, mClickTouchBean);
            reportUrls.add(reportUrl);
        }
        return reportUrls;
    }

    private static void doReportUrl(List<String> url, final View view, ClickTouchBean mClickTouchBean, ReportUrlCallback callback) {
        doReportUrl(url, view, mClickTouchBean, callback, null);
    }

    private static void doReportUrl(List<String> url, final View view, ClickTouchBean mClickTouchBean, ReportUrlCallback callback, String userAgent) {
        doReportUrl(url, view, mClickTouchBean, callback, userAgent, false);
    }

    private static void doReportUrl(List<String> url, final View view, ClickTouchBean mClickTouchBean, ReportUrlCallback callback, String userAgent, boolean isTempActiveCall) {
        doReportUrl(url, view, mClickTouchBean, callback, userAgent, isTempActiveCall, true);
    }

    /**
     * needFollowUrl reaches only the cookie-less call. The shorter overloads default to no user
     * agent, the adMonitoring path and following turned on.
     */
    private static void doReportUrl(List<String> url, final View view, ClickTouchBean mClickTouchBean, ReportUrlCallback callback, String userAgent, boolean isTempActiveCall, boolean needFollowUrl) {
        List<String> reportUrls = LMAdReportUtils.replaceReportUrls(url, view, mClickTouchBean);
        for (int i = 0; i < reportUrls.size(); i++) {
            String reportUrl = reportUrls.get(i);
            Log.d(TAG, reportUrl);
            LogUtils.d(reportUrl);
            if (isTempActiveCall) {
                LMHttpUtil.adMonitoringWithoutCookie(reportUrl, userAgent, needFollowUrl);
            } else {
                LMHttpUtil.adMonitoring(reportUrl, userAgent);
            }
        }
        // The callback gets the rewritten URLs, after each one has been handed to LMHttpUtil.
        if (callback != null) {
            callback.onReportUrls(reportUrls);
        }
    }

    /**
     * The fresh bean already carries a time, so replaceReportUrls keeps it. An interrupted sleep
     * is only logged and the report still goes out, and it may be posted back to the view.
     */
    public static void reportUrl(List<String> url, final View view) {
        ThreadBridge.getHttpPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LogUtils.w(e);
                }

                ClickTouchBean clickTouchBean = new ClickTouchBean();
                long userUpTime = System.currentTimeMillis();
                long userUpSecond = userUpTime / 1000L;
                clickTouchBean.setUser_up_time_millisecond(userUpTime);
                clickTouchBean.setUser_up_time_second(userUpSecond);
                LMAdReportUtils.reportUrl(url, view, clickTouchBean);
            }
        });

    }

    public static void reportUrl(String url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        reportUrl(urls, null);
    }

    public static void reportUrl(List<String> url) {
        reportUrl(url, null);
    }

    public interface ReportUrlCallback {
        void onReportUrls(List<String> reportUrls);
    }

    /**
     * Defaults to the cookie-less path, unlike the shortest doReportUrl, which uses adMonitoring.
     */
    public static void reportUrlWithUa(List<String> urls, String userAgent) {
        reportUrlWithUa(urls, userAgent, true);
    }

    public static void reportUrlWithUa(List<String> urls, String userAgent, boolean isTempActiveCall) {
        reportUrlWithUa(urls, userAgent, isTempActiveCall, true);
    }

    public static void reportUrlWithUa(List<String> urls, String userAgent, boolean isTempActiveCall, boolean needFollowUrl) {
        if (urls == null) {
            return;
        }
        ThreadBridge.getHttpPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LogUtils.w(e);
                }

                ClickTouchBean clickTouchBean = new ClickTouchBean();
                long userUpTime = System.currentTimeMillis();
                long userUpSecond = userUpTime / 1000L;
                clickTouchBean.setUser_up_time_millisecond(userUpTime);
                clickTouchBean.setUser_up_time_second(userUpSecond);
                // Skips the view check in reportUrl, so nothing is posted; only the bean's time
                // reaches replaceClick.
                LMAdReportUtils.doReportUrl(urls, null, clickTouchBean, null, userAgent, isTempActiveCall, needFollowUrl);
            }
        });
    }
}
