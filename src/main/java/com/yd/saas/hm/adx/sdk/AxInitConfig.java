/*
 * Holds the configuration passed to SDK initialization, assembled through the nested Builder. The
 * Builder collects values in its own fields, and build copies each one into a new AxInitConfig
 * through private setters, so most fields can only be set that way; appChannel and
 * personalRecommend also have public setters on the config. List, map and controller values are
 * passed by reference, not copied, so the builder, every config it builds and the caller all share
 * them. getCommonCustomController supplies a permissive default controller when none was given.
 */
package com.yd.saas.hm.adx.sdk;

import android.content.pm.PackageInfo;

import com.yd.saas.hm.common.device.CommonCustomController;
import com.yd.saas.hm.common.device.CommonLocation;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AxInitConfig {
    /**
     * String fields default to empty strings rather than null, so a config built without those
     * setters returns an empty string from their getters.
     */
    private String appId = "";
    private String appChannel = "";
    private String appName = "";
    private boolean debug;
    //是否为用户个性化推荐广告。true是开启，false是禁止。
    private boolean personalRecommend = true;
    private List<String> adapterNameList;
    private String optionInfo = "";
    private String province = "";
    private String city = "";
    private String region = "";
    /**
     * The Builder has no field or setter for this, so build never assigns it and getCustomOAID
     * returns null on built configs.
     */
    private String customOAID;
    /**
     * The Builder's customGAID has no setter, so build always copies the empty string here.
     */
    private String customGAID = "";
    private String userId = "";
    private boolean isUseHttps = false;
    private CommonCustomController commonCustomController;
    private Map<String, Map<String, Object>> localExtraMap;

    public String getAppId() {
        return appId;
    }

    private void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isDebug() {
        return debug;
    }

    private void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isPersonalRecommend() {
        return personalRecommend;
    }

    /**
     * No Builder method sets this flag, so it stays true on built configs until this setter is
     * called.
     */
    public void setPersonalRecommend(boolean personalRecommend) {
        this.personalRecommend = personalRecommend;
    }

    public boolean isUseHttps() {
        return isUseHttps;
    }

    private void setUseHttps(boolean useHttps) {
        isUseHttps = useHttps;
    }

    public List<String> getAdapterNameList() {
        return adapterNameList;
    }

    private void setAdapterNameList(List<String> adapterNameList) {
        this.adapterNameList = adapterNameList;
    }

    public String getOptionInfo() {
        return optionInfo;
    }

    private void setOptionInfo(String optionInfoMap) {
        this.optionInfo = optionInfoMap;
    }

    public String getProvince() {
        return province;
    }

    private void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    private void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    private void setRegion(String region) {
        this.region = region;
    }

    public String getCustomOAID() {
        return customOAID;
    }

    private void setCustomOAID(String customOAID) {
        this.customOAID = customOAID;
    }

    public String getCustomGAID() {
        return customGAID;
    }

    private void setCustomGAID(String customGAID) {
        this.customGAID = customGAID;
    }

    public String getUserId() {
        return userId;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppName() {
        return appName;
    }

    private void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Lazily creates and caches an anonymous controller when none was supplied. Every permission
     * method returns true, the OAID, Android ID, MAC, IMEI and IP getters return empty strings,
     * the app list and IMEI list are empty, and getLocation returns null. Because the controller
     * is cached, later calls return the same instance, and a controller passed through the Builder
     * is returned as it is.
     */
    public CommonCustomController getCommonCustomController() {
        if (commonCustomController == null) {
            commonCustomController = new CommonCustomController() {
                @Override
                public boolean isCanUsePhoneState() {
                    return true;
                }

                public boolean isSupportPersonalized() {
                    return true;
                }

                @Override
                public boolean isCanUseLocation() {
                    return true;
                }

                public boolean isCanUseWifiState() {
                    return true;
                }

                @Override
                public boolean isCanUseOaid() {
                    return true;
                }

                public String getDevOaid() {
                    return "";
                }

                public boolean isCanUseAppList() {
                    return true;
                }

                public List<PackageInfo> getAppList() {
                    return Collections.emptyList();
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return true;
                }

                @Override
                public String getAndroidId() {
                    return "";
                }

                @Override
                public boolean isCanUseMacAddress() {
                    return true;
                }

                @Override
                public String getMacAddress() {
                    return "";
                }

                public boolean isCanUseWriteExternal() {
                    return true;
                }

                public boolean isCanUseShakeAd() {
                    return true;
                }

                public boolean isCanUseRecordAudio() {
                    return true;
                }

                @Override
                public String getDevImei() {
                    return "";
                }

                public String[] getDevImeiList() {
                    return new String[0];
                }

                @Override
                public boolean isCanUseIP() {
                    return true;
                }

                @Override
                public String getIP() {
                    return "";
                }

                // Returns null rather than an empty location, so callers of the default controller
                // must null-check the result.
                @Override
                public CommonLocation getLocation() {
                    return null;
                }
            };
        }
        return commonCustomController;
    }

    private void setCommonCustomController(CommonCustomController commonCustomController) {
        this.commonCustomController = commonCustomController;
    }

    public Map<String, Map<String, Object>> getLocalExtraMap() {
        return localExtraMap;
    }

    private void setLocalExtraMap(Map<String, Map<String, Object>> localExtraMap) {
        this.localExtraMap = localExtraMap;
    }

    /**
     * Empties the list in place before dropping the reference. Because the Builder and build keep
     * the caller's list by reference, this also empties the list the caller passed in, and the
     * list seen by any other config built from the same builder. An unmodifiable or fixed-size
     * list may make clear throw UnsupportedOperationException.
     */
    public void clear() {
        if (this.adapterNameList != null) {
            this.adapterNameList.clear();
            this.adapterNameList = null;
        }
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    /**
     * Holds pending values with the same defaults as the config. Every setter returns this for
     * chaining, and one builder can build several configs.
     */
    public static class Builder {
        private String appId = "";
        private String appChannel = "";
        private String appName = "";
        private boolean debug;
        private List<String> adapterNameList;
        private String optionInfo = "";
        private String province = "";
        private String city = "";
        private String region = "";
        private String customGAID = "";
        private String userId = "";
        private boolean isUseHttps = false;
        private CommonCustomController commonCustomController;
        private Map<String, Map<String, Object>> localExtraMap;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAdapterNameList(List<String> adapterNameList) {
            this.adapterNameList = adapterNameList;
            return this;
        }

        /**
         * Takes a String and stores it as optionInfo, which is read back through getOptionInfo.
         */
        public Builder setOptionInfoMap(String optionInfoMap) {
            this.optionInfo = optionInfoMap;
            return this;
        }

        public Builder setProvince(String province) {
            this.province = province;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * This is the only way to set debug; AxAdSdk reads it back to switch Sketch and console
         * logging.
         */
        public Builder openDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setIsUseHttps(boolean isUseHttps) {
            this.isUseHttps = isUseHttps;
            return this;
        }

        /**
         * Leaving this null makes the built config fall back to the permissive default from
         * getCommonCustomController.
         */
        public Builder setCommonCustomController(CommonCustomController commonCustomController) {
            this.commonCustomController = commonCustomController;
            return this;
        }

        public Builder setLocalExtraMap(Map<String, Map<String, Object>> localExtraMap) {
            this.localExtraMap = localExtraMap;
            return this;
        }

        /**
         * Creates a fresh config on each call and copies each pending value through the config's
         * private setters. List, map and controller references are shared, not copied. Calling the
         * builder's setters later does not affect configs already built, but changing the contents
         * of a shared list or map does.
         */
        public AxInitConfig build() {
            AxInitConfig config = new AxInitConfig();
            config.setAppId(this.appId);
            config.setAppChannel(this.appChannel);
            config.setAppName(this.appName);
            config.setDebug(this.debug);
            config.setAdapterNameList(this.adapterNameList);
            config.setOptionInfo(this.optionInfo);
            config.setProvince(this.province);
            config.setCity(this.city);
            config.setRegion(this.region);
            config.setUseHttps(this.isUseHttps);
            config.setCustomGAID(this.customGAID);
            config.setUserId(this.userId);
            config.setLocalExtraMap(this.localExtraMap);
            config.setCommonCustomController(this.commonCustomController);
            return config;
        }
    }

}
