package com.yd.saas.hm.adx.util.http;

import android.app.Application;

import com.yd.saas.hm.adx.core.AxConfigManager;
import com.yd.saas.hm.adx.model.config.LIMOConfigResponseModel;
import com.yd.saas.hm.adx.util.http.download.DownloadQueue;
import com.yd.saas.hm.adx.util.http.download.DownloadRequest;
import com.yd.saas.hm.adx.util.http.rest.Request;
import com.yd.saas.hm.adx.util.http.rest.RequestQueue;
import com.yd.saas.hm.adx.util.http.rest.StringRequest;

import java.net.CookieManager;

/**
 * Entry point of the HTTP layer: the shared queues and the request factories.
 */
public class NoHttp {

    private static final int DEFAULT_REQUEST_THREAD_SIZE = 3;
    private static final int DEFAULT_DOWNLOAD_THREAD_SIZE = 3;

    /**
     * Created once and used by every request that is not marked noCookie. It lives only in memory.
     */
    private static CookieManager sCookieManager;
    private static int sRequestThreadSize = DEFAULT_REQUEST_THREAD_SIZE;
    private static RequestQueue sRequestQueue;
    private static DownloadQueue sDownloadQueue;

    /**
     * Creates the in-memory cookie store shared by all requests. Before this, requests are sent
     * without cookies.
     */
    public static synchronized void initialize(Application application) {
        // Repeated calls keep the first store and the cookies already in it.
        if (sCookieManager == null) {
            sCookieManager = new CookieManager();
        }
    }

    /**
     * The shared cookie store, or null before initialize.
     */
    static synchronized CookieManager getCookieManager() {
        return sCookieManager;
    }

    /**
     * Thread count of the shared request queue, also applied to the queue if it already exists.
     */
    public static synchronized void setDefaultRequestThreadSize(int threadSize) {
        sRequestThreadSize = threadSize;
        if (sRequestQueue != null) {
            sRequestQueue.setThreadSize(threadSize);
        }
    }

    public static synchronized RequestQueue getRequestQueueInstance() {
        // Created lazily with the thread size current at first use.
        if (sRequestQueue == null) {
            sRequestQueue = new RequestQueue(sRequestThreadSize);
        }
        return sRequestQueue;
    }

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (sDownloadQueue == null) {
            // Always 3 threads; nothing here changes it.
            sDownloadQueue = new DownloadQueue(DEFAULT_DOWNLOAD_THREAD_SIZE);
        }
        return sDownloadQueue;
    }

    /**
     * A GET whose response is read as a string.
     */
    public static StringRequest createStringRequest(String url) {
        // Each call returns a new request with no body.
        return new StringRequest(url, "GET");
    }

    /**
     * The ad request: a POST of the body set with setDefineRequestBodyForJson.
     */
    public static Request<String> createAdServerRequest(String url) {
        StringRequest request = new StringRequest(url, "POST");
        // The config's ad-request timeouts, when set, replace the defaults.
        LIMOConfigResponseModel config = AxConfigManager.getInstance().getConfigureFile();
        if (config.getLmConnectTimeout() > 0) request.setConnectTimeout(config.getLmConnectTimeout());
        if (config.getLmReadTimeout() > 0) request.setReadTimeout(config.getLmReadTimeout());
        return request;
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }
}
