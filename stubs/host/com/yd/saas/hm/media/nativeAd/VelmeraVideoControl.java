// Stand-in for the mediation host: how the host controls a native ad's video.
package com.yd.saas.hm.media.nativeAd;

public interface VelmeraVideoControl {

    void startVideo();

    void pauseVideo();

    void setVideoMute(boolean isMute);

    long getVideoDuration();
}
