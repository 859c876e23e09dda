package com.yd.saas.hm.adx.ad.rewardvideo.strategy;

import com.yd.saas.hm.adx.ad.rewardvideo.RewardedVideoActivity;

/**
 * 激励视频展示策略工厂：基础视图策略 + 通用规则装饰器（装饰器自行识别下载/激活/引导模式）
 */
public class RewardStrategyFactory {

    public static RewardDisplayStrategy create(RewardedVideoActivity delegate) {
        // The decorator wraps the base view strategy, and both get the same activity.
        return new RewardDecoratorForCommon(new RewardVideoStrategyForBaseView(delegate), delegate);
    }
}
