package com.yd.saas.hm.adx.core;

import com.yd.saas.hm.adx.model.AdLoadMetrics;

/**
 * 广告加载基础回调：onError和onTimeOut为终态
 */
public interface AxAdBasicListener {

    /**
     * onError and onTimeOut each carry the metrics of this load.
     */
    void onStart();

    void onError(String msg, AdLoadMetrics metrics);

    void onTimeOut(AdLoadMetrics metrics);
}
