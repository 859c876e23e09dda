/*
 * Runs click handlers one at a time in list order. Each handler decides whether the next one runs
 * by calling back, so a handler that never calls back ends the chain. Context, data and a
 * non-empty list must be set before process.
 */
package com.yd.saas.hm.adx.core.clickhandler;

import android.content.Context;

import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ClickHandlerChain {

    private int currentProcessPosition;

    private AxNativeModel data;

    private List<AbstractClickHandler> handlerList = new ArrayList<>();

    private Context context;

    public void setData(AxNativeModel data) {
        this.data = data;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandlerList(List<AbstractClickHandler> handlerList) {
        this.handlerList = handlerList;
    }

    public void process() {
        AbstractClickHandler abstractClickHandler = handlerList.get(currentProcessPosition);
        LogUtils.d("limoAdx", "[event=clickChain_process][position=" + currentProcessPosition + "/" + handlerList.size() + "][handler=" + abstractClickHandler.getClass().getSimpleName() + "]");
        abstractClickHandler.handler(context, data, () -> {
            // Pre-increment: with three handlers, the callback from the last one makes the
            // position 3, and 3 > 3 stops the chain. Nothing in this class resets the position.
            if (handlerList.size() > ++currentProcessPosition) {
                process();
            }
        });
    }

}
