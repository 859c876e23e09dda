package com.yd.saas.hm.adx.ad.inter;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.yd.saas.hm.adx.ad.LMAdMediaView;
import com.yd.saas.hm.adx.core.LMAdBaseController;
import com.yd.saas.hm.adx.core.intercept.LMAdInterceptViewListener;
import com.yd.saas.hm.adx.enums.ADType;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.ClickTouchBean;
import com.yd.saas.hm.adx.model.ClickableRegion;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.sketch.SketchImageView;
import com.yd.saas.hm.adx.view.AxImageView;
import com.yd.saas.hm.adx.view.RegionClickView;

/**
 * 全屏插屏广告视图（模板 2020）
 * <p>
 * 素材铺满对话框，底部为图标、标题、描述与交互区；半屏视图沿用同一套 id，只换布局。
 */
public class InterstitialFullScreenView extends BaseInterstitialView {

    private RegionClickView lmRootView;
    private ImageView ivVolume;
    private View btnClose;
    private AxImageView appIcon;
    private TextView adTitle;
    private TextView adDesc;

    //自定义交互样式
    private ViewStub interactionCommonViewStub;
    private TextView interactionCommonTvHint;
    private TextView interactionCommonTvClick;
    //视频 图片View
    private LMAdMediaView adMediaView;

    public InterstitialFullScreenView(Context context, AdSlot adSlot, AxNativeModel axNativeAd) {
        super(context, adSlot, axNativeAd);
    }

    @Override
    protected View initContentView() {
        return ResUtils.inflate(mContext, "lm_view_inter_full_screen", null);
    }

    @Override
    protected void loadLayout() {
        lmRootView = adViewContent.findViewById(ResUtils.getId(mContext, "lm_root_view"));
        ivVolume = adViewContent.findViewById(ResUtils.getId(mContext, "lm_inter_iv_volume"));
        btnClose = adViewContent.findViewById(ResUtils.getId(mContext, "lm_inter_btn_close"));
        appIcon = adViewContent.findViewById(ResUtils.getId(mContext, "lm_inter_app_icon"));
        adTitle = adViewContent.findViewById(ResUtils.getId(mContext, "lm_inter_ad_title"));
        adDesc = adViewContent.findViewById(ResUtils.getId(mContext, "lm_inter_ad_desc"));
        interactionCommonViewStub = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_view_stub"));
        interactionCommonTvHint = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_tv_hint"));
        interactionCommonTvClick = adViewContent.findViewById(ResUtils.getId(mContext, "lm_view_interaction_common_tv_click"));

        adMediaView = new LMAdMediaView(adViewContent);
        String mediaUrl = "";
        if (data.isVideo()) {
            if (data.videoInfo != null && !StringUtils.isEmpty(data.videoInfo.videoUrl)) {
                mediaUrl = data.videoInfo.videoUrl;
            }
            adMediaView.setMedia(mediaUrl, LMAdMediaView.MediaType.VIDEO);
        } else {
            if (data.imgInfos != null && !data.imgInfos.isEmpty()) {
                mediaUrl = data.imgInfos.get(0).url;
            }
            adMediaView.setMedia(mediaUrl, LMAdMediaView.MediaType.IMAGE);
            adMediaView.setShowBlurredView(true);
        }
    }

    @Override
    protected void showLayout() {
        try {
            if (adTitle != null && !StringUtils.isEmpty(data.adTitle)) {
                adTitle.setText(data.adTitle);
            }
            if (adDesc != null && !StringUtils.isEmpty(data.adDesc)) {
                adDesc.setText(data.adDesc);
            }
            if (appIcon != null) {
                if (StringUtils.isEmpty(data.icon)) {
                    appIcon.setVisibility(View.GONE);
                } else {
                    appIcon.setImageShape(SketchImageView.ImageShape.ROUNDED_RECT);
                    appIcon.setImageShapeCornerRadius(32);
                    appIcon.displayImage(data.icon);
                }
            }
            ivVolume.setVisibility(data.isVideo() ? View.VISIBLE : View.GONE);
            if (data.isVideo()) {
                adMediaView.setVideoConfig(ivVolume, mAdSlot.isMute() == null ? mAxNativeAd.isMute() : mAdSlot.isMute());
            }
            adMediaView.showMedia(new LMAdMediaView.MediaDisplayListener() {
                @Override
                public void displaySuccess() {
                }

                @Override
                public void displayFail(String errMsg) {
                    LogUtils.w("Interstitial", "广告素材加载失败: " + errMsg);
                }
            });

            // 关闭：先通知外部，再销毁（关闭对话框）
            btnClose.setOnClickListener(v -> {
                if (mAdInteractionListener != null) {
                    mAdInteractionListener.onAdClose();
                }
                onViewDestroy();
            });

            showInterceptView(data.interaction_type, lmRootView,
                    new ClickableRegion(data.left, data.top, data.right, data.bottom),
                    interactionCommonViewStub, interactionCommonTvHint, interactionCommonTvClick, new LMAdInterceptViewListener() {
                        @Override
                        public void click(View view, int shakeX, int shakeY, int shakeZ) {
                            // 无摇动值为普通点击（1），否则为摇一摇（3）
                            onAdClick(shakeX != 0 || shakeY != 0 || shakeZ != 0 ? ClickTouchBean.SLD_SHAKE : ClickTouchBean.SLD_CLICK, shakeX, shakeY, shakeZ);
                        }

                        @Override
                        public void twistClick(View view, int turnX, int turnY, int turnZ, int turnTms) {
                            ClickTouchBean clickTouchBean = ((LMAdBaseController) controller).mClickTouchListener.getClickTouchBean();
                            clickTouchBean.setTurn_x(turnX);
                            clickTouchBean.setTurn_y(turnY);
                            clickTouchBean.setTurn_z(turnZ);
                            clickTouchBean.setTurn_tms(turnTms);
                            onAdClick(ClickTouchBean.SLD_TWIST, 0, 0, 0);
                        }
                    });

            if (mAdInteractionListener != null) {
                mAdInteractionListener.onAdShow(adViewContent, ADType.H5);
            }
            super.reportImp(data.impUrls, adViewContent);
        } catch (Exception e) {
            loadFailed("广告展示异常: " + e.getMessage());
        }
    }

    /**
     * @param interactionType 1 点击，3 摇一摇，5 扭一扭
     */
    private void onAdClick(int interactionType, int shakeX, int shakeY, int shakeZ) {
        if (data == null || data.clickUrls == null) {
            LogUtils.e("Interstitial data or click url is empty");
            return;
        }
        if (mAdInteractionListener != null) {
            mAdInteractionListener.onAdClicked(adViewContent, ADType.H5);
        }
        ((LMAdBaseController) controller).mClickTouchListener.getClickTouchBean().setInteractionType(interactionType);
        super.reportClick(data.clickUrls, adViewContent, shakeX, shakeY, shakeZ);
        super.parseShowType();
    }

    @Override
    public void onViewDestroy() {
        super.onViewDestroy();
        if (adMediaView != null) {
            adMediaView.release();
            adMediaView = null;
        }
        lmRootView = null;
        ivVolume = null;
        btnClose = null;
        appIcon = null;
        adTitle = null;
        adDesc = null;
    }
}
