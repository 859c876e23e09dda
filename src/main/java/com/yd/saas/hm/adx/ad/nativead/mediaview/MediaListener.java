/*
 * Events that MediaAdView reports about exposure, playback, errors and ad clicks.
 */
package com.yd.saas.hm.adx.ad.nativead.mediaview;

public interface MediaListener {

    void onExpose();

    void onError(int code, String msg);

    void onPause();

    void onPlay();

    void onStop();

    void onComplete();

    void onAdClick();

    void onVideoProgress(int percent, int currentPosition);
}
