/*
 * Template for interstitial ads shown in a full-screen Dialog that the SDK creates and owns.
 * showView checks the activity and stores it with the listener. It then asks the subclass for its
 * content view, runs the subclass's loadLayout and showLayout hooks, and shows a non-cancelable
 * dialog made edge to edge. Subclasses can call showInterceptView to build an interaction overlay
 * from the ad model's shake and twist settings and bind touch listeners to it. onViewDestroy
 * dismisses the dialog and releases everything, and loadFailed reports a failure before tearing
 * down.
 */
package com.yd.saas.hm.adx.ad.inter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yd.saas.hm.adx.ad.inter.interfaces.AdInteractionListener;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.core.intercept.InterceptViewConfig;
import com.yd.saas.hm.adx.core.intercept.InterceptViewControl;
import com.yd.saas.hm.adx.core.intercept.LMAdInterceptViewListener;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickableRegion;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.Dips;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.view.AbstractAxView;
import com.yd.saas.hm.adx.view.RegionClickView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 插屏广告基础视图类
 * <p>
 * 提供插屏广告展示的基础框架，由 SDK 自管 Dialog 展示广告视图。
 */
public abstract class BaseInterstitialView extends AbstractAxView {

    /**
     * mContext, inflater and activityRef are set only in showView and cleared in onViewDestroy, so
     * subclass hooks can rely on them only during and after showView.
     */
    protected Context mContext;
    protected AdSlot mAdSlot;
    protected AxNativeModel mAxNativeAd;
    /**
     * data and mAxNativeAd refer to the same model passed to the constructor.
     */
    protected AxNativeModel data;
    protected AdInteractionListener mAdInteractionListener;
    protected LayoutInflater inflater;
    protected View adViewContent;
    protected WeakReference<Activity> activityRef;

    private Dialog dialog;

    private InterceptViewControl interceptViewControl;

    /**
     * 构造函数
     * @param context 上下文
     * @param adSlot 广告位配置
     * @param axNativeAd 广告数据模型
     */
    public BaseInterstitialView(Context context, AdSlot adSlot, AxNativeModel axNativeAd) {
        super(context, new LMAdBaseController(context, adSlot, axNativeAd));
        mAdSlot = adSlot;
        mAxNativeAd = axNativeAd;
        this.data = axNativeAd;
    }

    /**
     * 展示插屏广告
     * <p>
     * 流程：加载布局 -> 创建 Dialog -> 设置内容 -> 显示
     *
     * @param activity 宿主 Activity
     * @param adInteractionListener 广告事件监听器
     */
    public void showView(Activity activity, AdInteractionListener adInteractionListener) {
        // At this point no listener from this call is stored yet, so loadFailed notifies only a
        // listener kept from an earlier showView; otherwise it only logs.
        if (activity == null || activity.isFinishing()) {
            loadFailed("Activity 无效，无法展示广告");
            return;
        }

        mContext = activity;
        activityRef = new WeakReference<>(activity);
        inflater = LayoutInflater.from(activity);
        mAdInteractionListener = adInteractionListener;

        // The fields above are replaced even when this returns early, so a repeated call while the
        // dialog is showing switches to the new listener without showing it again.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // The content view is created before the hooks and the dialog so that adViewContent is
        // available when the dialog takes it as its content.
        adViewContent = initContentView();
        loadLayout();
        showLayout();

        dialog = new Dialog(activity, ResUtils.getStyleId(activity, "CommonDialogTheme"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(adViewContent);
        // Consuming the back key's release, together with setCancelable(false), keeps the back key
        // from closing the ad.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP);

        dialog.show();
        // The window settings are applied after show, on the dialog's own window.
        applyDialogImmersiveWindow(dialog);
    }

    /**
     * 设置 Dialog 窗口以实现全屏覆盖（无状态栏/导航栏空隙）
     * @param dialog 插屏Dialog实例
     */
    private void applyDialogImmersiveWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // clear default dim and system window background so content can cover the full screen
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the whole screen rather than the dialog theme's default size.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // let the window draw the system bar backgrounds itself
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // ensure colors are transparent; OEMs sometimes apply a default tint
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // Layout-stable, layout-fullscreen and hide-navigation flags let content draw under both
        // system bars; immersive sticky keeps the navigation bar hidden until the user swipes.
        decor.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 显示拦截视图（点击区域拦截）
     * <p>
     * 创建 {@link InterceptViewControl} 并委托其构建拦截视图层，
     * 然后为返回的视图绑定触摸监听。
     *
     * @param interaction_type   交互类型
     * @param rootView           广告根视图
     * @param clickableRegion    点击区域配置
     * @param interactionCommonViewStub       公共交互视图Stub
     * @param interactionCommonTvHint         区域1 提示文本
     * @param interactionCommonTvClick        区域1 最终文本
     */
    protected void showInterceptView(int interaction_type, RegionClickView rootView, ClickableRegion clickableRegion, ViewStub interactionCommonViewStub, TextView interactionCommonTvHint, TextView interactionCommonTvClick, LMAdInterceptViewListener lmAdInterceptViewListener) {
        // 通过 Builder 创建配置对象
        InterceptViewConfig interceptViewConfig = new InterceptViewConfig.Builder()
                .interactionType(interaction_type)
                .interactionCommonViewStub(interactionCommonViewStub) //公共交互视图Stub
                .interactionCommonTvHint(interactionCommonTvHint) //区域1 提示文本
                .interactionCommonTvClick(interactionCommonTvClick) //区域1 最终文本
                .strButton("点击跳转至详情页或第三方应用")
                .buttonWidthMargin(Dips.dipsToIntPixels(36))
                .buttonHeight(Dips.dipsToIntPixels(14))
                .buttonTextSize(Dips.spToPx(14))
                .shakeViewWidth(Dips.dipsToIntPixels(70))
                .twistViewWidth(Dips.dipsToIntPixels(70))
                .fingerProgressWidth(Dips.dipsToIntPixels(50))
                .fingerProgressHeight(Dips.dipsToIntPixels(120))
                .regionClickView(rootView)
                .clickableRegion(clickableRegion)
                .buttonTextColor(Color.WHITE)
                .shakeSensitivity((float) data.shakeThreshold) // 摇一摇灵敏度
                .shakeMode(data.shakeMode) // 摇动模式
                .shakeAngle((float) data.shakeAngle) // 摇动幅度阈值
                .shakeDuration(data.shakeDuration) // 单次摇动持续时长
                .shakeAxis(data.shakeAxis) // 摇动坐标轴
                .shakeEffectiveDelay(data.shakeEffectiveDelay) // 交互生效延迟
                .shakeClickDebounce(data.shakeClickDebounce) // 防连点间隔
                .shakeExposureProvider(controller instanceof LMAdBaseController
                        ? ((LMAdBaseController) controller)::getAdExposedAtMs
                        : null)
                .twistSensitivity((float) data.twistThreshold) // 扭动灵敏度
                .interactionCommonTvHintVisibility(View.INVISIBLE) //区域1 提示文本可见性
                .interactionCommonTvClickVisibility(View.GONE)// 区域1 最终文本可见性
                .build();
        // 创建 InterceptViewControl 实例
        interceptViewControl = new InterceptViewControl(interceptViewConfig);
        // The returned views are the regions the control built, and each of them gets the touch
        // listener bound below.
        List<View> views = interceptViewControl.showInterceptView(lmAdInterceptViewListener);
        // 点击区域拦截绑定
        bindViewTouchListener(views);
    }

    /**
     * 广告加载失败处理
     * @param failed 失败原因
     */
    protected void loadFailed(String failed) {
        // Teardown happens only when a listener exists, so a failure without a listener leaves the
        // dialog and its fields in place.
        LogUtils.e("Interstitial Load Failed: " + failed);
        if (mAdInteractionListener != null) {
            mAdInteractionListener.onLoadError(failed);
            onViewDestroy();
        }
    }

    protected abstract void loadLayout();

    protected abstract View initContentView();

    protected abstract void showLayout();

    @Override
    public void onViewDestroy() {
        // The parent teardown runs first, then the dialog is dismissed only if it is still
        // showing.
        super.onViewDestroy();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.e("Dialog dismiss error", e);
        }
        // Nulling the dialog lets a later showView build a new one instead of returning early.
        dialog = null;
        adViewContent = null;
        mAdInteractionListener = null;
        inflater = null;
        activityRef = null;
        if (interceptViewControl != null) {
            // Releasing the intercept control and dropping the reference means a repeated
            // onViewDestroy skips this step.
            interceptViewControl.release();
            interceptViewControl = null;
        }
        LogUtils.d("InterstitialView destroyed");
    }
}
