/*
 * Contract for one click step: act on the ad, then call back to pass on.
 */
package com.yd.saas.hm.adx.core.clickhandler;

import android.content.Context;

import com.yd.saas.hm.adx.model.AxNativeModel;

public interface AbstractClickHandler {

    void handler(Context context, AxNativeModel data, AbstractClickHandlerCallback abstractClickHandlerCallback);

}
