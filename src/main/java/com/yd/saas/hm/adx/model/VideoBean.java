/*
 * Reads video settings from a JSON object into public fields. A null object leaves every field at
 * its initializer.
 */
package com.yd.saas.hm.adx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoBean implements Serializable {
    public String videoUrl;
    public String coverUrl;
    public int duration;
    public String videoType;
    public boolean isMute = true;
    public int skipDuration;
    /**
     * No JSON key fills this list, so it starts and stays empty unless changed directly.
     */
    public List<String> urlList = new ArrayList<>();

    /**
     * optString and optInt are called without fallbacks, so a missing string key gives an empty
     * string and a missing int key gives 0.
     */
    public VideoBean(JSONObject item) {
        if (item != null) {
            videoUrl = item.optString("video_url");
            coverUrl = item.optString("cover_url");
            duration = item.optInt("duration");
            videoType = item.optString("video_type");
            skipDuration = item.optInt("skip_duration");
            // is_mute defaults to 1, so muting stays on unless the key holds another number; for
            // example, 0 gives false.
            isMute = item.optInt("is_mute", 1) == 1;
        }
    }

    @Override
    public String toString() {
        return "VideoBean{" +
                "videoUrl='" + videoUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", duration=" + duration +
                ", videoType='" + videoType + '\'' +
                ", urlList=" + urlList +
                '}';
    }
}
