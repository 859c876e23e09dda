/*
 * Turns a click on a native ad model into one action: a deep link, an APK download, a mini-program
 * launch or opening the landing page in a browser. If the model carries an interactionPriority
 * array, judgeAdClick hands the click to a ClickHandlerChain built in that order and returns
 * false. Otherwise landingPageType picks a branch in a switch. The deep-link and mini-program
 * branches fall back to the browser with landingPageUrl when they fail. The helpers at the end
 * check whether an Intent resolves to any activity, launch the deep link with failure reporting,
 * and start the download with listener notification.
 */
package com.yd.saas.hm.adx.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import androidx.annotation.Nullable;

import com.yd.saas.hm.adx.ad.nativead.interfaces.NativeAdDownloadConfirmListener;
import com.yd.saas.hm.adx.core.AxConfigManager;
import com.yd.saas.hm.adx.core.clickhandler.AbstractClickHandler;
import com.yd.saas.hm.adx.core.clickhandler.ClickHandlerChain;
import com.yd.saas.hm.adx.core.clickhandler.DeepHandler;
import com.yd.saas.hm.adx.core.clickhandler.DownLoadHandler;
import com.yd.saas.hm.adx.core.clickhandler.LandingPageHandler;
import com.yd.saas.hm.adx.core.clickhandler.ProgramHandler;
import com.yd.saas.hm.adx.core.download.AdDownloadManager;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.WebUtil;
import com.yd.saas.hm.adx.util.deeplink.AdDeepUtils;
import com.yd.saas.hm.adx.wxapi.WxMiniProgramHelper;

import java.util.ArrayList;
import java.util.List;

public class AdClickView {

    /**
     * Reports deep-link progress. judgeAdClick wraps the caller's instance so that a null caller
     * callback is tolerated.
     */
    public interface DeepLinkCallback {
        void onStartDeepLink();
        void onAskDialog();
        void onDeepLinkJumpFail(AxNativeModel data, String msg);
        void onDeepLinkJumpSuccess(AxNativeModel data, long elapsedMs);
    }

    public interface AdClickCallback {
        void onSuccess();
        void onFail();
    }

    /**
     * Convenience overload with no deep-link callback; it discards the boolean result.
     */
    public static void judgeAdClick(AxNativeModel data, Context context,
                                    @Nullable final NativeAdDownloadConfirmListener nativeAdDownloadConfirmListener) {
        judgeAdClick(data, context, null, nativeAdDownloadConfirmListener);
    }

    /**
     * Returns true only when the landingPageType 2 branch ran. That means a deep link was
     * attempted, not that it succeeded, because the outcome arrives later through the callback.
     * The priority path always returns false.
     */
    public static boolean judgeAdClick(AxNativeModel data, Context context, final DeepLinkCallback deepLinkCallback,
                                    @Nullable final NativeAdDownloadConfirmListener nativeAdDownloadConfirmListener) {
        LogUtils.d("limoAdx",
                "[event=judgeAdClick]"
                        + "[landingPageType=" + (data != null ? data.landingPageType : "null")
                        + "][hasPriority=" + (data != null && data.interactionPriority != null)
                        + "][url=" + (data != null ? data.landingPageUrl : "null") + "]");

        // interactionPriority takes precedence over landingPageType. For example, {2, 1} tries a
        // deep link first and then the landing page through the chain.
        if (data.interactionPriority != null) {
            clickPriority(context, data, deepLinkCallback);
            LogUtils.d("limoAdx",
                    "[event=click_return][reason=clickPriority_dispatched][requestId=" + data.requestId + "]");
            return false;
        }

        boolean isDeppApp = false;
        switch (data.landingPageType) {
            case 2:

                // The wrapper is needed because openDeepLink calls the callback without null
                // checks. On failure it also opens the landing page, so a failed jump still shows
                // the ad's page.
                openDeepLink(context, data, new DeepLinkCallback() {
                    @Override
                    public void onStartDeepLink() {
                        if (deepLinkCallback != null) deepLinkCallback.onStartDeepLink();
                    }

                    @Override
                    public void onAskDialog() {
                        if (deepLinkCallback != null) deepLinkCallback.onAskDialog();
                    }

                    @Override
                    public void onDeepLinkJumpFail(AxNativeModel model, String errMsg) {
                        if (deepLinkCallback != null) deepLinkCallback.onDeepLinkJumpFail(model, errMsg);
                        WebUtil.openBrowser(data.isOutsideForWeb, data.landingPageUrl);
                    }

                    @Override
                    public void onDeepLinkJumpSuccess(AxNativeModel model, long time) {
                        if (deepLinkCallback != null) deepLinkCallback.onDeepLinkJumpSuccess(model, time);
                    }
                });
                // Set as soon as openDeepLink returns, whatever the later jump result is.
                isDeppApp = true;

                break;
            case 3:
                // Type 3 starts the download; the listener receives onConfirm, or onError when
                // download data is missing.
                downLoadApk(context, data, nativeAdDownloadConfirmListener);
                break;
            case 4:
                // Type 4 falls back to the browser whenever the mini-program launch returns false.
                if (!jumpToMiniProgram(context, data)) {
                    WebUtil.openBrowser(data.isOutsideForWeb, data.landingPageUrl);
                }
                break;
            default:
                // Any other type, including 1, opens the landing page directly.
                WebUtil.openBrowser(data.isOutsideForWeb, data.landingPageUrl);
                break;
        }
        LogUtils.d("limoAdx",
                "[event=click_return][reason=judgeAdClick_switch]"
                        + "[requestId=" + data.requestId + "][landingPageType=" + data.landingPageType + "][isDeppApp=" + isDeppApp + "]");
        return isDeppApp;
    }

    /**
     * Maps each priority code to a handler in array order. Codes other than 1 to 4 add no handler,
     * and a repeated code adds a repeated handler.
     */
    private static void clickPriority(Context context, AxNativeModel data, DeepLinkCallback deepLinkCallback) {
        LogUtils.d("limoAdx",
                "[event=clickPriority_enter][requestId=" + (data != null ? data.requestId : "null")
                        + "][url=" + (data != null ? data.landingPageUrl : "null")
                        + "][packageName=" + (data != null && data.downloadInfo != null ? data.downloadInfo.packageName : "null") + "]");
        ClickHandlerChain clickHandlerChain = new ClickHandlerChain();
        clickHandlerChain.setContext(context);
        clickHandlerChain.setData(data);
        List<AbstractClickHandler> clickHandler = new ArrayList<>();
        // Example: {3, 9, 1} yields DownLoadHandler then LandingPageHandler, handlerCount 2, and
        // logs priorities "3,9,1,".
        int[] interactionTypes = data.interactionPriority;
        StringBuilder sb = new StringBuilder();
        for (int interactionType : interactionTypes) {
            sb.append(interactionType).append(",");
            switch (interactionType) {
                case 2:
                    clickHandler.add(new DeepHandler(deepLinkCallback));
                    break;
                case 1:
                    clickHandler.add(new LandingPageHandler());
                    break;
                case 3:
                    LogUtils.d("limoAdx",
                            "[event=clickPriority_download_branch][requestId=" + (data != null ? data.requestId : "null")
                                    + "][url=" + (data != null && data.downloadInfo != null ? data.downloadInfo.url : "null")
                                    + "][packageName=" + (data != null && data.downloadInfo != null ? data.downloadInfo.packageName : "null") + "]");
                    clickHandler.add(new DownLoadHandler());
                    break;
                case 4:
                    clickHandler.add(new ProgramHandler());
                    break;
            }
        }
        // The ordered list is handed to the chain only after all codes are mapped, and process
        // then runs it.
        clickHandlerChain.setHandlerList(clickHandler);
        LogUtils.d("limoAdx",
                "[event=clickPriority][priorities=" + sb + "][handlerCount=" + clickHandler.size() + "]");
        clickHandlerChain.process();
    }

    /**
     * 跳转小程序
     */
    public static boolean jumpToMiniProgram(Context context, AxNativeModel data) {
        // Everything is inside a Throwable catch, so a missing WeChat SDK class or a config
        // failure ends in a false return instead of a crash.
        try {
            // This is the host app's WeChat app id from configuration, distinct from
            // data.wechatAppId, which identifies the mini program to open.
            String appId = AxConfigManager.getInstance().getConfigureFile().getWxAppId();
            Log.d("WeChatCallbackHandler", "jumpToMiniProgram");
            // Launching needs the SDK to be present and all three of path, target id and host id
            // to be non-empty; otherwise it logs and returns false.
            if (WxMiniProgramHelper.isWxSdkAvailable() && !StringUtils.isEmpty(data.wechatAppPath)
                    && !StringUtils.isEmpty(data.wechatAppId) && !StringUtils.isEmpty(appId)) {

                boolean launchSuccess = WxMiniProgramHelper.launchMiniProgram(
                        context,
                        appId,          // 微信AppID
                        data.wechatAppId,                // 原始AppID
                        data.wechatAppPath               // 页面路径
                );

                if (launchSuccess) {
                    LogUtils.d("微信小程序唤起成功");
                } else {
                    LogUtils.d("微信功能不支持");
                }
                // The launcher's own result is passed through, so a false from the SDK also
                // triggers the caller's browser fallback.
                return launchSuccess;
            } else {
                LogUtils.d("WeChatCallbackHandler", "微信路径和id不可为空");
            }

        } catch (Throwable e) {
            LogUtils.e(e);
        }
        return false;
    }


    /**
     * 判断ADX的deep_link长链是否已安装
     *
     * @return true的话代表已安装 false代表未安装
     */
    public static boolean isAppInstalledForDeepLink(Context context, Intent intent) {
        // Counts as installed when at least one activity matches the intent under
        // MATCH_DEFAULT_ONLY, that is, one declaring CATEGORY_DEFAULT.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * 判断当前Intent是否可以被接收解析
     *
     * @param context 上下文
     * @param intent  当前需要跳转的Intent
     * @return true 可以唤端 false 不可以被唤端
     */
    public static boolean canHandleDeepLink(Context context, @Nullable Intent intent) {
        // A null intent cannot be handled, so false is returned before the PackageManager is
        // queried.
        if (intent == null) {
            return false;
        }

        // Any exception from the query is treated as "cannot handle" and returns false.
        try {
            final PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return !list.isEmpty();
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * 唤起深度链接
     */
    public static void openDeepLink(Context context, AxNativeModel data, DeepLinkCallback deepLinkCallback) {
        // The callback must be non-null. onStartDeepLink always fires before the open attempt,
        // even if that attempt then throws.
        deepLinkCallback.onStartDeepLink();

        try {
            // Success or failure from a normal open is reported by AdDeepUtils through the
            // callback. A thrown exception is turned into onDeepLinkJumpFail with its message.
            AdDeepUtils.open(context, data, deepLinkCallback);
        } catch (Exception e) {
            deepLinkCallback.onDeepLinkJumpFail(data, e.getMessage());
        }
    }

    /**
     * 下载应用
     */
    public static void downLoadApk(Context context, AxNativeModel data, @Nullable NativeAdDownloadConfirmListener downLoadConfirmListener) {
        LogUtils.d("limoAdx",
                "[event=downLoadApk_enter][requestId=" + (data != null ? data.requestId : "null")
                        + "][url=" + (data != null && data.downloadInfo != null ? data.downloadInfo.url : "null")
                        + "][packageName=" + (data != null && data.downloadInfo != null ? data.downloadInfo.packageName : "null") + "]");
        // Without a model or downloadInfo there is nothing to download, so the listener gets
        // onError and the method returns.
        if (data == null || data.downloadInfo == null) {
            LogUtils.d("limoAdx",
                    "[event=click_return][reason=downLoadApk_data_null][dataNull=" + (data == null) + "][downloadInfoNull=" + (data == null || data.downloadInfo == null) + "]");
            if (downLoadConfirmListener != null) {
                downLoadConfirmListener.onError();
            }
            return;
        }
        // onConfirm fires right after startDownload returns, so it signals that the download was
        // started, not that it finished.
        AdDownloadManager.getInstance().startDownload(context, data.downloadInfo, null);

        if (downLoadConfirmListener != null)
            downLoadConfirmListener.onConfirm();
    }
}
