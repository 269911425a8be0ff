// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): a banner view. A load
// succeeds on the main looper unless the ad unit id is empty; a loaded ad is displayed, and earns
// its revenue, once the view is on screen. It never refreshes by itself.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd undisplayedAd;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * The stand-in reads no extra parameters.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        main.post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError("ad unit id is empty"));
                return;
            }
            undisplayedAd = new MaxAd(adUnitId, MaxAdFormat.BANNER, null);
            listener.onAdLoaded(undisplayedAd);
            displayIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        main.post(this::displayIfShown);
    }

    private void displayIfShown() {
        MaxAd ad = undisplayedAd;
        if (ad == null || destroyed || !isAttachedToWindow()) {
            return;
        }
        undisplayedAd = null;
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        undisplayedAd = null;
    }
}
