/*
 * Opens a URL in the system browser or in the built-in WebViewActivity. It uses the top activity
 * as context when that activity is alive, and the application context otherwise. Any exception is
 * caught and logged.
 */
package com.yd.saas.hm.adx.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yd.saas.hm.adx.activity.WebViewActivity;
import com.yd.saas.hm.adx.contract.CommonConstants;
import com.yd.saas.hm.adx.sdk.ContextHolder;
import com.yd.saas.hm.utils.ActivityUtils;
import com.yd.saas.hm.utils.Base64Utils;

public class WebUtil {


    public static void openBrowser(boolean outSideForWeb, String URL) {
        try {
            Context mContext;
            if (ActivityUtils.isActivityAlive(ActivityUtils.getTopActivity())) {
                mContext = ActivityUtils.getTopActivity();
            } else {
                mContext = ContextHolder.getGlobalAppContext();
            }
            // The system browser is used only when requested and the URL is non-empty. Otherwise
            // the in-app page opens with the URL, or with the decoded default when the URL is
            // empty.
            if (outSideForWeb && !StringUtils.isEmpty(URL)) {
//                使用系统默认浏览器打开
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context such as the application context.
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            } else {
//                使用内置 WebViewActivity 打开，url 为空时打开默认页
                WebViewActivity.open(mContext, StringUtils.isEmpty(URL) ? Base64Utils.decodeStr(CommonConstants.defaultWebUrl) : URL);
            }


        } catch (Exception e) {
            // An ActivityNotFoundException, for example when no app handles ACTION_VIEW, ends up
            // here and is only logged.
            LogUtils.e("openBrowser failed::" + e.getMessage());
        }

    }
}
