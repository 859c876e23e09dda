package com.yd.saas.hm.adx.core;

import com.yd.saas.hm.adx.sdk.ContextHolder;
import com.yd.saas.hm.adx.util.AesUtil;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.http.HttpRequestBody;

/**
 * SDK信息：S2S竞价token
 */
public class AdxSdkInfoImpl {

    /**
     * The SDK, app and device info of an ad request, encrypted like the request body; empty when
     * it cannot be built (e.g. before init).
     */
    public String getSdkInfo() {
        // Any Throwable while building or encrypting yields "" instead of propagating.
        try {
            return AesUtil.encrypt(HttpRequestBody.buildSdkInfo(ContextHolder.getGlobalAppContext()).toString(),
                    "YOUR_AES_KEY");
        } catch (Throwable e) {
            LogUtils.e(e);
            return "";
        }
    }
}
