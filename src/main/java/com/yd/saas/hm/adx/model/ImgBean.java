package com.yd.saas.hm.adx.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One image entry, read from the item's "url" key. Any field added must stay serializable.
 */
public class ImgBean implements Serializable {
    public String url;

    public ImgBean(JSONObject item) {
        // A null item leaves url null. With JSON, a missing url becomes an empty string.
        if (item != null) {
            url = item.optString("url");
        }
    }

    @Override
    public String toString() {
        return "ImgBean{" +
                "url='" + url + '\'' +
                '}';
    }
}
