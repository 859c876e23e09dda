package com.yd.saas.hm.adx.provider;

import com.yd.saas.hm.adx.core.AdxSdkInfoImpl;

/**
 * Holds the SDK info provider that init registers.
 */
public class AdxProviderManager {

    private static final AdxProviderManager instance = new AdxProviderManager();

    /**
     * volatile, so a provider set by init on one thread is seen on others.
     */
    private volatile AdxSdkInfoImpl sdkInfo;

    public static AdxProviderManager getInstance() {
        return instance;
    }

    /**
     * A later call replaces the provider, and null clears it.
     */
    public void init(AdxSdkInfoImpl sdkInfo) {
        this.sdkInfo = sdkInfo;
    }
}
