/*
 * Turns a LimoVideoPlayerView's player events into calls on registered Callback listeners.
 * attachPlayerListeners installs one VideoPlayerListener, which passes on the duration once the
 * player is prepared, the first frame bitmap, progress in whole seconds, errors and completion.
 * Each callback is called inside its own try, so one that throws does not stop the others.
 * Progress is sent only when the whole second changes. Start, pause, stop and buffering events are
 * ignored.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.controller;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.media.LimoVideoPlayerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RewardVideoController {
    private final LimoVideoPlayerView playerView;
    // A callback may remove itself while a notify loops over the list
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Guards adding, removing and every notify loop. Notify holds this lock while calling
     * callbacks, and because Java monitors are reentrant, a callback that removes itself on the
     * same thread does not block.
     */
    private final Object listenersLock = new Object();

    /**
     * Starts at -1 so the first progress update is sent even at second 0. It is never reset.
     */
    private int lastBroadcastSecond = -1;

    public RewardVideoController(LimoVideoPlayerView playerView) {
        this.playerView = playerView;
    }

    public void addCallbackListener(Callback l) {
        if (l == null) return;
        synchronized (listenersLock) {
            // Duplicates are ignored, so each listener gets each event once.
            if (!callbacks.contains(l)) callbacks.add(l);
        }
    }

    public void removeCallbackListener(Callback l) {
        if (l == null) return;
        synchronized (listenersLock) {
            callbacks.remove(l);
        }
    }


    private void notifyPrepared(int videoDurationSecond) {
        synchronized (listenersLock) {
            for (Callback l : callbacks) {
                try {
                    l.onPrepared(videoDurationSecond);
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        }
    }

    private void notifyFirstFrame(Bitmap bmp) {
        synchronized (listenersLock) {
            for (Callback l : callbacks) {
                try {
                    l.onFirstFrame(bmp);
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        }
    }

    private void notifySecond(int currentSecond) {
        synchronized (listenersLock) {
            for (Callback l : callbacks) {
                try {
                    l.onSecond(currentSecond);
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        }
    }

    private void notifyVideoError(int what, int extra) {
        synchronized (listenersLock) {
            for (Callback l : callbacks) {
                try {
                    l.onVideoError(what, extra);
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        }
    }

    private void notifyCompleted() {
        synchronized (listenersLock) {
            for (Callback l : callbacks) {
                try {
                    l.onCompleted();
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }
        }
    }

    public void attachPlayerListeners() {
        // Does nothing without a player view. No callback fires until this has been called.
        if (playerView == null) return;
        playerView.setVideoPlayerListener(new LimoVideoPlayerView.VideoPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    int durationSecond = 0;
                    // Duration in milliseconds becomes whole seconds, rounded down; for example
                    // 30500 becomes 30. An unknown or non-positive duration is sent as 0.
                    if (mp != null && mp.getDuration() > 0) {
                        durationSecond = mp.getDuration() / 1000;
                    }
                    notifyPrepared(durationSecond);
                } catch (Exception e) {
                    LogUtils.e("RewardVideoController", "onPrepared parse duration", e);
                }
            }

            @Override
            public void onStart(MediaPlayer mp) {
            }

            @Override
            public void firstFrameBitmap(Bitmap firstFrameBitmap) {
                notifyFirstFrame(firstFrameBitmap);
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyCompleted();
            }

            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                notifyVideoError(what, extra);
            }

            @Override
            public void onPause(MediaPlayer mp) {
            }

            @Override
            public void onStop(MediaPlayer mp) {
            }

            @Override
            public void onProgressUpdate(MediaPlayer mp, int currentPosition, int duration) {
                try {
                    int currentSecond = 0;
                    // Positions of 0 or less count as second 0. For example, 2999 ms gives second
                    // 2 and 3000 ms gives 3, and each second is sent only when it first appears.
                    if (currentPosition > 0) {
                        currentSecond = currentPosition / 1000;
                    }
                    if (currentSecond != lastBroadcastSecond) {
                        lastBroadcastSecond = currentSecond;
                        notifySecond(currentSecond);
                    }
                } catch (Throwable t) {
                    LogUtils.e(t);
                }
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
    }

    public void release() {
        // Releases only the player; the registered callbacks are kept.
        if (playerView != null) {
            playerView.release();
        }
    }

    public interface Callback {
        void onPrepared(int duration);

        void onFirstFrame(Bitmap bitmap);

        void onSecond(int currentSecond);

        void onVideoError(int what, int extra);

        void onCompleted();
    }
}
