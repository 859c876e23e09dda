/*
 * Holds one downloadable app's details and its tracker URL lists, filled from an ad JSON object or
 * set field by field, and is Serializable. A lazily built install key, hashed from the URL and
 * package name, identifies the download. upgradeInstallKey recomputes that key once a package name
 * is present and reports the key it replaced.
 */
package com.yd.saas.hm.adx.model;

import com.yd.saas.hm.adx.util.MD5Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadBean implements Serializable {
    public String adid;
    public String process_name;
    public String runtime;
    public String url;
    public List<String> startDownloadUrlList;
    public List<String> finishDownloadUrlList;
    public List<String> startInstallUrl;
    public List<String> finishInstallUrl;
    public String appName;
    public String appVersion;
    public String appMsgUrl;
    public String authorityUrl;
    public String packageName;
    public String developer;
    public double appGrade;
    public String privacyPolicyUrl;
    public List<String> urlList = new ArrayList<>();
    /**
     * The default of 2 matches the JSON default, so both constructors start in the same mode.
     */
    public int downloadMode = 2;
    public boolean showDownloadConfirm = false;
    public String filePath;
    /**
     * Transient, so it is not serialized; after deserialization getInstallKey rebuilds it.
     */
    private transient String installKey;

    public DownloadBean() {
    }


    public DownloadBean(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optString gives an empty string for a missing key, and optDouble gives NaN for a
            // missing app_grade.
            url = jsonObject.optString("url");
            appName = jsonObject.optString("app_name");
            appVersion = jsonObject.optString("app_version");
            appMsgUrl = jsonObject.optString("appmsg_url");
            authorityUrl = jsonObject.optString("authority_url");
            packageName = jsonObject.optString("package_name");
            developer = jsonObject.optString("developer");
            appGrade = jsonObject.optDouble("app_grade");
            privacyPolicyUrl = jsonObject.optString("privacypolicy_url");
            downloadMode = jsonObject.optInt("download_mode", 2);
            showDownloadConfirm = jsonObject.optBoolean("show_download_confirm", false);
            // Tracker lists are non-null here and empty when the key is missing; after the
            // no-argument constructor or with a null object they stay null.
            startDownloadUrlList = jsonArrayConvertList(jsonObject.optJSONArray("start_download_trackers"));
            finishDownloadUrlList = jsonArrayConvertList(jsonObject.optJSONArray("finish_download_trackers"));
            startInstallUrl = jsonArrayConvertList(jsonObject.optJSONArray("start_install_trackers"));
            finishInstallUrl = jsonArrayConvertList(jsonObject.optJSONArray("finish_install_trackers"));
        }
    }

    public String getInstallKey() {
        if (installKey == null) {
            // md5 of url and packageName
            installKey = generateInstallKey(packageName, url);
        }
        return installKey;
    }

    public static String generateInstallKey(String packageName, String url) {
        // The URL comes first in the hashed text, so url "a" and package "b" hash "ab". With no
        // package name only the URL is hashed. With neither, the literal "unknown" is returned, so
        // all such beans share it.
        String safeUrl = url != null ? url : "";
        if (packageName != null && !packageName.isEmpty()) {
            return MD5Utils.getMD5str(safeUrl + packageName);
        } else if (!safeUrl.isEmpty()) {
            return MD5Utils.getMD5str(safeUrl);
        } else {
            return "unknown";
        }
    }

    public String upgradeInstallKey() {
        // Returns the replaced key, or null when there is no package name, the key is unchanged,
        // or no key had been computed yet.
        if (packageName == null || packageName.isEmpty()) return null;
        String newKey = generateInstallKey(packageName, url);
        if (newKey.equals(installKey)) return null;
        String old = installKey;
        installKey = newKey;
        return old;
    }


    public List<String> jsonArrayConvertList(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        if (null != jsonArray && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.optString(i);
                list.add(str);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // Prints only the URL and the tracker lists; app details are left out.
        return "DownloadBean{" +
                "url='" + url + '\'' +
                ", startDownloadUrlList=" + startDownloadUrlList +
                ", finishDownloadUrlList=" + finishDownloadUrlList +
                ", startInstallUrl=" + startInstallUrl +
                ", finishInstallUrl=" + finishInstallUrl +
                ", urlList=" + urlList +
                '}';
    }
}
