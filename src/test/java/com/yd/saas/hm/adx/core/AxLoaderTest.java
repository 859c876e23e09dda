package com.yd.saas.hm.adx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.yd.saas.hm.adx.core.cache.LMAdCacheUtils;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.CacheAdModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.sdk.AxAdSdk;
import com.yd.saas.hm.adx.sdk.AxInitConfig;
import com.yd.saas.hm.adx.util.AesUtil;
import com.yd.saas.hm.adx.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AxLoaderTest {

    private final AdServer server = AdServer.get();
    private final Application app = RuntimeEnvironment.getApplication();
    private String result;
    private AxNativeModel model;
    private AdLoadMetrics loadMetrics;

    @Before
    public void setUp() {
        server.clear();
        init();
    }

    /** Inits and waits until this init's config reply is cached and applied. */
    private void init() {
        PreferencesUtils.initPrefs(app);
        // Clearing the cached config makes the wait below see this init's reply and not one left
        // by an earlier test.
        PreferencesUtils.remove("spCacheConfigureFileKey");
        AxAdSdk.getInstance().initialize(app, new AxInitConfig.Builder().setAppId("app-1").build());
        assertTrue(AdServer.waitFor(() -> !PreferencesUtils.getString("spCacheConfigureFileKey", "").isEmpty(), 5000));
    }

    private String load(String unit, boolean banner) {
        AdSlot slot = new AdSlot();
        slot.setAdId(unit);
        AxLoader.NativeAdListener listener = new AxLoader.NativeAdListener() {
            @Override
            public void onNativeAdLoad(String requestId, AdLoadMetrics metrics, AxNativeModel data) {
                model = data;
                loadMetrics = metrics;
                result = "load";
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String msg, AdLoadMetrics metrics) {
                result = "error " + msg;
            }

            @Override
            public void onTimeOut(AdLoadMetrics metrics) {
                result = "timeout " + metrics.getResultType();
            }
        };
        // Reset so the wait cannot pick up the previous load's result.
        result = null;
        if (banner) new AxLoader().loadBannerAd(app, slot, listener);
        else new AxLoader().loadNativeAd(app, slot, listener);
        // 8000 ms covers the server delay in the timeout test as well.
        assertTrue(AdServer.waitFor(() -> result != null, 8000));
        return result;
    }

    @Test
    public void anAdLoadsWithItsFieldsAsServed() {
        assertEquals("load", load("native-image", false));
        assertEquals("Native image ad", model.adTitle);
        assertEquals(90, model.price);
        assertEquals(server.url() + "creative/image.png", model.imgInfos.get(0).url);
        assertEquals(server.url() + "track/imp?unit=native-image", model.impUrls.get(0));
        // A wait of 0 ms means the native request must already have been received with ad_format
        // 3.
        assertTrue(server.await("api/adx/server", "\"ad_format\":3", 0));
    }

    @Test
    public void anUnknownUnitGivesTheNoAdError() {
        // The SDK's no-ad message text, compared verbatim.
        assertEquals("error 没有广告数据", load("no-such-unit", false));
    }

    @Test
    public void aReplyThatNeverComesTimesOut() {
        // A 300 ms read timeout; this init must apply it before the load.
        server.setConfig("{\"configVersion\":9,\"lmReadTimeout\":300}");
        init();
        assertTrue(AdServer.waitFor(() -> AxConfigManager.getInstance().getConfigureFile().getLmReadTimeout() == 300, 5000));
        // The reply is held 1500 ms, well past the 300 ms read timeout, so the load ends as
        // TIMEOUT.
        server.setFault("api/adx/server", 200, 1500);
        assertEquals("timeout TIMEOUT", load("native-image", false));
    }

    /**
     * time is when the ad was cached and keep is how long it stays valid, both in ms; the body
     * carries the title and price that the model is built from.
     */
    private static CacheAdModel cached(String title, long price, long time, long keep) {
        CacheAdModel ad = new CacheAdModel();
        ad.setAdBody("{\"title\":\"" + title + "\",\"price\":" + price + "}");
        ad.setPrice(price);
        ad.setAdUnitId("banner-image");
        ad.setCurrentAdTime(time);
        ad.setKeepLiveTime(keep);
        return ad;
    }

    private List<String> cachedBodies() {
        List<String> bodies = new ArrayList<>();
        for (CacheAdModel ad : LMAdCacheUtils.instance.getLocalCache("banner-image")) bodies.add(ad.getAdBody());
        return bodies;
    }

    @Test
    public void theBestValidCachedAdIsServedExpiredOnesDroppedAndAShownOneDeleted() {
        // Empty this unit's cache so ads left by earlier tests cannot win.
        for (CacheAdModel ad : LMAdCacheUtils.instance.getLocalCache("banner-image")) {
            LMAdCacheUtils.instance.deleteCacheAd(ad.getCacheId());
        }
        long now = System.currentTimeMillis();
        // Cached 10 s ago with a 1 s lifetime: expired at now - 9000. It must be dropped despite
        // the higher price of 999.
        LMAdCacheUtils.instance.cacheAdAndGetValid(cached("expired", 999, now - 10000, 1000), now - 10000);
        LMAdCacheUtils.instance.cacheAdAndGetValid(cached("cached", 500, now, 60000), now);

        assertEquals("load", load("banner-image", true));
        assertEquals("cached", model.adTitle);
        assertTrue(loadMetrics.isFromCache());
        // Two remain: the served "cached" ad and the freshly fetched network ad. The expired one
        // is gone.
        assertEquals(2, cachedBodies().size());
        assertTrue(cachedBodies().toString().contains("Banner image ad"));
        // what BaseAdManager.beforeShow and winNotice do with the served ad's cacheId
        LMAdCacheUtils.instance.deleteCacheAd(model.cacheId);
        assertEquals(1, cachedBodies().size());
        // The request reports 500, the price of the best valid cached ad, not the expired 999.
        assertTrue(server.await("api/adx/server", "local_cache_price\":500", 0));
    }

    @Test
    public void theBidTokenCarriesTheSdkAppAndDeviceInfo() throws Exception {
        // The token is AES-encrypted with the server's key; decrypting it shows the plain JSON.
        JSONObject token = new JSONObject(AesUtil.decrypt(new AdxSdkInfoImpl().getSdkInfo(), AdServer.KEY));
        assertEquals("2.0.34", token.getString("sdk_version"));
        assertEquals("app-1", token.getJSONObject("app").getString("app_id"));
        assertEquals(Build.BRAND, token.getJSONObject("device").getString("brand"));
    }
}
