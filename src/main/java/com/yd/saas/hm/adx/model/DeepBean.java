package com.yd.saas.hm.adx.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * A deep link target and its tracker URLs. It is Serializable, so any field added here must be
 * serializable too.
 */
public class DeepBean implements Serializable {
    public String deepUrl;
    public List<String> deepTrackers;

    public DeepBean(JSONObject jsonObject) {
        // A null object leaves deepUrl and deepTrackers null. With JSON, a missing deep_url becomes
        // an empty string and a missing deep_trackers an empty list.
        if (jsonObject != null) {
            deepUrl = jsonObject.optString("deep_url");
            deepTrackers = AxNativeModel.jsonArrayConvertList(jsonObject.optJSONArray("deep_trackers"));
        }
    }

    @Override
    public String toString() {
        return "DeepBean{" +
                "deepUrl='" + deepUrl + '\'' +
                ", deepTrackers=" + deepTrackers +
                '}';
    }
}
