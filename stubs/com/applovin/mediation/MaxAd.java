// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): one loaded ad. Every ad
// of the stand-in comes from one fixed network and earns one fixed revenue.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAd {
    public static final String NETWORK_NAME = "AppLovin";
    public static final double REVENUE = 0.0015;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.nativeAd = nativeAd;
    }

    public double getRevenue() {
        return REVENUE;
    }

    public String getNetworkName() {
        return NETWORK_NAME;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    /**
     * The assets of a native ad, null for the other formats.
     */
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
