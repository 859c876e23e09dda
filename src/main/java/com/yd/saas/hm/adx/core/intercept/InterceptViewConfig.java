/*
 * Holds the settings that InterceptViewControl reads to build an ad's interaction area: which
 * interaction type to show, the ViewStub to inflate into, the shared hint and click text views
 * with their texts and visibilities, the fallback button's size, colour and label, shake and twist
 * tuning, gesture view sizes and an optional clickable region. Instances come only from Builder,
 * whose setters write straight into one config and return the builder for chaining. Unset numbers
 * stay zero and unset references stay null, except the two text-view visibilities, which start as
 * View.VISIBLE.
 */
package com.yd.saas.hm.adx.core.intercept;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.yd.saas.hm.adx.core.interact.ShakeInteractionController;
import com.yd.saas.hm.adx.model.ClickableRegion;
import com.yd.saas.hm.adx.view.RegionClickView;

/**页面配置*/
public class InterceptViewConfig {
    /**
     * Compared with the AdInteractionEnum SHAKE, TWIST and SLIDE values; any other value gets the
     * ripple-border button.
     */
    private int interactionType;
    /**
     * Inflated during showInterceptView; a null stub makes that call return null with nothing
     * shown.
     */
    private ViewStub interactionCommonViewStub;
    private TextView interactionCommonTvHint;
    private TextView interactionCommonTvClick;
    /**
     * Both visibilities are applied only for the button type; for shake, twist and slide the text
     * views keep whatever visibility their layout gives them.
     */
    private int interactionCommonTvHintVisibility = View.VISIBLE;
    private int interactionCommonTvClickVisibility = View.VISIBLE;
    /**
     * Used only for the button type, since the other types overwrite both texts with fixed
     * wording; an empty string leaves the view's current text.
     */
    private String strCommonTvHint;
    private String strCommonTvClick;
    /**
     * Converted from dips with Dips.dipsToIntPixels and subtracted from Dips.screenWidthAsIntPx,
     * so the button's width is the screen width minus this margin.
     */
    private int buttonWidthMargin;
    /**
     * Converted from dips the same way and set as the button's layout height.
     */
    private int buttonHeight;
    /**
     * Colour and size go to the button as given, with no fallback, so leaving them unset passes 0.
     */
    private int buttonTextColor;
    private int buttonTextSize;
    /**
     * Mode, sensitivity, angle, duration and axis go, in that order, to
     * ShakeInteractionController.configureShake after the controller is bound.
     */
    private float shakeSensitivity;
    private int shakeMode;
    private float shakeAngle;
    private long shakeDuration;
    private int shakeAxis;
    /**
     * These two are wrapped in a ShakeInteractionController.Config at bind time, separately from
     * the tuning values above.
     */
    private long shakeEffectiveDelay;
    private long shakeClickDebounce;
    /**
     * Applied only when above 0; otherwise the TwistView keeps its own sensitivity.
     */
    private float twistSensitivity;
    /**
     * When null, neither the clickable region nor the slide gesture area is set up.
     */
    private RegionClickView regionClickView;
    /**
     * Zero or below leaves the view's layout size untouched; a positive value sets width and
     * height to that same value, which also holds for the twist width.
     */
    private int shakeViewWidth;
    private int twistViewWidth;
    /**
     * A non-null region turns on region clicking with its four percentages, but has effect only
     * when regionClickView is also set.
     */
    private ClickableRegion clickableRegion;
    private String strButton;
    /**
     * Size of the slide view; zero or below skips resizing entirely, even if a height is given.
     */
    private int fingerProgressWidth;

    /**
     * Paired with fingerProgressWidth. Zero or below falls back to the width, so 0 here with a
     * width of 200 gives 200 by 200.
     */
    private int fingerProgressHeight;

    /**
     * Private so that instances come only from Builder.
     */
    private InterceptViewConfig() {
    }

    // Getters
    public int getInteractionType() { return interactionType; }
    public ViewStub getInteractionCommonViewStub() { return interactionCommonViewStub; }
    public TextView getInteractionCommonTvHint() { return interactionCommonTvHint; }
    public TextView getInteractionCommonTvClick() { return interactionCommonTvClick; }
    public RegionClickView getRegionClickView() {return regionClickView;}
    public int getInteractionCommonTvHintVisibility() { return interactionCommonTvHintVisibility; }
    public int getInteractionCommonTvClickVisibility() { return interactionCommonTvClickVisibility; }
    public String getStrCommonTvHint() { return strCommonTvHint; }
    public String getStrCommonTvClick() { return strCommonTvClick; }
    public int getButtonWidthMargin() { return buttonWidthMargin; }
    public int getButtonHeight() { return buttonHeight; }
    public int getButtonTextColor() { return buttonTextColor; }
    public int getButtonTextSize() { return buttonTextSize; }
    public float getShakeSensitivity() { return shakeSensitivity; }
    public int getShakeMode() { return shakeMode; }
    public float getShakeAngle() { return shakeAngle; }
    public long getShakeDuration() { return shakeDuration; }
    public int getShakeAxis() { return shakeAxis; }
    public long getShakeEffectiveDelay() { return shakeEffectiveDelay; }
    public long getShakeClickDebounce() { return shakeClickDebounce; }
    public float getTwistSensitivity() { return twistSensitivity; }
    public int getTwistViewWidth() { return twistViewWidth; }
    public int getShakeViewWidth() { return shakeViewWidth; }
    public ShakeInteractionController.ExposureProvider getShakeExposureProvider() { return shakeExposureProvider; }
    public ClickableRegion getClickableRegion() { return clickableRegion; }
    public String getStrButton() { return strButton; }
    public int getFingerProgressWidth() { return fingerProgressWidth; }
    public int getFingerProgressHeight() { return fingerProgressHeight; }

    /**
     * Handed to ShakeInteractionController.bind together with the view and the shake callback;
     * left null unless set.
     */
    private ShakeInteractionController.ExposureProvider shakeExposureProvider;

    /**
     * Each builder owns exactly one config and writes into it directly.
     */
    public static class Builder {
        private final InterceptViewConfig cfg = new InterceptViewConfig();

        public Builder interactionType(int val) { cfg.interactionType = val; return this; }
        public Builder interactionCommonViewStub(ViewStub val) { cfg.interactionCommonViewStub = val; return this; }
        public Builder regionClickView(RegionClickView regionClickView) {cfg.regionClickView = regionClickView;return this;}
        public Builder clickableRegion(ClickableRegion clickableRegion) {cfg.clickableRegion = clickableRegion;return this;}
        public Builder interactionCommonTvHint(TextView val) { cfg.interactionCommonTvHint = val; return this; }
        public Builder interactionCommonTvClick(TextView val) { cfg.interactionCommonTvClick = val; return this; }
        public Builder interactionCommonTvHintVisibility(@Visibility int val) { cfg.interactionCommonTvHintVisibility = val; return this; }
        public Builder interactionCommonTvClickVisibility(@Visibility int val) { cfg.interactionCommonTvClickVisibility = val; return this; }
        public Builder strCommonTvHint(String val) { cfg.strCommonTvHint = val; return this; }
        public Builder strCommonTvClick(String val) { cfg.strCommonTvClick = val; return this; }
        public Builder buttonWidthMargin(int val) { cfg.buttonWidthMargin = val; return this; }
        public Builder buttonHeight(int val) { cfg.buttonHeight = val; return this; }
        public Builder buttonTextColor(int val) { cfg.buttonTextColor = val; return this; }
        public Builder buttonTextSize(int val) { cfg.buttonTextSize = val; return this; }
        public Builder shakeSensitivity(float val) { cfg.shakeSensitivity = val; return this; }
        public Builder shakeMode(int val) { cfg.shakeMode = val; return this; }
        public Builder shakeAngle(float val) { cfg.shakeAngle = val; return this; }
        public Builder shakeDuration(long val) { cfg.shakeDuration = val; return this; }
        public Builder shakeAxis(int val) { cfg.shakeAxis = val; return this; }
        public Builder shakeEffectiveDelay(long val) { cfg.shakeEffectiveDelay = val; return this; }
        public Builder shakeClickDebounce(long val) { cfg.shakeClickDebounce = val; return this; }
        public Builder twistSensitivity(float val) { cfg.twistSensitivity = val; return this; }
        public Builder shakeViewWidth(int val) { cfg.shakeViewWidth = val; return this; }
        public Builder shakeExposureProvider(ShakeInteractionController.ExposureProvider val) { cfg.shakeExposureProvider = val; return this; }
        public Builder twistViewWidth(int val) { cfg.twistViewWidth = val; return this; }
        public Builder fingerProgressWidth(int val) { cfg.fingerProgressWidth = val; return this; }
        public Builder fingerProgressHeight(int val) { cfg.fingerProgressHeight = val; return this; }
        public Builder strButton(String val) { cfg.strButton = val; return this; }

        /**
         * Returns the builder's own instance, not a copy, so setter calls after build still change
         * the returned config and a second build returns the same object.
         */
        public InterceptViewConfig build() { return cfg; }
    }
}
