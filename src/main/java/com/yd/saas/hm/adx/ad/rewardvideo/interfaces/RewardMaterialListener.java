/*
 * Receives a reward ad's material info through one callback method.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.interfaces;

import com.yd.saas.hm.adx.model.RewardMaterialInfo;

public interface RewardMaterialListener {
    void onMaterialInfo(RewardMaterialInfo rewardMaterialInfo);
}
