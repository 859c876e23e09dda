/*
 * Click step that starts an APK download through AdClickView with a confirmation listener. Cancel,
 * error or a thrown exception hands control to the next handler; confirming keeps the chain here.
 */
package com.yd.saas.hm.adx.core.clickhandler;

import android.content.Context;

import com.yd.saas.hm.adx.ad.nativead.interfaces.NativeAdDownloadConfirmListener;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.view.AdClickView;

public class DownLoadHandler implements AbstractClickHandler {
    @Override
    public void handler(Context context, AxNativeModel data, AbstractClickHandlerCallback abstractClickHandlerCallback) {
        // Each field is null-guarded, so the log line itself cannot throw when the data or its
        // download info is missing.
        LogUtils.d("limoAdx", "[event=downloadHandler_enter][requestId=" + (data != null ? data.requestId : "null") + "][url=" + (data != null && data.downloadInfo != null ? data.downloadInfo.url : "null") + "][packageName=" + (data != null && data.downloadInfo != null ? data.downloadInfo.packageName : "null") + "]");
        try {
            AdClickView.downLoadApk(context, data, new NativeAdDownloadConfirmListener() {
                // Confirming ends the chain, so there is no callback here.
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                    abstractClickHandlerCallback.callback();
                }

                @Override
                public void onError() {
                    abstractClickHandlerCallback.callback();
                }
            });
        } catch (Exception e) {
            LogUtils.e("openDeepLink failed::" + e.getMessage());
            abstractClickHandlerCallback.callback();
        }
    }
}
