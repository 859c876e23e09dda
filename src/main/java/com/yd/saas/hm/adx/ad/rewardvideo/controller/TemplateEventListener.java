/*
 * Declares callbacks for preparation, per-second progress, reward grant, completion and the first
 * video frame.
 */
package com.yd.saas.hm.adx.ad.rewardvideo.controller;

import android.graphics.Bitmap;

public interface TemplateEventListener {
    void onPrepared();

    void onSecond(int current);

    void onRewardGiven();

    void onCompleted();

    void onFirstFrame(Bitmap bitmap);
}
