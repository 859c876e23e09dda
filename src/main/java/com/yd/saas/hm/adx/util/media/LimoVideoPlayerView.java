package com.yd.saas.hm.adx.util.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.yd.saas.hm.adx.util.LogUtils;

/**
 * 视频播放 View：MediaPlayer 画到 TextureView 上，视频保持比例居中。
 * 准备好之前调用 play() 会在准备好后开始；静音状态会记住，准备好时生效；
 * 有完整缓存时播放本地文件；release() 后可以重新 setDataSource。
 * 在主线程调用，回调也都在主线程。
 */
public class LimoVideoPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {
    // 播放中进度回调的间隔，毫秒
    private static final int PROGRESS_INTERVAL = 500;

    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops the loop after release() or an error. Neither path reposts it.
            if (mediaPlayer == null || !prepared) {
                return;
            }
            if (listener != null) {
                listener.onProgressUpdate(mediaPlayer, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            // 500 ms between updates while playing.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private LimoVideoCache videoCache;
    private VideoPlayerListener listener;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    // 准备好后开始播放
    private boolean pendingPlay;
    // pause() 打断了播放（或待开始的播放），resume() 时恢复
    private boolean pausedByUser;
    private boolean muted;
    private boolean firstFrameSent;
    private int startPosition;
    private int videoWidth;
    private int videoHeight;

    public LimoVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoCache(LimoVideoCache videoCache) {
        this.videoCache = videoCache;
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * 换成新的视频并开始异步准备，之前的播放器会先释放
     *
     * @param startPosition 准备好后从这个位置开始，毫秒
     */
    public void setDataSource(Uri uri, int startPosition) {
        // The old player is released first, so the listener gets onStop for it before the new
        // source starts.
        release();
        this.startPosition = startPosition;
        String url = uri.toString();
        if (videoCache != null) {
            // Only a finished download is used. Otherwise the original url is streamed.
            url = videoCache.getCacheUrl(url);
        }
        final MediaPlayer mp = new MediaPlayer();
        // Assigned before prepareAsync, so the callbacks below and release() see this player.
        mediaPlayer = mp;
        mp.setOnPreparedListener(this::onPrepared);
        mp.setOnCompletionListener(player -> {
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onCompletion(player);
            }
        });
        mp.setOnErrorListener((player, what, extra) -> {
            LogUtils.w("视频播放错误: what=" + what + ", extra=" + extra);
            // play() and pause() treat the player as unprepared after an error until the next
            // setDataSource.
            prepared = false;
            pendingPlay = false;
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onError(player, what, extra);
            }
            // 已处理，不再回调 onCompletion
            return true;
        });
        mp.setOnBufferingUpdateListener((player, percent) -> {
            if (listener != null) {
                listener.onBufferingUpdate(player, percent);
            }
        });
        mp.setOnVideoSizeChangedListener((player, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            updateTransform();
        });
        try {
            mp.setDataSource(getContext(), Uri.parse(url));
            // If the surface is not ready yet, onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            LogUtils.w("视频地址设置失败: " + url, e);
            if (listener != null) {
                listener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Applies a mute state set before preparation finished.
        applyVolume();
        if (startPosition > 0) {
            // Seeks before a pending start, so playback begins at startPosition.
            mp.seekTo(startPosition);
        }
        if (listener != null) {
            listener.onPrepared(mp);
        }
        if (pendingPlay) {
            start();
        }
    }

    /**
     * 还没准备好时，准备好后再开始
     */
    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        pausedByUser = false;
        if (prepared) {
            start();
        } else {
            pendingPlay = true;
        }
    }

    private void start() {
        // Cleared first, so even a start that does nothing leaves no pending start behind.
        pendingPlay = false;
        // Skips when already playing, so onStart is not sent twice.
        if (mediaPlayer == null || !prepared || mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start();
        if (listener != null) {
            listener.onStart(mediaPlayer);
        }
        // Removes any queued run before posting, so only one progress loop exists.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        // Pausing before preparation cancels the pending start, but resume() will still play.
        if (pendingPlay) {
            pendingPlay = false;
            pausedByUser = true;
            return;
        }
        // If the player is not actually playing, nothing changes and onPause is not sent.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pausedByUser = true;
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPause(mediaPlayer);
            }
        }
    }

    /**
     * 只恢复被 pause() 打断的播放
     */
    public void resume() {
        // Does nothing unless pause() interrupted a playback or a pending start.
        if (mediaPlayer == null || !pausedByUser) {
            return;
        }
        play();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * 视频总时长，毫秒；未准备好时为 0
     */
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // Before preparation, onPrepared applies the stored value.
        if (mediaPlayer != null && prepared) {
            applyVolume();
        }
    }

    private void applyVolume() {
        float volume = muted ? 0f : 1f;
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * 释放播放器；View 保留，之后可以重新 setDataSource。静音状态保留。
     */
    public void release() {
        handler.removeCallbacks(progressTask);
        MediaPlayer mp = mediaPlayer;
        // Cleared before onStop, so a listener calling back into this view sees no player.
        mediaPlayer = null;
        prepared = false;
        pendingPlay = false;
        // All per-source state is reset, but muted is kept.
        pausedByUser = false;
        firstFrameSent = false;
        videoWidth = 0;
        videoHeight = 0;
        if (mp != null) {
            if (listener != null) {
                listener.onStop(mp);
            }
            mp.release();
        }
    }

    private void updateTransform() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        // Sizes are 0 before layout or before the video size is known. The transform is computed
        // again on a size change or when the surface appears.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // 保持视频比例，完整显示并居中
        float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        // The TextureView stretches the frame to fill the view, and this matrix scales it back.
        // With the numbers above, sx = 1.0 and sy ≈ 0.316, giving a centred band about 608 px
        // high.
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player created before the surface existed gets the surface here.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        updateTransform();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // Detached before the surface is released, so the player never draws to a released
            // surface.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        // 第一帧画面出来时截一张图交给监听，截图是新的 Bitmap
        if (firstFrameSent || mediaPlayer == null || !prepared) {
            return;
        }
        Bitmap bitmap = textureView.getBitmap();
        if (bitmap == null) {
            return;
        }
        // Set only after a bitmap is obtained, so a null result retries on the next frame.
        // release() resets it for the next source.
        firstFrameSent = true;
        if (listener != null) {
            listener.firstFrameBitmap(bitmap);
        }
    }

    public interface VideoPlayerListener {
        // 每次开始和恢复播放
        void onStart(MediaPlayer mp);

        void onPrepared(MediaPlayer mp);

        void onPause(MediaPlayer mp);

        // 播放器被释放
        void onStop(MediaPlayer mp);

        void onCompletion(MediaPlayer mp);

        void onError(MediaPlayer mp, int what, int extra);

        // 播放中至少每秒一次，单位毫秒
        void onProgressUpdate(MediaPlayer mp, int currentPosition, int duration);

        void onBufferingUpdate(MediaPlayer mp, int percent);

        // 第一帧画面，只回调一次
        void firstFrameBitmap(Bitmap bitmap);
    }
}
