package com.yd.saas.hm.adx.sdk.bridge;

import com.yd.saas.hm.media.AdLog;

import java.util.List;

/**
 * Uploads one batch of stored logs and reports the outcome through the callback.
 */
public interface BridgeAdLogTask {

    /**
     * Call exactly one of onSuccess or onFailure. If neither is called, ReportBridge keeps the
     * type marked uploading and starts no further batch.
     */
    void onLogCallback(List<AdLog> list, int logType, OnUploadCallback onUploadCallback);

    interface OnUploadCallback {
        /** The batch was delivered; its rows are deleted. */
        void onSuccess(List<AdLog> list);

        /** The batch stays stored for the next try. */
        void onFailure();
    }
}
