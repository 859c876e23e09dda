/*
 * Builds a banner ad view whose layout is inflated and wired in the constructor, so an instance is
 * ready to use as soon as it exists. The slot size is applied to the content, image and right-hand
 * areas, and the ad description is filled in. Each time the content view is attached, the
 * impression is reported, onAdShow may fire and the first image loads. Clicks go through adClick,
 * which checks the data, click URLs and listener, notifies the listener and then reports the
 * click. setBannerListener can be called at any time, and destroy clears the image and detaches
 * the listener.
 */
package com.yd.saas.hm.adx.ad.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yd.saas.hm.adx.ad.banner.interfaces.AdBannerListener;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickTouchBean;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.Dips;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.sketch.request.CancelCause;
import com.yd.saas.hm.adx.util.sketch.request.DisplayListener;
import com.yd.saas.hm.adx.util.sketch.request.FailedCause;
import com.yd.saas.hm.adx.util.sketch.request.ImageFrom;
import com.yd.saas.hm.adx.view.AbstractAxView;
import com.yd.saas.hm.adx.view.AxImageView;

/**
 * Banner 广告视图
 * <p>
 * 负责加载和展示广告UI，并处理用户交互事件（点击、关闭）。
 * 它作为广告的视觉呈现层。
 */
public class BannerView extends AbstractAxView {

    /**
     * Child views looked up from the inflated layout; any of them stays null if loadLayout throws
     * before reaching it.
     */
    private View bannerContent, bannerRight;
    private AxImageView bannerImage;
    private TextView bannerDesc;

    // 持有顶层View，便于资源管理
    private View rootView;
    // 广告数据
    protected AxNativeModel data;
    // 尺寸配置
    private final int height, width;
    // 全局监听器
    private AdBannerListener bannerListener;
    // onAdShow fires on the first attach only
    private boolean adShown;

    /**
     * The ad model is stored before loadLayout runs because the description text and the attach
     * listener read it.
     */
    public BannerView(Context mContext, AdSlot mAdSlot, AxNativeModel mAxNativeAd) {
        super(mContext, new LMAdBaseController(mContext, mAdSlot, mAxNativeAd));
        this.data = mAxNativeAd;
        // A null slot gives zero sizes, so loadLayout skips all resizing and the layout keeps its
        // own dimensions.
        this.height = mAdSlot != null ? mAdSlot.getHeight() : 0;
        this.width = mAdSlot != null ? mAdSlot.getWidth() : 0;
        loadLayout();
    }

    /**
     * 加载并初始化布局文件
     */
    private void loadLayout() {
        // Any exception during setup is logged and stops the remaining steps, so rootView and the
        // listeners may be left unset and getBannerView can return null.
        try {
            rootView = ResUtils.inflate(context, "lm_view_banner_common", null);
            // 初始化子View
            bannerContent = rootView.findViewById(ResUtils.getId(context, "banner_content"));
            bannerImage = rootView.findViewById(ResUtils.getId(context, "banner_image"));
            bannerDesc = rootView.findViewById(ResUtils.getId(context, "banner_desc"));
            bannerRight = rootView.findViewById(ResUtils.getId(context, "banner_right"));

            // 应用尺寸配置
            if (width > 0 && height > 0) {
                // Both slot sizes must be positive, otherwise none of the three areas is resized.
                int widthPx = Dips.asIntPixels(width);
                int heightPx = Dips.asIntPixels(height);

                // Root/Content 尺寸
                ViewGroup.LayoutParams contentParams = bannerContent.getLayoutParams();
                if (contentParams == null) {
                    contentParams = new ViewGroup.LayoutParams(widthPx, heightPx);
                } else {
                    contentParams.width = widthPx;
                    contentParams.height = heightPx;
                }
                bannerContent.setLayoutParams(contentParams);

                // Image 尺寸
                ViewGroup.LayoutParams imageParams = bannerImage.getLayoutParams();
                if (imageParams == null) {
                    // The image is a square whose side is the banner height, so a 960x150 px
                    // banner gets a 150x150 image.
                    imageParams = new ViewGroup.LayoutParams(heightPx, heightPx);
                } else {
                    imageParams.width = heightPx;
                    imageParams.height = heightPx;
                }
                bannerImage.setLayoutParams(imageParams);

                // Right 尺寸
                ViewGroup.LayoutParams rightParams = bannerRight.getLayoutParams();
                if (rightParams == null) {
                    // Integer division gives the right-hand area a third of the width, rounded
                    // down: 960 gives 320 and 1000 gives 333.
                    rightParams = new ViewGroup.LayoutParams(widthPx / 3, heightPx);
                } else {
                    rightParams.width = widthPx / 3;
                    rightParams.height = heightPx;
                }
                bannerRight.setLayoutParams(rightParams);
            }

            // 设置文本内容
            bannerDesc.setText((data != null && data.adDesc != null) ? data.adDesc : "");

            // 设置生命周期监听
            bannerContent.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                // This fires on every attach. The image load repeats each time bannerContent is
                // re-attached; the impression is reported and onAdShow fired on the first only.
                @Override
                public void onViewAttachedToWindow(View v) {
                    try {
                        // 上报曝光
                        if (data != null){
                            // This runs on every attach; only the onAdShow callback below is
                            // limited to the first attach.
                            BannerView.super.reportImp(data.impUrls, v);
                        }
                        // 通知外部曝光回调
                        if (bannerListener != null && !adShown) {
                            // adShown is set only when a listener is present, so a listener set
                            // after the first attach still receives onAdShow on the next attach.
                            adShown = true;
                            bannerListener.onAdShow();
                        }
                        // 开始加载图片
                        loadImage();
                    } catch (Exception e) {
                        Log.e(LogUtils.getConfig().getGlobalTag(), "onViewAttachedToWindow error: " + e.getMessage(), e);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });

            // 设置点击监听
            bannerContent.setOnClickListener(v -> adClick());

            // 设置关闭监听 (查找关闭按钮)
            View close = rootView.findViewById(ResUtils.getId(context, "banner_close"));
            if (close != null) {
                // Closing only notifies the listener; the view is neither removed nor destroyed
                // here.
                close.setOnClickListener(v -> {
                    if (bannerListener != null) {
                        bannerListener.onAdClose();
                    }
                });
            }

        } catch (Exception e) {
            Log.e(LogUtils.getConfig().getGlobalTag(), "loadLayout error: " + e.getMessage(), e);
        }
    }

    /**
     * 加载广告图片
     */
    private void loadImage() {
        // Only the first image entry is used, and a missing or null entry skips loading with a
        // warning.
        if (data == null || data.imgInfos == null || data.imgInfos.isEmpty() || data.imgInfos.get(0) == null) {
            Log.w(LogUtils.getConfig().getGlobalTag(), "bannerView image data is empty");
            return;
        }

        // The listener is set before displayImage so callbacks for this request reach it; each
        // callback only logs.
        bannerImage.setDisplayListener(new DisplayListener() {
            @Override
            public void onStarted() {
                LogUtils.i("bannerImage onStarted");
            }

            @Override
            public void onFailed(FailedCause failedCause) {
                LogUtils.i("bannerImage onFailed");
            }

            @Override
            public void onCanceled(CancelCause cancelCause) {
                LogUtils.i("bannerImage onCanceled");
            }

            @Override
            public void onCompleted(Bitmap bitmap, ImageFrom imageFrom, String mimeType) {
                LogUtils.i("bannerImage onCompleted");
            }
        });
        bannerImage.displayImage(data.imgInfos.get(0).url);
    }

    /**
     * 处理广告点击逻辑
     */
    private void adClick() {
        try {
            // Checks run in order and each stops the click silently except for a warning, so a
            // view with no listener or no click URLs never reports a click.
            if (data == null) {
                Log.w(LogUtils.getConfig().getGlobalTag(), "bannerView data is empty");
                return;
            }
            if (data.clickUrls == null || data.clickUrls.isEmpty()) {
                Log.w(LogUtils.getConfig().getGlobalTag(), "bannerView click url is empty");
                return;
            }
            if (bannerListener == null) {
                Log.w(LogUtils.getConfig().getGlobalTag(), "点击事件触发，但 listener 为 null，忽略点击");
                return;
            }

            // 通知点击
            bannerListener.onAdClicked();

            // 执行上报
            ClickTouchBean clickTouchBean = null;
            if (controller instanceof LMAdBaseController) {
                clickTouchBean = ((LMAdBaseController) controller).mClickTouchListener.getClickTouchBean();
            }
            if (clickTouchBean != null) {
                // The touch record is marked as a plain click before reportClick runs; it is
                // skipped when the controller is not an LMAdBaseController or has no record.
                clickTouchBean.setInteractionType(ClickTouchBean.SLD_CLICK); // Banner 默认点击
            }
            super.reportClick(data.clickUrls, bannerContent,0,0,0);
            parseShowType();

        } catch (Exception e) {
            Log.e(LogUtils.getConfig().getGlobalTag(), "adClick error: " + e.getMessage(), e);
        }
    }

    /**
     * 设置 Banner 监听器
     *
     * @param bannerListener 监听器回调
     */
    public void setBannerListener(AdBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * 释放资源
     */
    public void destroy() {
        try {
            // 清除图片
            if (bannerImage != null) {
                bannerImage.setImageDrawable(null);
            }
            // 移除监听
            if (rootView != null) {
                rootView.setOnClickListener(null);
            }
            // With the listener cleared, later clicks stop at the listener check, and attach or
            // close events no longer call back.
            bannerListener = null;
        } catch (Exception e) {
            Log.e(LogUtils.getConfig().getGlobalTag(), "destroy error: " + e.getMessage(), e);
        }
    }

    /**
     * 处理点击，转交广告点击逻辑
     */
    public void onClick(View v) {
        // Delegates to adClick, so the same guards and reporting apply as for a tap on the content
        // view.
        adClick();
    }

    /**
     * 获取 Banner 根视图
     *
     * @return 视图对象
     */
    public View getBannerView() {
        return rootView;
    }
}
