/*
 * Value object for a rewarded ad's material. Callers get an instance only through builder(), the
 * chained setters and build(); the private constructor then copies every field from the Builder.
 * Nothing is validated, so a property that is never set stays null, 0 or false. The image URL list
 * is the one shared piece: its reference passes from the caller to the builder to the instance
 * without copying.
 */
package com.yd.saas.hm.adx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 激励广告物料信息
 */
public class RewardMaterialInfo implements Serializable {

    /**
     * These fields have getters only, so after build() they can change only through the imageUrls
     * list itself.
     */
    private String requestId;
    private String adTitle;
    private String adDesc;
    private String advertiserName;
    private String videoUrl;
    private String videoCoverUrl;
    private int videoDuration;
    private List<String> imageUrls;
    private String appName;
    private String packageName;
    private long price;
    private boolean isDownloadAd;
    private String customId;
    private String iconUrl;
    private String appVersion;
    private String developer;
    private String privacyPolicyUrl;
    private String appMsgUrl;
    private String authorityUrl;

    /**
     * Copies the builder's values one by one. Later changes to the builder do not reach this
     * instance, except through the shared imageUrls list.
     */
    private RewardMaterialInfo(Builder builder) {
        this.requestId = builder.requestId;
        this.adTitle = builder.adTitle;
        this.adDesc = builder.adDesc;
        this.advertiserName = builder.advertiserName;
        this.videoUrl = builder.videoUrl;
        this.videoCoverUrl = builder.videoCoverUrl;
        this.videoDuration = builder.videoDuration;
        this.imageUrls = builder.imageUrls;
        this.appName = builder.appName;
        this.packageName = builder.packageName;
        this.price = builder.price;
        this.isDownloadAd = builder.isDownloadAd;
        this.customId = builder.customId;
        this.iconUrl = builder.iconUrl;
        this.appVersion = builder.appVersion;
        this.developer = builder.developer;
        this.privacyPolicyUrl = builder.privacyPolicyUrl;
        this.appMsgUrl = builder.appMsgUrl;
        this.authorityUrl = builder.authorityUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    /**
     * Never null, because the builder starts with an empty list and replaces null with one. It is
     * the same list object the builder held, so an edit here shows up in the builder and in every
     * other instance built from it.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getPrice() {
        return price;
    }

    public boolean isDownloadAd() {
        return isDownloadAd;
    }

    public String getCustomId() {
        return customId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getAppMsgUrl() {
        return appMsgUrl;
    }

    public String getAuthorityUrl() {
        return authorityUrl;
    }

    // ---------- Builder ----------
    public static Builder builder() {
        // Each call starts a fresh builder, so values never carry over between separate chains.
        return new Builder();
    }

    /**
     * Mutable collector of values whose setters all return this for chaining. Setting one property
     * twice keeps the last value.
     */
    public static class Builder {
        private String requestId;
        private String adTitle;
        private String adDesc;
        private String advertiserName;
        private String videoUrl;
        private String videoCoverUrl;
        private int videoDuration;
        /**
         * Starts as an empty list, so an instance built without calling imageUrls still has a
         * non-null list.
         */
        private List<String> imageUrls = new ArrayList<>();
        private String appName;
        private String packageName;
        private long price;
        private boolean isDownloadAd;
        private String customId;
        private String iconUrl;
        private String appVersion;
        private String developer;
        private String privacyPolicyUrl;
        private String appMsgUrl;
        private String authorityUrl;

        /**
         * Like the other string setters, this accepts null or any text without checks.
         */
        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder adTitle(String adTitle) {
            this.adTitle = adTitle;
            return this;
        }

        public Builder adDesc(String adDesc) {
            this.adDesc = adDesc;
            return this;
        }

        public Builder advertiserName(String advertiserName) {
            this.advertiserName = advertiserName;
            return this;
        }

        public Builder videoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
            return this;
        }

        public Builder videoCoverUrl(String videoCoverUrl) {
            this.videoCoverUrl = videoCoverUrl;
            return this;
        }

        public Builder videoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
            return this;
        }

        public Builder imageUrls(List<String> imageUrls) {
            // A null argument becomes a new empty list. A non-null list is stored by reference,
            // not copied.
            this.imageUrls = imageUrls != null ? imageUrls : new ArrayList<>();
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder price(long price) {
            this.price = price;
            return this;
        }

        public Builder isDownloadAd(boolean isDownloadAd) {
            this.isDownloadAd = isDownloadAd;
            return this;
        }

        public Builder customId(String customId) {
            this.customId = customId;
            return this;
        }

        public Builder iconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder developer(String developer) {
            this.developer = developer;
            return this;
        }

        public Builder privacyPolicyUrl(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Builder appMsgUrl(String appMsgUrl) {
            this.appMsgUrl = appMsgUrl;
            return this;
        }

        public Builder authorityUrl(String authorityUrl) {
            this.authorityUrl = authorityUrl;
            return this;
        }

        /**
         * May be called more than once. Each call makes a new instance holding the builder's
         * current values, and all of them share the builder's imageUrls list until imageUrls is
         * called again.
         */
        public RewardMaterialInfo build() {
            return new RewardMaterialInfo(this);
        }
    }
}
