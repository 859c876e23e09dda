/*
 * Turns one ad object from a JSON response into public fields that other code reads directly. The
 * four-argument constructor stores the request id, format and unit id, then parseBean fills the
 * fields with optX reads, so missing keys fall back to defaults instead of throwing. The nested
 * deep, img, video, download and reward objects are each wrapped in their own bean type. A
 * download_reward object can then override reward settings that still hold particular values. The
 * class is Serializable, and autoJumpLocalBlocked is transient, so it is left out of
 * serialization.
 */
package com.yd.saas.hm.adx.model;

import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AxNativeModel implements Serializable {

    // 广告类型
    public String adType;
    // 标题文本
    public String adTitle;
    // 描述文本
    public String adDesc;
    // 广告价格
    public long price;
    // 落地页类型
    public int landingPageType;
    // 点击热区大小
    public float left;
    public float top;
    public float right;
    public float bottom;
    // 缓存数量
    public int cacheSize;
    /**
     * parseBean does not read cacheId from JSON, so it stays 0 unless other code assigns it.
     */
    public long cacheId;
    // 忽略点击标记，为0时可点击
    public int clickIgnore;
    // 模板id
    public String template_id;
    /**
     * Read from the camel-case key backgroundColor, unlike the snake_case keys used elsewhere; it
     * defaults to an empty string.
     */
    public String backgroundColor;
    // 互动类型
    public int interaction_type;
    // 免弹窗标记
    public int popUpFree;
    // 免弹窗票据
    public String popUpFreeDpTicket;
    // 广告缓存时长
    public long cacheTime;
    // advertiser_name 广告主名称
    public String advertiser_name;
    /**
     * parseBean fills neither app_name nor button_text, so both stay null after JSON parsing.
     */
    public String app_name;
    public String button_text;
    // 摇一摇阈值
    public double shakeThreshold;
    // 摇动方式
    public int shakeMode = 0;
    //角度变化的阈值
    public double shakeAngle;
    //连续摇动持续时间阈值
    public long shakeDuration;
    // 摇动轴向
    public int shakeAxis;
    /**
     * parseBean does not fill shakeWaitTime, so it stays 0 after parsing.
     */
    public int shakeWaitTime;

    /**
     * 摇一摇点击热区生效延迟时间
     */
    public long shakeEffectiveDelay = 1000L;
    /**
     * 摇一摇点击的防抖时间
     */
    public long shakeClickDebounce = 3000L;
    // 拧转阈值
    public double twistThreshold;
    // 发奖速度
    public int rewardSpeed;
    // 预计惊喜时长
    public int rewardSurpriseTime;
    // 是否允许关闭
    public boolean allowDismiss = true;
    // 系统通知开关
    public boolean systemNotify;
    /**
     * Read from is_outside_for_web and button_focus; a missing key gives false.
     */
    public boolean isOutsideForWeb;
    public boolean buttonFocus;
    // 自动跳转时间
    public int autoJumpMs;
    // 是否显示自动跳转
    public int autoJumpShow = 1;
    // 互动生效的优先顺序
    public int[] interactionPriority;
    // 监测地址
    public List<String> impUrls;
    /**
     * After parseBean neither tracker list is null, because a missing click_trackers or
     * imp_trackers array becomes an empty list.
     */
    public List<String> clickUrls;
    // 落地页链接
    public String landingPageUrl;
    /**
     * Defaults to an empty string when the icon key is missing.
     */
    public String icon;
    // 拉起小程序id
    public String wechatAppId;
    // 拉起小程序路径
    public String wechatAppPath;
    /**
     * requestId, adFormatEnum and adUnitId come from constructor arguments, not from the JSON
     * object.
     */
    public String requestId;
    public AdFormatEnum adFormatEnum;
    public String adUnitId;
    //上次点击的时间戳
    public long lastClickTime;
    // 深度解析信息
    public DeepBean deepInfo;

    // 图片广告
    public List<ImgBean> imgInfos;
    // 视频物料
    public VideoBean videoInfo;
    // 下载信息
    public DownloadBean downloadInfo;
    // 激励视频配置
    public RewardBean rewardInfo;

    //引擎自动跳转判断
    public transient Boolean autoJumpLocalBlocked;

    /**
     * Always returns a new list, which is empty for a null or empty array. Elements are read with
     * optString, so numeric entries become their text.
     */
    public static List<String> jsonArrayConvertList(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.optString(i);
                list.add(str);
            }
        }
        return list;
    }

    /**
     * parseBean always assigns a VideoBean, so after parsing the result rests only on whether
     * videoUrl is non-empty.
     */
    public boolean isVideo() {
        return videoInfo != null && !StringUtils.isEmpty(videoInfo.videoUrl);
    }

    /**
     * Leaves every field at its declared default, so the lists and nested beans are null, unlike
     * in instances built from JSON.
     */
    public AxNativeModel() {
    }

    public AxNativeModel(String requestId, AdFormatEnum adTypeEnum, String adUnitId, JSONObject jsonObject) throws JSONException {
        this.requestId = requestId;
        this.adFormatEnum = adTypeEnum;
        this.adUnitId = adUnitId;
        // The three identifying fields are stored before parsing; parseBean declares
        // JSONException, which propagates out of this constructor.
        parseBean(jsonObject);
    }

    private void parseBean(JSONObject jsonObject) throws JSONException {
        // String reads with a fallback default to empty text; price, target_type and similar
        // numeric keys default to 0 when absent.
        adType = jsonObject.optString("ad_type", "");
        adTitle = jsonObject.optString("title", "");
        adDesc = jsonObject.optString("desc", "");
        price = jsonObject.optLong("price");
        landingPageType = jsonObject.optInt("target_type");
        backgroundColor = jsonObject.optString("backgroundColor", "");
        interaction_type = jsonObject.optInt("interaction_type");
        // Read without an explicit fallback, which in org.json still gives an empty string when
        // the key is missing.
        template_id = jsonObject.optString("template_id");
        JSONArray fullClickListArray = jsonObject.optJSONArray("full_click_list");
        // The hot area is read only when exactly four values are present, in left, top, right,
        // bottom order; otherwise all four stay 0. Fractions are kept, e.g. 12.5 stays 12.5.
        if (fullClickListArray != null && 4 == fullClickListArray.length()) {
            left = (float) fullClickListArray.optDouble(0, 0);
            top = (float) fullClickListArray.optDouble(1, 0);
            right = (float) fullClickListArray.optDouble(2, 0);
            bottom = (float) fullClickListArray.optDouble(3, 0);
        }

        cacheSize = jsonObject.optInt("cache_size");
        // A value of 0 means the ad can be clicked; isClickReady applies this test.
        clickIgnore = jsonObject.optInt("click_ignore", 0);
        popUpFree = jsonObject.optInt("pop_up_free", 0);
        popUpFreeDpTicket = jsonObject.optString("pop_up_free_dp_ticket", "");
        cacheTime = jsonObject.optLong("cache_time");
        advertiser_name = jsonObject.optString("advertiser_name");
        shakeThreshold = jsonObject.optDouble("shake_threshold", 0);
        shakeMode = jsonObject.optInt("shake_mode", 0);
        shakeAngle = jsonObject.optDouble("shake_angle", 0);
        shakeDuration = jsonObject.optLong("shake_duration", 0);
        shakeAxis = jsonObject.optInt("shake_axis", 0);
        // These two keep their declared defaults of 1000 and 3000 when the JSON lacks them, so
        // parsing never resets them to 0.
        shakeEffectiveDelay = jsonObject.optLong("shake_effective_delay", 1000L);
        shakeClickDebounce = jsonObject.optLong("shake_click_debounce", 3000L);
        twistThreshold = jsonObject.optDouble("twist_threshold", 0);
        rewardSpeed = jsonObject.optInt("reward_speed");
        rewardSurpriseTime = jsonObject.optInt("reward_surprise_time");
        // Dismissal is allowed unless the JSON explicitly says otherwise.
        allowDismiss = jsonObject.optBoolean("allow_dismiss", true);
        autoJumpMs = jsonObject.optInt("at_j_s");
        // autoJumpMs defaults to 0, while autoJumpShow defaults to 1, matching its field
        // initializer.
        autoJumpShow = jsonObject.optInt("at_j_show", 1);
        isOutsideForWeb = jsonObject.optBoolean("is_outside_for_web");
        buttonFocus = jsonObject.optBoolean("button_focus");
        systemNotify = jsonObject.optBoolean("system_notify");
        JSONArray interactionTypeArray = jsonObject.optJSONArray("interaction_priority");
        // A missing interaction_priority leaves interactionPriority null rather than an empty
        // array. Elements that cannot be read as ints become 0.
        if (interactionTypeArray != null) {
            interactionPriority = new int[interactionTypeArray.length()];
            for (int i = 0; i < interactionTypeArray.length(); i++) {
                interactionPriority[i] = interactionTypeArray.optInt(i);
            }
        }
        landingPageUrl = jsonObject.optString("target_url", "");
        icon = jsonObject.optString("icon", "");
        wechatAppId = jsonObject.optString("wechatapp_id", "");
        wechatAppPath = jsonObject.optString("wechatapp_path", "");
        clickUrls = jsonArrayConvertList(jsonObject.optJSONArray("click_trackers"));
        impUrls = jsonArrayConvertList(jsonObject.optJSONArray("imp_trackers"));
        JSONArray photoArray = jsonObject.optJSONArray("imgs");
        // deepInfo is always constructed, even when the deep key is absent and null is passed in.
        deepInfo = new DeepBean(jsonObject.optJSONObject("deep"));
        imgInfos = new ArrayList<>();
        // Each img entry becomes an ImgBean, even when the entry is not an object and
        // optJSONObject hands over null.
        if (photoArray != null && photoArray.length() > 0) {
            for (int i = 0; i < photoArray.length(); i++) {
                JSONObject object = photoArray.optJSONObject(i);
                ImgBean imgBean = new ImgBean(object);
                imgInfos.add(imgBean);
            }
        }
        // The video, download and reward beans are always created, possibly from a null object.
        videoInfo = new VideoBean(jsonObject.optJSONObject("video"));
        downloadInfo = new DownloadBean(jsonObject.optJSONObject("download"));
        rewardInfo = new RewardBean(jsonObject.optJSONObject("reward"));
        JSONObject downloadRewardJsonObject = jsonObject.optJSONObject("download_reward");

        // rewardInfo was just assigned, so in practice only a missing download_reward object
        // returns early.
        if (downloadRewardJsonObject == null || rewardInfo == null) {
            return;
        }
        // Each override applies only while the reward value still equals DOWNLOAD, 5, 3 or "1-3",
        // so a value already changed by the reward object wins. Example: reward gives
        // popupTriggerTime 8 and download_reward gives 10, and 8 is kept.
        if (rewardInfo.rewardTrigger == RewardTrigger.DOWNLOAD) {
            // A missing reward_trigger key passes 1 to fromValue.
            rewardInfo.rewardTrigger = RewardTrigger.fromValue(downloadRewardJsonObject.optInt("reward_trigger", 1));
        }
        if (rewardInfo.popupTriggerTime == 5) {
            rewardInfo.popupTriggerTime = downloadRewardJsonObject.optInt("popup_trigger_time", 5);
        }
        if (rewardInfo.maxPopupCount == 3) {
            rewardInfo.maxPopupCount = downloadRewardJsonObject.optInt("max_popup_count", 3);
        }
        if ("1-3".equals(rewardInfo.randomPopupTime)) {
            rewardInfo.randomPopupTime = downloadRewardJsonObject.optString("random_popup_time", "1-3");
        }
        // Unlike the fields above, showCloseButton is overwritten whenever the key exists,
        // whatever its current value; a missing key leaves it untouched.
        if (downloadRewardJsonObject.has("show_close_button")) {
            rewardInfo.showCloseButton = downloadRewardJsonObject.optBoolean("show_close_button", true);
        }

    }

    /**
     * A missing video bean counts as muted, but after parseBean videoInfo is never null, so the
     * bean's isMute flag decides.
     */
    public boolean isMute() {
        if (videoInfo == null) {
            return true;
        }
        return videoInfo.isMute;
    }

    @Override
    public String toString() {
        // The label reads ADBean, and only some of the fields are printed; the priority array goes
        // through Arrays.toString so that its values show instead of an array reference.
        return "ADBean{" +
                "adType='" + adType + '\'' +
                ", adTitle='" + adTitle + '\'' +
                ", adDesc='" + adDesc + '\'' +
                ", interactionType=" + Arrays.toString(interactionPriority) +
                ", landingPageUrl='" + landingPageUrl + '\'' +
                ", clickUrls=" + clickUrls +
                ", impUrls=" + impUrls +
                ", deepInfo=" + deepInfo +
                ", imgInfos=" + imgInfos +
                ", videoInfo=" + videoInfo +
                ", downloadInfo=" + downloadInfo +
                ", icon='" + icon + '\'' +
                '}';
    }

    public boolean isClickReady() {
        // Only 0 counts as ready; any other clickIgnore value, including a negative one, blocks
        // clicks.
        return clickIgnore == 0;
    }
}
