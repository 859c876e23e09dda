package com.yd.saas.hm.adx.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.StringUtils;

/**
 * 下载确认弹窗：应用名 + 功能介绍/权限/隐私协议链接，确认后开始下载。
 * <p>
 * 需要 Activity context，显示失败时抛出异常由调用方处理。
 */
public class AdDownloadDialog {

    private static final String TAG = "AdDownloadDialog";

    /**
     * Links with an empty url are hidden, and an empty app name falls back to a fixed label.
     */
    public static void show(Context context, String appName, String appMsgUrl, String authorityUrl,
                            String privacyPolicyUrl, Runnable onConfirm,
                            AxConfirmDialogSZXD.AxConfirmDialogListener listener) {
        View info = ResUtils.inflate(context, "lm_dialog_download_info", null);
        ((TextView) info.findViewById(ResUtils.getId(context, "lm_download_app_name")))
                .setText(StringUtils.isEmpty(appName) ? "\u5e94\u7528" : appName);
        bindLink(context, info, "lm_download_app_msg", appMsgUrl);
        bindLink(context, info, "lm_download_authority", authorityUrl);
        bindLink(context, info, "lm_download_privacy", privacyPolicyUrl);
        new AxConfirmDialogSZXD(context, "\u662f\u5426\u4e0b\u8f7d\u5e94\u7528\uff1f", info, onConfirm, listener).show();
    }

    /** 链接为空时隐藏，否则点击用浏览器打开 */
    private static void bindLink(Context context, View root, String idName, String url) {
        View link = root.findViewById(ResUtils.getId(context, idName));
        if (StringUtils.isEmpty(url)) {
            link.setVisibility(View.GONE);
            return;
        }
        link.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets startActivity work even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(TAG, "open link error: " + e.getMessage());
            }
        });
    }
}
