/*
 * Turns an InterceptViewConfig into live views. showInterceptView inflates the config's ViewStub
 * with one layout chosen by the interaction type (shake, twist, upward slide, or a ripple-border
 * button for anything else), fills the shared hint and click text views, and wires an optional
 * RegionClickView. Every user action that counts as a click ends in the LMAdInterceptViewListener
 * passed in, through click or, for a completed twist, through twistClick. Only the shake path
 * keeps state: a ShakeInteractionController held until release or closeInteractions closes it.
 * Layouts and view ids are looked up by name through ResUtils at runtime.
 */
package com.yd.saas.hm.adx.core.intercept;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.yd.saas.hm.adx.core.interact.ShakeInteractionController;
import com.yd.saas.hm.adx.core.manage.MotionDelegateAdapter;
import com.yd.saas.hm.adx.enums.AdInteractionEnum;
import com.yd.saas.hm.adx.model.ClickableRegion;
import com.yd.saas.hm.adx.model.RegionConfig;
import com.yd.saas.hm.adx.util.Dips;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.view.IMotionDelegate;
import com.yd.saas.hm.adx.view.RegionClickView;
import com.yd.saas.hm.adx.view.RippleBorderButton;
import com.yd.saas.hm.adx.view.ShakeHandView;
import com.yd.saas.hm.adx.view.TwistView;

import java.util.ArrayList;
import java.util.List;

/**页面控制*/
public class InterceptViewControl {

    /**
     * Read on every call; when null, showInterceptView logs the problem and returns null.
     */
    private final InterceptViewConfig config;
    /**
     * Set by handleShake and cleared by closeInteractions; it stays null for every other
     * interaction type.
     */
    private ShakeInteractionController shakeInteractionController;

    public InterceptViewControl(InterceptViewConfig config) {
        this.config = config;
    }

    /**
     * Returns null when the config or the stub is missing. Otherwise it returns the views that
     * count as ad clicks: the inflated gesture or button view if inflation and lookup succeeded,
     * then the hint and click text views when present. The list may be empty, and the region view
     * is never added to it even though its events reach the listener.
     */
    public List<View> showInterceptView(LMAdInterceptViewListener listener) {
        final InterceptViewConfig cfg = config;
        if (cfg == null) {
            LogUtils.e("showInterceptView interceptViewConfig == null");
            return null;
        }

        String tvHintTip = cfg.getStrCommonTvHint();
        String tvClickTip = cfg.getStrCommonTvClick();
        // Stays true for shake, twist and slide, so their text views keep their layout visibility;
        // only the button branch clears it, which lets the configured visibilities apply.
        boolean isSettingVisibility = true;//指定XML里设置了可见，不需要自动设置可见

        ViewStub viewStub = cfg.getInteractionCommonViewStub();
        if (viewStub == null) {
            LogUtils.w("showInterceptView stub == null");
            return null;
        }

        List<View> list = new ArrayList<>();
        int type = cfg.getInteractionType();
        RegionClickView regionClickView = cfg.getRegionClickView();
        // Filled in two steps, click percentages from the config region and gesture percentages
        // for slide, then pushed to regionClickView in a single setRegionParams call at the end.
        RegionConfig regionConfig = new RegionConfig();
        // 1) 可点击区域配置
        ClickableRegion clickableRegion = cfg.getClickableRegion();
        // Without a region, enableClick and the click percentages are not touched here.
        if (clickableRegion != null) {
            regionConfig.clickLeftPercent = cfg.getClickableRegion().leftPercent;
            regionConfig.clickTopPercent = cfg.getClickableRegion().topPercent;
            regionConfig.clickRightPercent = cfg.getClickableRegion().rightPercent;
            regionConfig.clickBottomPercent = cfg.getClickableRegion().bottomPercent;
            regionConfig.enableClick = true;
        }
        // 2) 按互动类型设置手势区域与文案
        if (type == AdInteractionEnum.SHAKE.getValue()) {//摇一摇
            View shakeView = handleShake(viewStub, listener);
            if (shakeView != null) {
                list.add(shakeView);
            }
            // These fixed texts replace the config's strings for this type, and
            // applyCommonTextViews writes them because they are non-empty.
            tvHintTip = "摇一摇 或 点击图标";
            tvClickTip = "跳转详情或第三方应用";
        } else if (type == AdInteractionEnum.TWIST.getValue()) {//扭一扭
            View twistView = handleTwist(viewStub, listener);
            if (twistView != null) {
                list.add(twistView);
            }
            tvHintTip = "扭一扭 或 点击图标";
            tvClickTip = "跳转详情或第三方应用";
        } else if (type == AdInteractionEnum.SLIDE.getValue()) {//上滑
            View gestureView = handleSlide(viewStub);
            if (gestureView != null) {
                list.add(gestureView);
            }
            tvHintTip = "向上滑动";
            tvClickTip = "跳转详情或第三方应用";
            // The gesture area is the full-width lower half, from 50% to 100% of the height, and
            // fires after a drag of 50 in the units RegionClickView uses for
            // gestureTriggerDistance.
            if (regionClickView != null) {
                // 区域点击，滑动手势区域为下半屏
                regionConfig.enableGesture = true;
                regionConfig.gestureLeftPercent = 0f;
                regionConfig.gestureTopPercent = 50f;
                regionConfig.gestureRightPercent = 100f;
                regionConfig.gestureBottomPercent = 100f;
                regionConfig.gestureTriggerDistance = 50;
            }
        } else {//点击
            // Any type that is not shake, twist or slide ends here, including values that match no
            // enum entry.
            View defaultButtonView = handleDefaultButton(viewStub, listener);
            if (defaultButtonView != null) {
                list.add(defaultButtonView);
            }
            isSettingVisibility = false;
        }
        // Runs after the branch so that the type-specific tips are the ones written.
        applyCommonTextViews(tvHintTip, tvClickTip, isSettingVisibility);
        if (cfg.getInteractionCommonTvHint() != null) {
            list.add(cfg.getInteractionCommonTvHint());
        }
        if (cfg.getInteractionCommonTvClick() != null) {
            list.add(cfg.getInteractionCommonTvClick());
        }
        // 区域回调
        if (regionClickView != null) {
            // Both region callbacks report a plain click with zero coordinates, and the gesture
            // deltas are dropped.
            regionClickView.setListener(new RegionClickView.Listener() {
                @Override
                public void onClick() {
                    //可点击区域直接按点击回调
                    if (listener != null) {
                        listener.click(regionClickView, 0, 0, 0);
                    }
                }

                @Override
                public void onGesture(float deltaX, float deltaY) {
                    //手势区域触发同样按点击回调
                    if (listener != null) {
                        listener.click(regionClickView, 0, 0, 0);
                    }
                }
            });
            // 同步整体参数（含界面百分比配置）
            regionClickView.setRegionParams(
                    regionConfig.enableClick,
                    regionConfig.clickLeftPercent,
                    regionConfig.clickTopPercent,
                    regionConfig.clickRightPercent,
                    regionConfig.clickBottomPercent,
                    regionConfig.enableGesture,
                    regionConfig.gestureLeftPercent,
                    regionConfig.gestureTopPercent,
                    regionConfig.gestureRightPercent,
                    regionConfig.gestureBottomPercent,
                    regionConfig.gestureTriggerDistance
            );
        }

        return list;
    }

    public void release() {
        closeInteractions();
    }

    /**
     * Only the shake controller is held, so that is all there is to release; clearing the field
     * makes repeat calls do nothing.
     */
    public void closeInteractions() {
        if (shakeInteractionController != null) {
            shakeInteractionController.closeAndRelease();
            shakeInteractionController = null;
        }
    }

    /**
     * Returns the ShakeHandView rather than the inflated root, so the caller's list holds the view
     * that receives taps.
     */
    private View handleShake(ViewStub stub, LMAdInterceptViewListener listener) {
        View root = inflateStub(stub, "lm_view_intercept_animator_shake_hand");
        if (root == null) return null;
        ShakeHandView shakeView = root.findViewById(ResUtils.getId(root.getContext(), "intercept_animator_shake_hand_view"));
        if (shakeView == null) return null;

        // A shake reports its x, y and z to listener.click, while a tap on the same view reports
        // 0, 0, 0, so the listener can tell the two apart only by those values.
        shakeInteractionController = new ShakeInteractionController();
        shakeInteractionController.bind(
                shakeView,
                new ShakeInteractionController.Config(config.getShakeEffectiveDelay(), config.getShakeClickDebounce()),
                config.getShakeExposureProvider(),
                (x, y, z) -> safeInvokeClick(listener, shakeView, x, y, z)
        );

        safeSetLayoutWidth(shakeView, config.getShakeViewWidth());
        shakeInteractionController.configureShake(
                config.getShakeMode(),
                config.getShakeSensitivity(),
                config.getShakeAngle(),
                config.getShakeDuration(),
                config.getShakeAxis()
        );
        safeSetClickListener(shakeView, v -> safeInvokeClick(listener, shakeView, 0, 0, 0));
        return shakeView;
    }

    private View handleTwist(ViewStub stub, LMAdInterceptViewListener listener) {
        View root = inflateStub(stub, "lm_view_intercept_animator_twist");
        if (root == null) return null;
        TwistView twistView = root.findViewById(ResUtils.getId(root.getContext(), "intercept_animator_twist_view"));
        if (twistView == null) return null;
        safeSetLayoutWidth(twistView, config.getTwistViewWidth());
        if (config.getTwistSensitivity() > 0) {
            twistView.setSensitivity(config.getTwistSensitivity());
        }
        twistView.setMotionDelegate(new MotionDelegateAdapter(root.getContext()));
        // A completed twist goes to twistClick with its turn values, progress updates are ignored,
        // and a tap on the view goes straight to click with zeros.
        twistView.setTwistCallback(new IMotionDelegate.TwistCallback() {
            @Override
            public void onTwistProgress(float progress) {
            }

            @Override
            public void onTwistCompleted(int turnX, int turnY, int turnZ, int turnTms) {
                if (listener != null) {
                    listener.twistClick(twistView, turnX, turnY, turnZ, turnTms);
                }
            }
        });
        safeSetClickListener(twistView, v -> safeInvokeClick(listener, twistView, 0, 0, 0));
        return twistView;
    }

    /**
     * Only sizes the view and attaches no listener; the slide gesture is wired through
     * regionClickView's lower-half area in showInterceptView.
     */
    private View handleSlide(ViewStub stub) {
        View root = inflateStub(stub, "lm_view_intercept_animator_finger_progress");
        if (root == null) return null;
        View view = root.findViewById(ResUtils.getId(root.getContext(), "intercept_animator_finger_progress_view"));
        if (view != null) {
            safeSetLayoutWidth(view, config.getFingerProgressWidth(), config.getFingerProgressHeight());
        }
        return view;
    }

    private View handleDefaultButton(ViewStub stub, LMAdInterceptViewListener listener) {
        View root = inflateStub(stub, "lm_view_intercept_button_ripple_border");
        if (root == null) return null;
        RippleBorderButton button = root.findViewById(ResUtils.getId(root.getContext(), "intercept_button_ripple_border_view"));
        if (button == null) return null;

        // The margin is converted from dips before it is subtracted from the screen width in
        // pixels, and the height is converted from dips too; the layout changes only if the button
        // already has LayoutParams.
        int width = Dips.screenWidthAsIntPx() - Dips
                .dipsToIntPixels(config.getButtonWidthMargin());
        int height = Dips.dipsToIntPixels(config.getButtonHeight());
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        if (lp != null) { lp.width = width; lp.height = height; button.setLayoutParams(lp); }
        String buttonText = config.getStrButton();
        // An empty label falls back to a fixed default text.
        if (StringUtils.isEmpty(buttonText)) {
            buttonText = "点击跳转至详情页或第三方应用";
        }
        button.setText(buttonText);
        button.setTextSize(config.getButtonTextSize());
        button.setTextColor(config.getButtonTextColor());
        safeSetClickListener(button, v -> safeInvokeClick(listener, button, 0, 0, 0));
        return button;
    }

    /**
     * Sets the layout by resource name, then inflates it. Any exception, such as the one a
     * ViewStub throws when it was already inflated by an earlier call and has left its parent, is
     * logged and turned into null so the caller skips that view.
     */
    private View inflateStub(ViewStub stub, String layoutName) {
        try {
            stub.setLayoutResource(ResUtils.getLayoutId(stub.getContext(), layoutName));
            return stub.inflate();
        } catch (Exception e) {
            LogUtils.e("inflateStub failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Visibility is set only when isSettingVisibility is false, and text only when the tip is
     * non-empty; a missing text view is skipped.
     */
    private void applyCommonTextViews(String tvHintTip, String tvClickTip, boolean isSettingVisibility) {

        TextView hint = config.getInteractionCommonTvHint();
        if (hint != null) {
            if (!isSettingVisibility) {
                hint.setVisibility(config.getInteractionCommonTvHintVisibility());
            }
            if (!StringUtils.isEmpty(tvHintTip)) {
                hint.setText(tvHintTip);
            }
        }
        TextView click = config.getInteractionCommonTvClick();
        if (click != null) {
            if (!isSettingVisibility) {
                click.setVisibility(config.getInteractionCommonTvClickVisibility());
            }
            if (!StringUtils.isEmpty(tvClickTip)) {
                click.setText(tvClickTip);
            }
        }
    }

    private void safeSetLayoutWidth(View view, int width) {
        safeSetLayoutWidth(view,width,0);
    }

    /**
     * A width of zero or below returns before the height is looked at, so width 0 with height 300
     * changes nothing; a resize also needs LayoutParams to already exist.
     */
    private void safeSetLayoutWidth(View view,int width,int height) {
        if (view == null || width <= 0) return;
        if(height<=0){
            height=width;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    private void safeSetClickListener(View view, View.OnClickListener l) {
        if (view != null) {
            view.setOnClickListener(l);
        }
    }

    /**
     * All clicks pass through here, so a null listener is ignored instead of throwing.
     */
    private void safeInvokeClick(LMAdInterceptViewListener listener, View v, int x, int y, int z) {
        if (listener != null) {
            listener.click(v, x, y, z);
        }
    }
}
