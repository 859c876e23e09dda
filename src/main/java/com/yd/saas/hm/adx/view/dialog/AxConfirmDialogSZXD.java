package com.yd.saas.hm.adx.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;

/**
 * 通用确认弹窗：标题 + 内容区 + 取消/确认按钮。返回键、点击外部均按取消处理。
 */
public class AxConfirmDialogSZXD extends Dialog {

    /**
     * Log tag; the class name does not appear in the logs.
     */
    private static final String TAG = "AxConfirmDialog";

    private final String title;
    private final View content;
    private final Runnable onConfirm;
    private final AxConfirmDialogListener listener;

    public AxConfirmDialogSZXD(Context context, String title, View content, Runnable onConfirm,
                               AxConfirmDialogListener listener) {
        // The theme is looked up by name at runtime, so renaming the style resource breaks this
        // without a compile error.
        super(context, ResUtils.getStyleId(context, "AxConfirmDialogTheme"));
        this.title = title;
        this.content = content;
        this.onConfirm = onConfirm;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setContentView(ResUtils.inflate(context, "lm_dialog_confirm", null));
        ((TextView) findViewById(ResUtils.getId(context, "lm_confirm_title"))).setText(title);
        ((ViewGroup) findViewById(ResUtils.getId(context, "lm_confirm_content"))).addView(content);
        // The back key, an outside tap and the cancel button all go through cancel(), so onCancel
        // fires once for each of them.
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onCancel();
        });
        findViewById(ResUtils.getId(context, "lm_confirm_cancel")).setOnClickListener(v -> cancel());
        findViewById(ResUtils.getId(context, "lm_confirm_ok")).setOnClickListener(v -> {
            // dismiss() does not fire the cancel listener, so confirming never reports onCancel.
            // If onConfirm throws, listener.onConfirm is skipped and onError is called.
            dismiss();
            try {
                onConfirm.run();
                if (listener != null) listener.onConfirm();
            } catch (Exception e) {
                LogUtils.e(TAG, "confirm error: " + e.getMessage());
                if (listener != null) listener.onError();
            }
        });
    }

    /**
     * Exactly one of these methods is called for each close of the dialog, unless
     * listener.onConfirm itself throws.
     */
    public interface AxConfirmDialogListener {
        void onConfirm();

        void onCancel();

        void onError();
    }
}
