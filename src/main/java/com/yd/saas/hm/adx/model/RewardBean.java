/*
 * Parses a reward configuration from a JSON object, filling each public field from its snake_case
 * key or a fixed fallback. The trigger code goes through RewardTrigger.fromValue, and both URL
 * arrays go through jsonArrayConvertList. A null object skips all parsing, so only the field
 * initializers apply.
 */
package com.yd.saas.hm.adx.model;

import com.yd.saas.hm.adx.contract.CommonConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardBean implements Serializable {
    /**
     * Both lists stay null when the constructor receives a null object; otherwise they are
     * non-null and may be empty.
     */
    public List<String> rewardTracking;
    public List<String> rewardSuccess;
    public int rewardGap;
    public int rewardN;
    public int openStaySecond;
    public int rewardReportType;

    public RewardTrigger rewardTrigger = RewardTrigger.OPEN;
    public int popupTriggerTime = 5;
    public int maxPopupCount = 3;
    public String randomPopupTime = "1-3";
    public int rewardTriggerSecond;
    public boolean showCloseButton = true;

    public RewardBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            rewardTracking = jsonArrayConvertList(jsonObject.optJSONArray("reward_tracking"));
            rewardSuccess = jsonArrayConvertList(jsonObject.optJSONArray("reward_success"));
            rewardGap = jsonObject.optInt("reward_gap", CommonConstants.DEFAULT_REWARD_GAP);
            rewardN = jsonObject.optInt("reward_n", 10);
            openStaySecond = jsonObject.optInt("open_stay_second", 0);
            rewardReportType = jsonObject.optInt("reward_report_type", 1);

            // A missing key falls back to code 1, which is DOWNLOAD, not the field's OPEN
            // initializer. OPEN therefore survives only when the whole object is null, and an
            // unknown code such as 7 also maps to DOWNLOAD.
            rewardTrigger = RewardTrigger.fromValue(jsonObject.optInt("reward_trigger", 1));
            popupTriggerTime = jsonObject.optInt("popup_trigger_time", 5);
            maxPopupCount = jsonObject.optInt("max_popup_count", 3);
            randomPopupTime = jsonObject.optString("random_popup_time", "1-3");
            showCloseButton = jsonObject.optBoolean("show_close_button", true);
        }
    }

    /**
     * Copies the elements in index order using optString. A null or empty array returns a new
     * empty list, never null.
     */
    public List<String> jsonArrayConvertList(JSONArray array) {
        List<String> reStringList = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i);
                reStringList.add(value);
            }
        }
        return reStringList;
    }

    @Override
    public String toString() {
        // Includes only six of the fields, and the two lists are printed with List.toString.
        return "{" +
                "\"rewardTracking\":" + rewardTracking +
                ", \"rewardSuccess\":" + rewardSuccess +
                ", \"rewardGap\":" + rewardGap +
                ", \"rewardN\":" + rewardN +
                ", \"rewardReportType\":" + rewardReportType +
                ", \"showCloseButton\":" + showCloseButton +
                '}';
    }
}
