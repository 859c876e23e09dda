package com.yd.saas.hm.adx.core;

import com.yd.saas.hm.adx.contract.AdErrorCodeConstants;
import com.yd.saas.hm.adx.core.cache.LMAdCacheUtils;
import com.yd.saas.hm.adx.enums.AdFormatEnum;
import com.yd.saas.hm.adx.model.AdLoadMetrics;
import com.yd.saas.hm.adx.model.AxNativeModel;
import com.yd.saas.hm.adx.model.CacheAdModel;
import com.yd.saas.hm.adx.sdk.AdSlot;
import com.yd.saas.hm.adx.sdk.bridge.AdInfoBridge;
import com.yd.saas.hm.adx.util.AdxReportUtils;
import com.yd.saas.hm.adx.util.AesUtil;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;
import com.yd.saas.hm.adx.util.http.HttpListener;
import com.yd.saas.hm.adx.util.http.rest.Response;
import com.yd.saas.hm.media.VelmeraAdInfo;
import com.yd.saas.hm.media.VelmeraAdapterError;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告请求结果处理：解析应答 {"rid": "...", "ad": {...}}（无广告时没有ad），经过广告缓存后回调
 */
public class AdRequestListener implements HttpListener<String> {

    private final String requestId;
    private final AdSlot adSlot;
    private final AdFormatEnum adFormat;
    private final AxLoader.NativeAdListener listener;
    private final AdLoadMetrics metrics;

    public AdRequestListener(String requestId, AdSlot adSlot, AdFormatEnum adFormat, String token,
                             AxLoader.NativeAdListener listener, AdLoadMetrics metrics) {
        this.requestId = requestId;
        this.adSlot = adSlot;
        this.adFormat = adFormat;
        this.listener = listener;
        this.metrics = metrics;
    }

    @Override
    public void onSuccess(int what, Response<String> response) {
        // Marked first on both the success and the failure path, so response time is recorded
        // before any parsing or error.
        metrics.markResponse();
        try {
            String body = response.get();
            // An empty body skips decryption and ends as "no data", the same as an empty decrypted
            // result.
            String json = StringUtils.isEmpty(body) ? "" : AesUtil.decrypt(body, "YOUR_AES_KEY");
            if (StringUtils.isEmpty(json)) {
                fail(AdLoadMetrics.ResultType.ERROR, AdErrorCodeConstants.AD_RESPONSE_NO_DATA_ERROR, "响应数据为空");
                return;
            }
            JSONObject reply = new JSONObject(json);
            JSONObject ad = reply.optJSONObject("ad");
            // A reply without "ad" counts as NO_FILL, not ERROR.
            if (ad == null) {
                fail(AdLoadMetrics.ResultType.NO_FILL, AdErrorCodeConstants.AD_RESPONSE_AD_ERROR, "没有广告数据");
                return;
            }
            long now = System.currentTimeMillis();
            long price = ad.optLong("price");
            // Only an ad with a cache time is stored; the best valid cached ad is served when it
            // is the fresh one or pays more than it.
            boolean stored = ad.optLong("cache_time") > 0;
            CacheAdModel cacheAd = new CacheAdModel();
            // Without a cache time the body is left empty. Price, rid and time still go to the
            // cache.
            cacheAd.setAdBody(stored ? ad.toString() : "");
            cacheAd.setPrice(price);
            cacheAd.setAdUnitId(adSlot.getAdId());
            cacheAd.setRid(reply.optString("rid"));
            cacheAd.setCurrentAdTime(now);
            cacheAd.setKeepLiveTime(ad.optLong("cache_time"));
            CacheAdModel best = LMAdCacheUtils.instance.cacheAdAndGetValid(cacheAd, now);
            long cacheId = 0;
            // Example: the fresh ad is not stored and pays 80, and the best cached ad pays 100, so
            // the cached one is served. For a stored ad, best is always used.
            if (best != null && (stored || best.getPrice() > price)) {
                // When best's time equals now, best is the fresh ad itself. ad stays as parsed and
                // only its cacheId is taken.
                if (!stored || best.getCurrentAdTime() != now) {
                    ad = new JSONObject(best.getAdBody());
                    metrics.setFromCache(true, best.getCurrentAdTime());
                }
                cacheId = best.getCacheId();
            }
            AxNativeModel model = new AxNativeModel(requestId, adFormat, adSlot.getAdId(), ad);
            model.cacheId = cacheId;
            metrics.markCallback(AdLoadMetrics.ResultType.SUCCESS);
            Map<String, Object> map = new HashMap<>();
            map.put("rid", cacheAd.getRid());
            map.put("fromCache", metrics.isFromCache());
            AdxReportUtils.adLoadResponse(adInfo(model.price), map);
            listener.onNativeAdLoad(requestId, metrics, model);
        } catch (Throwable e) {
            LogUtils.e(e);
            fail(AdLoadMetrics.ResultType.ERROR, AdErrorCodeConstants.AD_RESPONSE_ERROR, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onFailure(int what, Response<String> response) {
        metrics.markResponse();
        Exception exception = response.getException();
        // Only a socket timeout goes to onTimeOut. Other exceptions, or a response without one, go
        // to onError with the message or the HTTP code.
        if (exception instanceof SocketTimeoutException) {
            metrics.markCallback(AdLoadMetrics.ResultType.TIMEOUT);
            AdxReportUtils.adLoadResponse(adInfo(0), null, new VelmeraAdapterError(
                    AdErrorCodeConstants.AD_RESPONSE_TIME_OUT_ERROR, "广告超时"));
            listener.onTimeOut(metrics);
            return;
        }
        fail(AdLoadMetrics.ResultType.ERROR, AdErrorCodeConstants.AD_RESPONSE_ERROR,
                exception != null ? exception.getMessage() : "http " + response.responseCode());
    }

    private void fail(AdLoadMetrics.ResultType type, int code, String msg) {
        metrics.markCallback(type, msg);
        AdxReportUtils.adLoadResponse(adInfo(0), null, new VelmeraAdapterError(code, msg));
        listener.onError(msg, metrics);
    }

    private VelmeraAdInfo adInfo(long price) {
        // Failures pass price 0.
        return AdInfoBridge.create(AxLoader.convertAdFormat(adFormat), adSlot.getAdId(), requestId, price, 0, "", "", "",
                System.currentTimeMillis());
    }
}
