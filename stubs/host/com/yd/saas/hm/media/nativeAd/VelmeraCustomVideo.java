// Stand-in for the mediation host: a native video the host plays in its own player, reporting
// the playback back to the adapter.
package com.yd.saas.hm.media.nativeAd;

public interface VelmeraCustomVideo {

    String getVideoUrl();

    String getCoverUrl();

    String getMaterialId();

    int getVideoWidth();

    int getVideoHeight();

    void reportVideoStart();

    void reportVideoPause();

    void reportVideoResume();

    void reportVideoComplete();

    void reportVideoError();

    void reportVideoProgress(long current, long total);
}
