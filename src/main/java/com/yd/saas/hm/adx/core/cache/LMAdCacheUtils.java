/*
 * Keeps ads for each ad unit in a local database behind one shared instance, and creates the
 * helper lazily from the global app context on first use. cacheAdAndGetValid stores a new ad,
 * purges the expired rows for that unit and returns the highest-priced row that is left. The other
 * methods read or delete rows directly.
 */
package com.yd.saas.hm.adx.core.cache;

import com.yd.saas.hm.adx.core.db.LMAdCacheDbHelper;
import com.yd.saas.hm.adx.model.CacheAdModel;
import com.yd.saas.hm.adx.sdk.ContextHolder;
import com.yd.saas.hm.adx.util.LogUtils;
import com.yd.saas.hm.adx.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LMAdCacheUtils {

    private LMAdCacheUtils() {
    }

    public static final LMAdCacheUtils instance = new LMAdCacheUtils();

    private volatile LMAdCacheDbHelper dbHelper;

    private LMAdCacheDbHelper getDbHelper() {

        // Double-checked locking. The field is volatile, so a thread that skips the lock still
        // sees a fully built helper.
        if (dbHelper == null) {
            synchronized (this) {
                if (dbHelper == null) {
                    dbHelper = LMAdCacheDbHelper.getInstance(ContextHolder.getGlobalAppContext());
                }
            }
        }
        return dbHelper;
    }

    public List<CacheAdModel> getLocalCache(String adUnitId) {
        try {
            LMAdCacheDbHelper db = getDbHelper();
            return db.query(adUnitId);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    // 缓存广告后删除过期缓存，返回剩余中价格最高的广告
    public CacheAdModel cacheAdAndGetValid(CacheAdModel cacheAdModel,long currentTime) {

        LMAdCacheDbHelper db = getDbHelper();
        if (!StringUtils.isEmpty(cacheAdModel.getAdBody())) {
            db.insert(cacheAdModel);
        }

        List<CacheAdModel> cacheAdModels = db.query(cacheAdModel.getAdUnitId());
        List<Long> expiredCacheIds = new ArrayList<>();

        long maxPrice = Long.MIN_VALUE;
        CacheAdModel maxPriceAd = null;
        for (Iterator<CacheAdModel> iterator = cacheAdModels.iterator(); iterator.hasNext(); ) {
            CacheAdModel cacheAd = iterator.next();
            // The test is strictly greater: a row stored at 1000 with keep-live 500 is still valid
            // at 1500 and expired at 1501.
            boolean expired = (currentTime - cacheAd.getCurrentAdTime()) > cacheAd.getKeepLiveTime();
            if (expired) {
                expiredCacheIds.add(cacheAd.getCacheId());
                iterator.remove();
            } else if (cacheAd.getPrice() > maxPrice) {
                maxPrice = cacheAd.getPrice();
                maxPriceAd = cacheAd;
            }
        }
        db.delete(expiredCacheIds);
        return maxPriceAd;
    }

    public void deleteCacheAd(long cacheId) {

        List<Long> cacheIds = new ArrayList<>();
        cacheIds.add(cacheId);
        getDbHelper().delete(cacheIds);

    }
}
