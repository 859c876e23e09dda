/*
 * Loads one ad creative, an image or a video, into a layout inflated from the root's
 * lm_ad_stub_media ViewStub, and reports load success or failure to a MediaDisplayListener.
 * Callers must call setMedia before showMedia. Volume and blur options are read during loading, so
 * they take effect only if set before then. Window visibility is forwarded so that video pauses
 * and resumes, and release drops the views. videoFinished and shouldResumeVideo track playback so
 * that a finished or failed video is not restarted on resume.
 */
package com.yd.saas.hm.adx.ad;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.yd.saas.hm.adx.util.ImageUtil;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.media.LimoVideoCache;
import com.yd.saas.hm.adx.util.media.LimoVideoPlayerView;
import com.yd.saas.hm.adx.util.sketch.request.CancelCause;
import com.yd.saas.hm.adx.util.sketch.request.DisplayListener;
import com.yd.saas.hm.adx.util.sketch.request.FailedCause;
import com.yd.saas.hm.adx.util.sketch.request.ImageFrom;
import com.yd.saas.hm.adx.view.AxImageView;

public class LMAdMediaView {
    private final View root;
    private View inflated;
    private AxImageView adImageView;
    private LimoVideoPlayerView videoPlayerView;
    private ImageView ivVolume;
    private MediaType type;
    private String mediaUrl;
    /**
     * Read only when an image finishes loading, so it can change any time before that.
     */
    private boolean isShowBlurredImage;
    /**
     * Set by pause() when playback was still unfinished, and consumed by the next resume().
     */
    private boolean shouldResumeVideo;
    /**
     * True after completion or error; it blocks resume() until a new load resets it.
     */
    private boolean videoFinished;
    private MediaDisplayListener mediaDisplayListener;
    /**
     * Applied to the player after play() starts and flipped by the volume icon's click handler.
     */
    private boolean isMute;

    public LMAdMediaView(View root) {
        this.root = root;
    }

    public void setMedia(String url, MediaType type) {
        this.mediaUrl = url;
        this.type = type;
        // The stub is inflated only on the first call. Later calls update the url and type but
        // keep the existing layout, so the type must match that layout for loadImage or loadVideo
        // to find their views.
        ViewStub stub = root.findViewById(ResUtils.getId(root.getContext(), "lm_ad_stub_media"));
        if (inflated == null) {
            switch (type) {
                case IMAGE:
                    stub.setLayoutResource(ResUtils.getLayoutId(root.getContext(), "lm_view_image"));
                    break;
                case VIDEO:
                    stub.setLayoutResource(ResUtils.getLayoutId(root.getContext(), "lm_view_video"));
                    break;
            }
            inflated = stub.inflate();
        }
    }

    public View getInflatedView() {
        return inflated;
    }

    public void showMedia(MediaDisplayListener mediaDisplayListener) {
        this.mediaDisplayListener = mediaDisplayListener;
        // Needs setMedia first, so that type and inflated are set.
        switch (type) {
            case IMAGE:
                loadImage();
                break;
            case VIDEO:
                loadVideo();
                break;
        }
    }

    public void setVideoConfig(ImageView ivVolume, boolean isDefaultMute) {
        this.ivVolume = ivVolume;
        this.isMute = isDefaultMute;
        if (ivVolume != null) {
            // Each click flips isMute, the icon and the player's mute state together. The handler
            // uses videoPlayerView, which only loadVideo assigns.
            this.ivVolume.setOnClickListener(view -> {
                if (isMute) {
                    ivVolume.setImageResource(ResUtils.getDrawableId(ivVolume.getContext(), "lm_icon_volume_on"));
                    videoPlayerView.setMuted(false);
                    isMute = false;
                } else {
                    ivVolume.setImageResource(ResUtils.getDrawableId(ivVolume.getContext(), "lm_icon_volume_off"));
                    videoPlayerView.setMuted(true);
                    isMute = true;
                }
            });
        }
    }

    public void setShowBlurredView(boolean isShowBlurredImage) {
        this.isShowBlurredImage = isShowBlurredImage;
    }

    private void loadImage() {
        adImageView = inflated.findViewById(ResUtils.getId(inflated.getContext(), "lm_ad_view_image_view"));
        try {
            adImageView.setDisplayListener(new DisplayListener() {
                @Override
                public void onStarted() {
                    LogUtils.i("广告图片素材加载开始");
                }

                @Override
                public void onCompleted(Bitmap bitmap, ImageFrom imageFrom, String mimeType) {
                    if (mediaDisplayListener != null) {
                        mediaDisplayListener.displaySuccess();
                    }
                    // The blurred background is created only after a successful load and after the
                    // success callback.
                    if (isShowBlurredImage) {
                        AxImageView blurredView = inflated.findViewById(ResUtils.getId(inflated.getContext(), "lm_ad_view_image_blurred_view"));
                        showBlurredView(blurredView, bitmap);
                    }
                }

                @Override
                public void onFailed(FailedCause failedCause) {
                    LogUtils.i("广告图片素材加载失败" + failedCause);
                    if (mediaDisplayListener != null) {
                        mediaDisplayListener.displayFail(failedCause.toString());
                    }
                }

                @Override
                public void onCanceled(CancelCause cancelCause) {
                    LogUtils.i("广告图片素材加载取消: " + cancelCause);
                }

                private void showBlurredView(ImageView blurredView, Bitmap bitmap) {
                    try {
                        // A copy blurred with radius 30 goes into a separate view that is then
                        // shown. If blurring fails, the failure is only logged, because success
                        // has already been reported.
                        Bitmap newBitmap = ImageUtil.doStackBlur(bitmap, 30);
                        blurredView.setImageBitmap(newBitmap);
                        blurredView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        LogUtils.w("模糊处理失败", e);
                    }
                }

            });
            adImageView.displayImage(mediaUrl);
            // Fades the image view from 70% to full opacity over 500 ms, starting when the load is
            // requested rather than when it finishes.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.7F, 1.0F);
            alphaAnimation.setDuration(500L);
            adImageView.startAnimation(alphaAnimation);
        } catch (Exception e) {
            LogUtils.w("广告图片素材展示异常: " + e.getMessage());
            if (mediaDisplayListener != null) {
                mediaDisplayListener.displayFail(e.getMessage());
            }
        }
    }

    private void loadVideo() {
        videoPlayerView = inflated.findViewById(ResUtils.getId(inflated.getContext(), "lm_ad_view_video_player_view"));
        // The cache comes from LimoVideoCache.getInstance, keyed by the inflated view's context.
        videoPlayerView.setVideoCache(LimoVideoCache.getInstance(inflated.getContext()));
        // Clears the flags left by any earlier load, so that pause and resume act on this video.
        videoFinished = false;
        shouldResumeVideo = false;
        try {
            videoPlayerView.setVideoPlayerListener(new LimoVideoPlayerView.VideoPlayerListener() {
                @Override
                public void onStart(MediaPlayer mp) {
                    videoFinished = false;
                }

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (mediaDisplayListener != null) {
                        mediaDisplayListener.displaySuccess();
                    }
                }

                @Override
                public void onPause(MediaPlayer mp) {

                }

                @Override
                public void onStop(MediaPlayer mp) {

                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Marking the video finished keeps resume() from replaying it after it has
                    // ended.
                    videoFinished = true;
                    shouldResumeVideo = false;
                }

                @Override
                public void onError(MediaPlayer mp, int what, int extra) {
                    videoFinished = true;
                    shouldResumeVideo = false;
                    if (mediaDisplayListener != null) {
                        // Only the extra code is passed to the listener, as a string; the what
                        // code is not reported.
                        mediaDisplayListener.displayFail(extra + "");
                    }
                }

                @Override
                public void onProgressUpdate(MediaPlayer mp, int currentPosition, int duration) {

                }

                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

                }

                @Override
                public void firstFrameBitmap(Bitmap bitmap) {

                }
            });
            Uri uri = Uri.parse(mediaUrl);
            videoPlayerView.setDataSource(uri, 0);
            videoPlayerView.play();
            videoPlayerView.setVisibility(View.VISIBLE);
            // Mute is applied after play() starts, and the icon is set to match isMute so both
            // show the same state.
            videoPlayerView.setMuted(isMute);
            if (ivVolume != null) {
                ivVolume.setImageResource(ResUtils.getDrawableId(ivVolume.getContext(), isMute ? "lm_icon_volume_off" : "lm_icon_volume_on"));
            }
        } catch (Exception e) {
            LogUtils.w("视频加载异常: " + e.getMessage());
            if (mediaDisplayListener != null) {
                mediaDisplayListener.displayFail(e.getMessage());
            }
        }
    }

    /**
     * VISIBLE resumes playback; every other visibility value, such as INVISIBLE or GONE, pauses
     * it.
     */
    public void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            resume();
        } else {
            pause();
        }
    }

    public void pause() {
        if (videoPlayerView == null) {
            return;
        }
        // If the window hides mid-playback this flag becomes true, so the next resume() restarts
        // the video. If the video has already finished, the flag stays false.
        shouldResumeVideo = !videoFinished;
        videoPlayerView.pause();
    }

    public void resume() {
        if (videoPlayerView == null || !shouldResumeVideo || videoFinished) {
            return;
        }
        videoPlayerView.resume();
        // Falls back to play() if resume() did not start the player.
        if (!videoPlayerView.isPlaying()) {
            videoPlayerView.play();
        }
        // Clearing the flag means a repeated VISIBLE event does not call resume() or play() again.
        shouldResumeVideo = false;
    }

    public void release() {
        // The listener is cleared first, so callbacks that arrive late report nothing; the image's
        // display listener is detached as well.
        mediaDisplayListener = null;
        if (adImageView != null) {
            adImageView.setDisplayListener(null);
            adImageView.setImageDrawable(null);
            adImageView = null;
        }
        if (videoPlayerView != null) {
            videoPlayerView.release();
            videoPlayerView = null;
        }
        inflated = null;
    }

    public enum MediaType {
        IMAGE, VIDEO
    }

    /**
     * displaySuccess fires when an image finishes loading or a video is prepared. displayFail
     * receives the image failure cause, the video error's extra code, or an exception message.
     */
    public interface MediaDisplayListener {
        void displaySuccess();

        void displayFail(String error);
    }
}
