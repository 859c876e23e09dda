/*
 * Lazily created process-wide holder that passes ad network requests and file downloads to the
 * shared queues obtained from NoHttp. getInstance uses double-checked locking on a volatile field,
 * so concurrent first calls still build only one instance.
 */
package com.yd.saas.hm.adx.util.http;

import com.yd.saas.hm.adx.util.http.download.DownloadListener;
import com.yd.saas.hm.adx.util.http.download.DownloadQueue;
import com.yd.saas.hm.adx.util.http.download.DownloadRequest;
import com.yd.saas.hm.adx.util.http.rest.Request;
import com.yd.saas.hm.adx.util.http.rest.RequestQueue;

/**
 * des:网络请求者
 */

public class AXHttpReuqester {
    private static volatile AXHttpReuqester INSTANCE = null;
    private RequestQueue requestQueue;
    private DownloadQueue downloadQueue;

    private AXHttpReuqester() {
        requestQueue = NoHttp.getRequestQueueInstance();
        downloadQueue = NoHttp.getDownloadQueueInstance();
    }

    public static AXHttpReuqester getInstance() {
        // Copying the volatile field to a local means the usual already-built path does a single
        // volatile read.
        AXHttpReuqester tempInstance = INSTANCE;
        if (tempInstance == null) {
            synchronized (AXHttpReuqester.class) {
                tempInstance = INSTANCE;
                if (tempInstance == null) {
                    tempInstance = new AXHttpReuqester();
                    INSTANCE = tempInstance;
                }
            }
        }
        return tempInstance;
    }

    /**
     * 普通网络访问
     */
    <T> void addRequest(int what, Request<T> request, HttpListener<T> callback) {

        // Package-private; what is passed through so the callback can tell which request finished.
        requestQueue.add(what, request, callback);
    }
    /**
     * 文件下载
     */
    public void addDownload(int what, DownloadRequest request, DownloadListener callback) {
        downloadQueue.add(what, request, callback);
    }

    public DownloadQueue getDownloadQueue() {
        return downloadQueue;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
