/*
 * Base for splash ad views. The constructor builds the ad controller, calls the subclass hooks
 * initContentView and then loadLayout, and binds lifecycle callbacks to the hosting activity so
 * that subclasses get systemOnPaused and systemOnResumed. showView attaches the content to a
 * container and calls showLayout. showInterceptView builds the interaction config from the ad
 * model and binds its response views to touch handling. Dismiss and skip share the adClosed flag,
 * so only the first of them ends the ad and notifies the listener; onViewDestroy releases the
 * callbacks, the view and the held references.
 */
package com.yd.saas.hm.adx.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.yd.saas.hm.adx.ad.splash.interfaces.AxSplashAdListener;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.core.intercept.InterceptViewConfig;
import com.yd.saas.hm.adx.core.intercept.InterceptViewControl;
import com.yd.saas.hm.adx.core.intercept.LMAdInterceptViewListener;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickableRegion;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.Dips;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.view.AbstractAxView;
import com.yd.saas.hm.adx.view.RegionClickView;
import com.yd.saas.hm.utils.ActivityUtils;
import com.yd.saas.hm.utils.Utils;

import java.util.List;

public abstract class BaseSplashView extends AbstractAxView {
    protected Context mContext;
    protected AdSlot mAdSlot;
    protected AxNativeModel mAxNativeAd;
    protected LayoutInflater inflater;
    protected View adViewContent;
    private ViewGroup viewParentContainer;
    private InterceptViewControl interceptViewControl;

    protected AxSplashAdListener mAdInteractionListener;

    /**
     * Holds the same model object as mAxNativeAd. onViewDestroy nulls mAxNativeAd but not this
     * field, so showInterceptView still reads it afterwards.
     */
    protected AxNativeModel data;
    
    private Activity lifecycleActivity;
    private Utils.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * The callbacks match activities by simple class name, not by instance, so another live
     * instance of the same activity class also triggers them.
     */
    private String bindActivityName;
    /**
     * Shared by onAdDismiss and onAdSkip so that only the first close is reported; showView resets
     * it.
     */
    private boolean adClosed;

    public BaseSplashView(Context context, AdSlot adSlot, AxNativeModel nativeAd) {
        super(context, new LMAdBaseController(context, adSlot, nativeAd));
        this.mContext = context;
        this.mAdSlot = adSlot;
        this.mAxNativeAd = nativeAd;
        this.data = nativeAd;
        this.inflater = LayoutInflater.from(context);
        // These abstract hooks run inside the superclass constructor, so subclass field
        // initializers have not run yet when they execute; initContentView must come first so that
        // adViewContent exists before loadLayout.
        adViewContent = initContentView();
        loadLayout();
        tryRegisterForegroundListener();
    }

    protected void tryRegisterForegroundListener() {
        tryRegisterForegroundListener(mContext);
    }

    /**
     * Binds at most one callback set. If the context resolves to no live activity, this does
     * nothing; rebinding to the same activity is a no-op; binding to a different activity first
     * unregisters the old one. Any failure is only logged.
     */
    protected void tryRegisterForegroundListener(Context context) {
        try {
            Activity activity = findActivity(context);
            if (!ActivityUtils.isActivityAlive(activity)) {
                return;
            }
            if (lifecycleCallbacks != null) {
                if (lifecycleActivity == activity) {
                    return;
                }
                unregisterForegroundListener();
            }
            bindActivityName = activity.getClass().getSimpleName();
            lifecycleActivity = activity;
            lifecycleCallbacks = new Utils.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityPaused(Activity activity) {
                    super.onActivityPaused(activity);
                    if (StringUtils.equals(activity.getClass().getSimpleName(), bindActivityName)) {
                        systemOnPaused();
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    if (StringUtils.equals(activity.getClass().getSimpleName(), bindActivityName)) {
                        systemOnResumed();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);
                    if (StringUtils.equals(activity.getClass().getSimpleName(), bindActivityName)) {
                        // Unbinds on its own when the bound activity goes away, so the callbacks
                        // do not outlive it.
                        unregisterForegroundListener();
                    }
                }
            };
            ActivityUtils.addActivityLifecycleCallbacks(activity, lifecycleCallbacks);
        } catch (Throwable e) {
            LogUtils.e("前后台监听注册失败", e);
        }
    }

    /**
     * Walks the wrapper chain through getBaseContext. For example, a ContextThemeWrapper around an
     * Activity yields that Activity; a chain that ends in a non-wrapper base falls back to the
     * current top activity.
     */
    private Activity findActivity(Context context) {
        Context cursor = context;
        while (cursor instanceof ContextWrapper) {
            if (cursor instanceof Activity) {
                return (Activity) cursor;
            }
            cursor = ((ContextWrapper) cursor).getBaseContext();
        }
        return ActivityUtils.getTopActivity();
    }

    /**
     * The finally block clears both fields even when removal throws, so the next registration
     * starts fresh instead of returning early.
     */
    private void unregisterForegroundListener() {
        try {
            if (lifecycleActivity != null && lifecycleCallbacks != null) {
                ActivityUtils.removeActivityLifecycleCallbacks(lifecycleActivity, lifecycleCallbacks);
            }
        } catch (Throwable e) {
            LogUtils.e("前后台监听移除失败", e);
        } finally {
            lifecycleActivity = null;
            lifecycleCallbacks = null;
        }
    }

    protected abstract void systemOnPaused();

    protected abstract void systemOnResumed();

    protected abstract View initContentView();

    protected abstract void loadLayout();

    protected abstract void showLayout();

    public void showView(ViewGroup viewParentContainer, AxSplashAdListener axSplashAdListener) {
        this.viewParentContainer = viewParentContainer;
        this.mAdInteractionListener = axSplashAdListener;
        // Resetting the flag lets a view shown again report a new dismiss or skip.
        adClosed = false;
        if (viewParentContainer != null && adViewContent != null) {
            // Rebinds to the container's context, which may belong to a different activity than
            // the one seen in the constructor.
            tryRegisterForegroundListener(viewParentContainer.getContext());
            // A view can have only one parent, so it is detached first; adding it while it is
            // still attached elsewhere would throw.
            if (adViewContent.getParent() instanceof ViewGroup) {
                ((ViewGroup) adViewContent.getParent()).removeView(adViewContent);
            }
            if (viewParentContainer.indexOfChild(adViewContent) == -1) {
                // Fills the container. showLayout runs only after a successful attach.
                viewParentContainer.addView(adViewContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                showLayout();
            }
        } else if (axSplashAdListener != null) {
            // Without a container or content, the failure goes to the listener; with no listener,
            // nothing is reported.
            axSplashAdListener.onAdShowError("容器或广告内容为空，无法展示广告");
        }
    }

    /**
     * 交互页拦截·逻辑抽取
     */

    protected void showInterceptView(int interaction_type, RegionClickView rootView, ClickableRegion clickableRegion,
                                     ViewStub interactionCommonViewStub,
                                     TextView interactionCommonTvHint, TextView interactionCommonTvClick,
                                     LMAdInterceptViewListener listener) {
        //拦截页相关
        InterceptViewConfig interceptViewConfig = new InterceptViewConfig.Builder()
                .interactionType(interaction_type)
                .interactionCommonViewStub(interactionCommonViewStub)
                .interactionCommonTvHint(interactionCommonTvHint)
                .interactionCommonTvClick(interactionCommonTvClick)
                .strButton("点击跳转至详情页或第三方应用")
                .buttonWidthMargin(Dips.dipsToIntPixels(36.0F))
                .buttonHeight(Dips.dipsToIntPixels(14.0F))
                .buttonTextSize(Dips.spToPx(14))
                .shakeViewWidth(Dips.dipsToIntPixels(70.0F))
                .twistViewWidth(Dips.dipsToIntPixels(70.0F))
                .fingerProgressWidth(Dips.dipsToIntPixels(50.0F))
                .fingerProgressHeight(Dips.dipsToIntPixels(120.0F))
                .regionClickView(rootView)
                .clickableRegion(clickableRegion)
                .buttonTextColor(Color.WHITE)
                .shakeSensitivity((float) data.shakeThreshold)
                .shakeMode(data.shakeMode)
                .shakeAngle((float) data.shakeAngle)
                .shakeDuration(data.shakeDuration)
                .shakeAxis(data.shakeAxis)
                .shakeEffectiveDelay(data.shakeEffectiveDelay)
                .shakeClickDebounce(data.shakeClickDebounce)
                .shakeExposureProvider(controller instanceof LMAdBaseController ? ((LMAdBaseController) controller)::getAdExposedAtMs : null)
                .twistSensitivity((float) data.twistThreshold)
                .build();
        // Kept in a field so that onViewDestroy can release it; a later call replaces the
        // reference.
        interceptViewControl = new InterceptViewControl(interceptViewConfig);
        List<View> responseViews = interceptViewControl.showInterceptView(listener);
        // The views returned by the intercept control get the base view's touch handling, so taps
        // on them count as ad interactions.
        bindViewTouchListener(responseViews);
    }

    /**
     * Reaches the caller only after showView has set the listener; before that, it just logs.
     */
    protected void loadFailed(String msg) {
        LogUtils.e("开屏 onFailed");
        if (mAdInteractionListener != null) {
            mAdInteractionListener.onAdShowError(msg);
        }
    }

    @Override
    public void onViewDestroy() {
        // The base cleanup runs first. The rest sits in a try block so that an exception is logged
        // instead of thrown out of the destroy path.
        super.onViewDestroy();
        try {
            unregisterForegroundListener();
            if (viewParentContainer != null && adViewContent != null) {
                viewParentContainer.removeView(adViewContent);
            }
            mContext = null;
            mAdSlot = null;
            mAxNativeAd = null;
            mAdInteractionListener = null;
            viewParentContainer = null;
            if (interceptViewControl != null) {
                interceptViewControl.release();
                interceptViewControl = null;
            }
            adViewContent = null;
            inflater = null;
        } catch (Throwable e) {
            LogUtils.e("销毁异常", e);
        }
    }

    /**
     * The order is the subclass close hook, then lifecycle unbinding, then the listener, so pause
     * and resume callbacks cannot reach the subclass after it has closed.
     */
    protected void onAdDismiss() {
        if (adClosed) {
            return;
        }
        adClosed = true;
        onAdClosed();
        unregisterForegroundListener();
        if (mAdInteractionListener != null) {
            mAdInteractionListener.onAdDismiss();
        }
    }

    /**
     * Uses the same guard as onAdDismiss, so a skip followed by a dismiss notifies only onAdSkip.
     */
    protected void onAdSkip() {
        if (adClosed) {
            return;
        }
        adClosed = true;
        onAdClosed();
        unregisterForegroundListener();
        if (mAdInteractionListener != null) {
            mAdInteractionListener.onAdSkip();
        }
    }

    /**
     * An empty hook that subclasses override to stop timers or playback; it runs once per close,
     * before the listener is told.
     */
    protected void onAdClosed() {
    }
}
