/*
 * Click step that opens the landing page by passing the model's isOutsideForWeb flag and URL to
 * WebUtil.openBrowser. Success ends the chain; only an exception passes the click on.
 */
package com.yd.saas.hm.adx.core.clickhandler;

import android.content.Context;

import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.WebUtil;

public class LandingPageHandler implements AbstractClickHandler{
    @Override
    public void handler(Context context, AxNativeModel data, AbstractClickHandlerCallback abstractClickHandlerCallback) {
        try {
            WebUtil.openBrowser(data.isOutsideForWeb, data.landingPageUrl);
        } catch (Exception e) {
            LogUtils.e("openDeepLink failed::" + e.getMessage());
            abstractClickHandlerCallback.callback();
        }
    }

}
