/*
 * Wraps a single MaxInterstitialAd. load creates it with its listeners on first use and requests
 * an ad, and show displays it when the SDK reports it ready. The listeners keep lastAd, revenue
 * and the inherited loading flag in step while they forward events to targetListener. Unlike the
 * banner classes, it sets no ready flag; isReady asks the SDK.
 */
package com.ey.sdk.ad.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;

public class InterstitialAd
    extends IBBaseAd
{

    private MaxInterstitialAd interstitialAd;
    private MaxAd lastAd;

    public InterstitialAd()
    {
    }

    public String getAdInfo()
    {
        try
        {
            adInfoJson.putOpt("ad_plug_name", "max");
            if(lastAd != null)
            {
                adInfoJson.putOpt("ad_revenue", lastAd.getRevenue());
                adInfoJson.putOpt("ad_channel", lastAd.getNetworkName());
                adInfoJson.putOpt("ad_idea", lastAd.getAdUnitId());
                adInfoJson.putOpt("ad_channel_idea_pos", lastAd.getNetworkPlacement());
                adInfoJson.putOpt("ad_display_name", lastAd.getFormat().getLabel());
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return adInfoJson.toString();
    }

    /**
     * Returns false before the first load, while interstitialAd is still null.
     */
    public boolean isReady()
    {
        return interstitialAd != null && interstitialAd.isReady();
    }

    public void load(String posId)
    {
        // Drops a load while one is pending; only onAdLoaded and onAdLoadFailed clear loading.
        if(loading)
        {
            Log.w("InterstitialAd is already loading. ignored");
            return;
        }
        adPosId = posId;
        Log.d("InterstitialAd load begin. max posId:" + adPosId);
        loading = true;
        if(interstitialAd == null)
        {
            interstitialAd = new MaxInterstitialAd(adPosId, mActivity);
            interstitialAd.setListener(new MaxAdListener() {

                public void onAdClicked(MaxAd ad)
                {
                    lastAd = ad;
                    if(targetListener != null)
                        targetListener.onAdClick();
                }

                public void onAdDisplayFailed(MaxAd ad, MaxError error)
                {
                    // A failed display is reported to targetListener as a close, not a failure,
                    // and revenue is reset.
                    revenue = 0.0D;
                    if(targetListener != null)
                        targetListener.onAdClose();
                }

                public void onAdDisplayed(MaxAd ad)
                {
                    lastAd = ad;
                    if(targetListener != null)
                        targetListener.onAdShow();
                }

                public void onAdHidden(MaxAd ad)
                {
                    // Revenue is reset on close so the value does not carry over to the next ad. A
                    // new ad needs another load call.
                    revenue = 0.0D;
                    lastAd = ad;
                    if(targetListener != null)
                        targetListener.onAdClose();
                }

                public void onAdLoadFailed(String adUnitId, MaxError error)
                {
                    loading = false;
                    if(targetListener != null)
                        targetListener.onAdFailed("InterstitialAd ad is load fail posId:" + adUnitId + ", error:" + error.getMessage());
                }

                public void onAdLoaded(MaxAd ad)
                {
                    loading = false;
                    // The revenue known at load time; the revenue listener may overwrite it later
                    // with the paid value.
                    revenue = ad.getRevenue();
                    lastAd = ad;
                    if(targetListener != null)
                        targetListener.onAdReady();
                }
            }
);
            interstitialAd.setRevenueListener(ad-> {

                lastAd = ad;
                revenue = ad.getRevenue();
                Log.d("InterstitialAd =================================== value: " + String.format("%.10f", revenue));
                if(targetListener != null)
                    targetListener.onAdRevenue(ad, null);
            });
        }
        // Cleared before each request so getAdInfo adds no ad fields until a callback supplies the
        // new ad.
        lastAd = null;
        interstitialAd.loadAd();
    }

    public void show()
    {
        // Does nothing when no ad is ready, and no listener callback fires in that case.
        if(interstitialAd.isReady())
            interstitialAd.showAd(mActivity);
    }
}
