package com.yd.saas.hm.adx.core.clickhandler;

import android.content.Context;

import com.yd.saas.hm.adx.core.LMAdReportUtils;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.view.AdClickView;

/**
 * Tries a deep link, and passes the click on if the jump fails or throws.
 */
public class DeepHandler implements AbstractClickHandler{

    AdClickView.DeepLinkCallback deepLinkCallback;

    public DeepHandler(AdClickView.DeepLinkCallback deepLinkCallback) {
        this.deepLinkCallback = deepLinkCallback;
    }

    @Override
    public void handler(Context context, AxNativeModel data, AbstractClickHandlerCallback abstractClickHandlerCallback) {
        try {
            // Only this default callback moves the chain on when the jump fails. With a
            // caller-supplied callback, only an exception moves it on.
            if (deepLinkCallback == null) {
                deepLinkCallback = new AdClickView.DeepLinkCallback() {
                    @Override
                    public void onStartDeepLink() {

                    }

                    @Override
                    public void onAskDialog() {

                    }

                    @Override
                    public void onDeepLinkJumpFail(AxNativeModel model, String errMsg) {
                        abstractClickHandlerCallback.callback();
                    }

                    @Override
                    public void onDeepLinkJumpSuccess(AxNativeModel model, long duration) {
                        if (model.deepInfo != null) {
                            // Deep trackers are reported with no view, so they run on the HTTP
                            // pool after 50 ms.
                            LMAdReportUtils.reportUrl(model.deepInfo.deepTrackers, null);
                        }
                    }
                };
            }
            AdClickView.openDeepLink(context, data, deepLinkCallback);
        } catch (Exception e) {
            LogUtils.e("openDeepLink failed::" + e.getMessage());
            abstractClickHandlerCallback.callback();
        }
    }
}
