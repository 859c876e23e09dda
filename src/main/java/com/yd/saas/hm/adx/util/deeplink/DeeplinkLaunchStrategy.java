package com.yd.saas.hm.adx.util.deeplink;

import android.content.Context;
import android.content.Intent;

/**
 * 深度链接启动策略接口
 * 
 * 负责实际执行深度链接跳转
 * 不同策略提供不同的启动方式：默认、超级意图、小米、Chooser等
 */
public interface DeeplinkLaunchStrategy {

    /**
     * 执行跳转
     * 
     * @param context 上下文（优先Activity）
     * @param intent Intent对象
     * @return true=启动成功, false=启动失败（调用方将回退到直接startActivity）
     */
    boolean launch(Context context, Intent intent);

    /**
     * 检查策略是否适用于当前环境
     * 例如：小米策略需检查是否为小米设备
     * 
     * @return true=适用, false=不适用
     */
    boolean isApplicable();

    /**
     * 获取策略名称（用于日志和上报）
     */
    String getName();
}
