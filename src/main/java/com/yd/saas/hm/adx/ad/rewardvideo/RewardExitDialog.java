/*
 * Full-screen, non-cancelable dialog that asks whether to keep watching a reward video or leave
 * without the reward. It shows a custom description or the seconds remaining, and each button
 * notifies the listener and then closes the dialog.
 */
package com.yd.saas.hm.adx.ad.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yd.saas.hm.adx.util.Dips;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.TextScaleUtils;

public class RewardExitDialog extends Dialog {
    private OnDialogActionListener listener;
    private int remain;
    private String customDesc; // 自定义描述

    public interface OnDialogActionListener {
        void onContinueWatching();

        void onExitWithoutReward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The window is sized to the full screen in pixels; a failure is only logged and the
            // dialog still shows.
            getWindow().getAttributes().width = Dips.screenWidthAsIntPx();
            getWindow().getAttributes().height = Dips.screenHeightAsIntPx();
        } catch (Exception e) {
            LogUtils.e("RewardExitDialog onCreate error" + e);
        }
    }

    public RewardExitDialog(Context context, int remain, OnDialogActionListener listener) {
        this(context, remain, null, listener);
    }

    public RewardExitDialog(Context context, int remain, String customDesc, OnDialogActionListener listener) {

        // The theme is looked up by resource name at run time.
        super(context, ResUtils.getStyleId(context, "RewardExitDialogTheme"));
        this.remain = remain;
        this.customDesc = customDesc;
        this.listener = listener;
        init();
    }

    private void init() {
        View view = ResUtils.inflate(getContext(), "lm_layout_reward_detain", null);
        TextScaleUtils.keepTextSizeStable(view);
        setContentView(view);
        // Because the dialog is not cancelable, back and outside taps do nothing; it closes only
        // through its two buttons.
        setCancelable(false);

        TextView btnGetReward = findViewById(ResUtils.getId(getContext(), "reward_detain_tv_resume"));
        TextView btnExit = findViewById(ResUtils.getId(getContext(), "reward_detain_tv_exit"));
        TextView tvRemainHint = findViewById(ResUtils.getId(getContext(), "reward_detain_tv_remain_hint"));
        // A custom description wins. Otherwise, for example, remain 15 gives "继续观看 15s 可获得奖励".
        // With remain at 0 or below and no description, the layout's own text stays.
        if (customDesc != null && tvRemainHint != null) {
            tvRemainHint.setText(customDesc);
        } else if (remain > 0 && tvRemainHint != null) {
            String remainHintStr = "继续观看 " + remain + "s 可获得奖励";
            tvRemainHint.setText(remainHintStr);
        }
        // The listener is called before dismiss, for both buttons.
        btnGetReward.setOnClickListener(v -> {
            if (listener != null) {
                listener.onContinueWatching();
            }
            dismiss();
        });

        btnExit.setOnClickListener(v -> {
            if (listener != null) {
                listener.onExitWithoutReward();
            }
            dismiss();
        });
    }
}
