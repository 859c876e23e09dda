/*
 * Launches a WeChat mini program through the optional WeChat SDK. It first checks by reflection
 * that the SDK classes are present, so callers get false instead of a crash when the SDK is
 * absent.
 */
package com.yd.saas.hm.adx.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yd.saas.hm.adx.util.LogUtils;

public class WxMiniProgramHelper {
    public static boolean isWxSdkAvailable() {
        // Catches Throwable so that linkage errors, as well as ClassNotFoundException, also yield
        // false.
        try {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Class.forName("com.tencent.mm.opensdk.openapi.IWXAPIEventHandler");
            Class.forName("com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram");
            return true;
        } catch (Throwable e) {
            LogUtils.d("WeChat SDK unavailable: " + e.getClass().getSimpleName());
            return false;
        }
    }

    public static boolean launchMiniProgram(Context context, String appId, String wechatAppId, String wechatAppPath) {
        if (!isWxSdkAvailable()) {
            return false;
        }
        try {
            // appId identifies the calling app, and wechatAppId becomes the target's userName. The
            // release build is always requested. Returns sendReq's result, or false on any
            // exception.
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = wechatAppId;
            req.path = wechatAppPath;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            return api.sendReq(req);
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }
}
