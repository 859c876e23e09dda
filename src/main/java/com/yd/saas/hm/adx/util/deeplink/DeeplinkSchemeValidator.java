/*
 * Decides whether a deep-link URL may be launched by prefix-matching it against http/https, an
 * optional caller list and a built-in list of app schemes. Any other URL that contains "://" is
 * logged and allowed, so only empty URLs and URLs without "://" that match no list entry are
 * rejected.
 */
package com.yd.saas.hm.adx.util.deeplink;

import android.text.TextUtils;

import com.yd.saas.hm.adx.util.LogUtils;

/**
 * Scheme白名单校验器
 * 
 * 校验深度链接的Scheme，未知Scheme仅记录日志后放行
 */
public class DeeplinkSchemeValidator {


    private static final String TAG = "SchemeValidator";

    // 内置常见App Scheme白名单
    private static final String[] DEFAULT_WHITELIST = {
            // 阿里系
            "taobao://", 
            "tmall://",
            "tbopen://",
            
            // 腾讯系
            "weixin://",      // 微信
            "wechat://",
            
            // 支付宝
            "alipays://",     // 支付宝
            "alipay://",
            
            // 拼多多
            "pinduoduo://",
            "pdd://",
            
            // 京东
            "jd://",
            "openapp.jdmobile://",
            
            // 字节跳动 / 快手
            "snssdk://",
            "aweme://",       // 抖音
            "kwai://",        // 快手
            
            // 美团
            "meituan://",
            "imeituan://",
            "eleme://",       // 饿了么
            
            // 携程 / 大众点评
            "ctrip://",
            "dianping://",    // 大众点评
            
            // 微博
            "sinaweibo://",
            
            // B站
            "bilibili://",
            
            // 优酷/爱奇艺
            "youku://",
            "iqiyi://",
            
            // 应用商店 / Intent
            "market://",      // 应用市场
            "intent://",      // Intent Scheme URL
            
    };

    /**
     * 验证Scheme是否在白名单中
     * 
     * @param url 深度链接URL
     * @param customWhitelist 自定义白名单（可选）
     * @return true=合法, false=非法
     */
    public static boolean isValidScheme(String url, String[] customWhitelist) {
        // Checked first, so a null or empty URL never reaches the prefix tests.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // HTTP/HTTPS链接直接放行
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }

        // 检查自定义白名单
        if (customWhitelist != null && customWhitelist.length > 0) {
            for (String scheme : customWhitelist) {
                // Matching is a case-sensitive prefix test on the whole URL; empty entries are
                // skipped because an empty prefix would match every URL.
                if (!TextUtils.isEmpty(scheme) && url.startsWith(scheme)) {
                    return true;
                }
            }
        }

        // 检查内置白名单
        for (String scheme : DEFAULT_WHITELIST) {
            if (url.startsWith(scheme)) {
                return true;
            }
        }

        // 非白名单Scheme：记录日志后放行
        if (url.contains("://")) {
            String scheme = url.substring(0, Math.min(url.indexOf("://") + 3, url.length()));
            LogUtils.d(TAG, "Allowing unknown scheme: " + scheme);
            return true;
        }

        // Reached for URLs such as mailto:x that contain no "://" and match no list entry.
        return false;
    }

    /**
     * 使用内置白名单验证
     */
    public static boolean isValidScheme(String url) {
        return isValidScheme(url, null);
    }
}
