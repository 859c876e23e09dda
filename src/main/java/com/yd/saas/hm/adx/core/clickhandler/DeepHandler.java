/*
 * Click step that tries to open the ad's deep link through AdClickView and relays each event to an
 * optional outer DeepLinkCallback. Only a failed jump or a thrown exception moves the chain on;
 * start, dialog and success leave it where it is.
 */
package com.yd.saas.hm.adx.core.clickhandler;

import android.content.Context;

import com.yd.saas.hm.adx.core.LMAdReportUtils;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.view.AdClickView;

public class DeepHandler implements AbstractClickHandler{

    /**
     * May be null; each relay checks for that.
     */
    AdClickView.DeepLinkCallback deepLinkCallback;

    public DeepHandler(AdClickView.DeepLinkCallback deepLinkCallback) {
        this.deepLinkCallback = deepLinkCallback;
    }

    @Override
    public void handler(Context context, AxNativeModel data, AbstractClickHandlerCallback abstractClickHandlerCallback) {
        try {
            // Each event goes on to the caller's callback, if any; a failed jump also moves the
            // chain on.
            AdClickView.openDeepLink(context, data, new AdClickView.DeepLinkCallback() {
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
                    abstractClickHandlerCallback.callback();
                }

                @Override
                public void onDeepLinkJumpSuccess(AxNativeModel model, long duration) {
                    // With an outer callback, tracking the success is left to it. Without one, the
                    // deep-link trackers are reported here through the async reportUrl, and
                    // nothing is sent if deepInfo is null.
                    if (deepLinkCallback != null) {
                        deepLinkCallback.onDeepLinkJumpSuccess(model, duration);
                    } else if (model.deepInfo != null) {
                        LMAdReportUtils.reportUrl(model.deepInfo.deepTrackers, null);
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while starting the jump pass on to the next handler.
            LogUtils.e("openDeepLink failed::" + e.getMessage());
            abstractClickHandlerCallback.callback();
        }
    }
}
