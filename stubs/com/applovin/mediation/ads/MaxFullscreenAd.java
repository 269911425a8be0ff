// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): what its interstitial and
// rewarded ads share. A load succeeds on the main looper unless the ad unit id is empty; a shown ad
// reports displayed, revenue, its reward (rewarded only) and hidden at once, as if watched through.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        main.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError("ad unit id is empty"));
                return;
            }
            loadedAd = new MaxAd(adUnitId, format, null);
            listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd(Activity activity) {
        MaxAd ad = loadedAd;
        loadedAd = null;
        main.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError("no ad is loaded"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            onWatched(ad);
            listener.onAdHidden(ad);
        });
    }

    void onWatched(MaxAd ad) {
    }
}
