/*
 * Shows a native ad's video in a FrameLayout with a play button, a completion overlay and a detail
 * button, and plays it only while the view is on screen. bindAxNativeAd stores the URL and mute
 * flag, resets the per-bind state, and sets up the player at once or, if the view is not yet
 * attached, on attach. While attached, a checker reposted every 800 ms starts, resumes or pauses
 * playback from window visibility, view visibility and how much of the view shows. It also reports
 * exposure once per bind. Player callbacks keep isPlaying and the completion state in step and
 * forward events to the MediaListener.
 */
package com.yd.saas.hm.adx.ad.nativead.mediaview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.yd.saas.hm.adx.util.ResUtils;
import com.yd.saas.hm.adx.util.media.LimoVideoCache;
import com.yd.saas.hm.adx.util.media.LimoVideoPlayerView;
import com.yd.saas.hm.media.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class MediaAdView extends FrameLayout {

    private static final String TAG = "MediaAdView";

    private String mediaUrl; // 媒体URL
    private LimoVideoPlayerView videoPlayerView;
    private ImageButton playButton;
    private boolean isMuted = true;
    private boolean isPlaying = false;
    private boolean hasReportedExpose = false;
    /**
     * Set by play() and cleared by resetState or a replay after completion; it separates a first
     * start (play) from a resume.
     */
    private final AtomicBoolean isStartPlay = new AtomicBoolean(false);
    /**
     * Set by each bind so that, if the view is detached, player setup waits for
     * onAttachedToWindow.
     */
    private boolean needInitVideoPlayer = false;
    private MediaListener mediaListener;
    private View completionOverlay;
    private boolean isCompletion;       // 播放是否完成
    /**
     * Playback runs only when the view is attached, its window and the view itself are VISIBLE,
     * and at least 75% of its height is on screen; in every other case it pauses.
     */
    private final Runnable visibilityChecker = new Runnable() {
        @Override
        public void run() {
            boolean isVisible = false, display75Percent = false;
            Rect rect = new Rect();
            isVisible = getGlobalVisibleRect(rect);
            // Example: with a view height of 400, a visible rect of 300 high passes (300 >= 300),
            // but 299 pauses playback.
            display75Percent = isVisible && rect.height() >= getHeight() * 0.75f;
            if (isAttachedToWindow() && isWindowVisibility && isVisibility && display75Percent) {
                if (!isStartPlay.get()) {
                    play();
                } else {
                    resumePlay();
                }
                // hasReportedExpose is shared with firstFrameBitmap, so whichever comes first
                // reports exposure and the other does nothing.
                checkExposeTrigger();
            } else {
                pausePlay();
            }
            // 继续下一次检查
            postDelayed(this, 800);
        }
    };
    /**
     * Both flags start false and change only through the visibility callbacks below; until those
     * report VISIBLE, the checker keeps pausing.
     */
    private boolean isWindowVisibility = false;
    private boolean isVisibility = false;

    public MediaAdView(Context context) {
        super(context);
        init();
    }

    public MediaAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The inflated layout must contain btn_detail; a tap on it is forwarded as an ad click.
     */
    private void init() {
        View view = inflateUI();
        view.findViewById(ResUtils.getId(getContext(), "btn_detail"))
                .setOnClickListener(v -> {
                    if (mediaListener != null) {
                        mediaListener.onAdClick();
                    }
                });
    }

    private View inflateUI() {
        View view = ResUtils.inflate(getContext(), "lm_view_native_media_container", this);
        videoPlayerView = view.findViewById(ResUtils.getId(getContext(), "lm_view_native_media_video_play"));
        // The player gets the shared LimoVideoCache instance.
        videoPlayerView.setVideoCache(LimoVideoCache.getInstance(getContext()));
        playButton = view.findViewById(
                ResUtils.getId(getContext(), "lm_view_native_media_btn_play_button"));
        completionOverlay = view.findViewById(ResUtils.getId(getContext(), "lm_view_native_media_completion_overlay"));
        // The first tap starts the player. Once playback has started for this bind, a tap only
        // hides the button, unless the video has completed: then it plays again.
        playButton.setOnClickListener(v -> play());
        return view;
    }

    /**
     * 绑定原生广告数据源
     */
    public void bindAxNativeAd(String videoUrl, boolean isMuted) {
        this.mediaUrl = videoUrl;
        this.isMuted = isMuted;
        // 重置状态
        needInitVideoPlayer = true;
        // State is reset before setting up the player, so the new source starts with isStartPlay
        // false and exposure not yet reported.
        resetState();
        // The visibility checker is started only from onAttachedToWindow, not from here.
        if (isAttachedToWindow()) {
            initVideoPlayer();
            needInitVideoPlayer = false;
        }
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * 重置播放状态
     */
    private void resetState() {
        isStartPlay.set(false);
        isPlaying = false;
        hasReportedExpose = false;
        isCompletion = false;
        if (completionOverlay != null) {
            completionOverlay.setVisibility(View.GONE);
        }
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    // 初始化视频播放器
    private void initVideoPlayer() {
        // The player is null after destroy(), and setup is then skipped.
        if (videoPlayerView == null) {
            return;
        }

        // 确保播放器处于干净状态
        videoPlayerView.release();

        // 设置播放器参数
        videoPlayerView.setMuted(isMuted);

        // These callbacks are the only place isPlaying changes outside resetState, and pausePlay
        // and resumePlay depend on it.
        videoPlayerView.setVideoPlayerListener(new LimoVideoPlayerView.VideoPlayerListener() {
            @Override
            public void onProgressUpdate(MediaPlayer mp, int position, int duration) {

            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                // 视频准备好时，确保静音状态正确
                videoPlayerView.setMuted(isMuted);
            }

            @Override
            public void firstFrameBitmap(Bitmap bitmap) {
                checkExposeTrigger();
            }

            @Override
            public void onStart(MediaPlayer mp) {
                // 视频开始播放时
                isPlaying = true;
                if (mediaListener != null) {
                    mediaListener.onPlay();
                }
            }

            @Override
            public void onPause(MediaPlayer mp) {
                isPlaying = false;
                if (mediaListener != null) {
                    mediaListener.onPause();
                }
            }

            @Override
            public void onStop(MediaPlayer mp) {
                if (mediaListener != null) {
                    mediaListener.onStop();
                }
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                // 视频播放结束时
                stopVisibilityMonitor();
                isPlaying = false;
                isCompletion = true;
                playButton.setVisibility(VISIBLE);
                completionOverlay.setVisibility(VISIBLE);
                if (mediaListener != null) {
                    mediaListener.onComplete();
                }
            }

            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                // 播放器错误时
                if (mediaListener != null) {
                    // The player's extra code is passed on as the message string.
                    mediaListener.onError(what,String.valueOf(extra));
                }
            }
        });

        // 设置视频源
        LimoVideoCache.getInstance(getContext()).getCacheUrl(mediaUrl);
        videoPlayerView.setDataSource(Uri.parse(mediaUrl), 0);
    }

    // 恢复播放
    private void resumePlay() {
        // Resuming needs playback to have been started for this bind and the player not already
        // playing.
        if (!isStartPlay.get() || isPlaying || videoPlayerView == null) return;
        videoPlayerView.resume();
        playButton.setVisibility(View.GONE);
    }

    private void pausePlay() {
        // This does nothing unless onStart has marked the player as playing.
        if (!isPlaying || videoPlayerView == null) return;
        videoPlayerView.pause();
    }

    public void pause() {
        pausePlay();
    }

    // 开始播放
    public void play() {
        // isStartPlay limits play() to one start per bind or completion. The button is hidden
        // whether or not the player was started.
        if (isCompletion) {
            isCompletion = false;
            isStartPlay.set(false);
            completionOverlay.setVisibility(View.GONE);
        }
        if (videoPlayerView != null && !isStartPlay.get()) {
            videoPlayerView.play();
            isStartPlay.set(true);
        }
        playButton.setVisibility(View.GONE);
    }

    // 设置静音/取消静音
    public void setMuted(boolean muted) {
        // The flag is stored so the next setup and onPrepared apply it as well.
        this.isMuted = muted;
        if (videoPlayerView != null) {
            videoPlayerView.setMuted(muted);
        }
    }

    // 检查是否触发曝光
    private void checkExposeTrigger() {
        if (!hasReportedExpose) {
            hasReportedExpose = true;
            if (mediaListener != null) {
                mediaListener.onExpose();
            }
        }
    }

    // 窗口附加时初始化播放器
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 初始化播放器
        if (needInitVideoPlayer) {
            initVideoPlayer();
            needInitVideoPlayer = false;
        }
        // After completion the checker stays off; a later attach restarts it only once
        // isCompletion has been cleared by play().
        if (!isCompletion) {
            startVisibilityMonitor();
        }
    }

    // 窗口分离时清理资源
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The checker is stopped before pausing, so it cannot post a play or resume after detach.
        stopVisibilityMonitor();
        // 移除视图时暂停播放
        pausePlay();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The checker reads this flag.
        isWindowVisibility = visibility == View.VISIBLE;
        Logger.iInner(TAG, "onWindowVisibilityChanged: " + isWindowVisibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This is also called when an ancestor's visibility changes, so the flag follows that
        // view's visibility.
        isVisibility = visibility == View.VISIBLE;
        Logger.iInner(TAG, "onVisibilityChanged: " + isVisibility);
    }

    private void startVisibilityMonitor() {
        // Removing first keeps only one copy of the checker looping, even if the view is attached
        // twice.
        removeCallbacks(visibilityChecker);
        post(visibilityChecker);
    }

    private void stopVisibilityMonitor() {
        removeCallbacks(visibilityChecker);
    }

    /**
     * 返回媒体总时长
     */
    public long getDuration() {
        // Returns 0 after destroy().
        return videoPlayerView == null ? 0 : videoPlayerView.getDuration();
    }

    // 提供清理资源的方法
    public void destroy() {
        // The checker is stopped before the player is released so it cannot touch a released
        // player. Afterwards playButton and completionOverlay are null, so the view must not be
        // bound or played again.
        stopVisibilityMonitor();
        pausePlay();
        if (videoPlayerView != null) {
            videoPlayerView.release();
            videoPlayerView = null;
        }
        mediaListener = null;
        completionOverlay = null;
        playButton = null;
    }
}
