/*
 * Click step that tries a mini-program jump through AdClickView.
 */
package com.yd.saas.hm.adx.core.clickhandler;

import android.content.Context;

import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.view.AdClickView;

public class ProgramHandler implements AbstractClickHandler{
    @Override
    public void handler(Context context, AxNativeModel data, AbstractClickHandlerCallback abstractClickHandlerCallback) {
        try {
            boolean isJumpSuccess = AdClickView.jumpToMiniProgram(context,data);
            // A false result or an exception hands the click to the next handler; a successful
            // jump ends the chain.
            if(!isJumpSuccess){
                abstractClickHandlerCallback.callback();
            }
        } catch (Exception e) {
            LogUtils.e("openDeepLink failed::" + e.getMessage());
            abstractClickHandlerCallback.callback();
        }
    }

}
