/*
 * Wraps MaxRewardedAd for rewarded video. load creates the instance once, attaches listeners that
 * pass load, display, click, reward, close and revenue events to targetListener, and then requests
 * an ad; show plays the ad only when the SDK reports it ready. currentAd follows the ad from the
 * latest callback and feeds getAdInfo. revenue is set on load or a paid impression and reset to 0
 * when the ad is hidden or fails to display.
 */
package com.ey.sdk.ad.max;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;

public class RewardAd extends IBBaseAd {

    private com.applovin.mediation.MaxAd currentAd;
    private MaxRewardedAd rewardedAd;

    @Override
    public String getAdInfo() {
        try {
            adInfoJson.putOpt("ad_plug_name","max");
            if (currentAd!=null) {
                adInfoJson.putOpt("ad_revenue", currentAd.getRevenue());
                adInfoJson.putOpt("ad_channel", currentAd.getNetworkName());
                adInfoJson.putOpt("ad_idea", currentAd.getAdUnitId());
                adInfoJson.putOpt("ad_channel_idea_pos", currentAd.getNetworkPlacement());
                adInfoJson.putOpt("ad_display_name", currentAd.getFormat().getLabel());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfoJson.toString();
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK instead of a local flag, and it is false until the first
        // load has created the instance.
        return rewardedAd!=null && rewardedAd.isReady();
    }

    @Override
    public void load(String posId) {

        // Unlike NativeAd, this does not check for an ad that is already loaded, so calling load
        // again while an ad is waiting sends another request.
        if (loading) {
            Log.w("RewardAd is already loading. ignored");
            return;
        }

        adPosId = posId;
        Log.d("RewardAd load begin. max posId:" + adPosId);
        loading = true;

        // getInstance runs only on the first load, so the unit id and listeners come from the
        // first posId.
        if (rewardedAd==null) {
            rewardedAd = MaxRewardedAd.getInstance(adPosId, mActivity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(final com.applovin.mediation.MaxAd ad) {
                    loading = false;
                    revenue = ad.getRevenue();
                    currentAd = ad;
                    if (targetListener != null) {
                        targetListener.onAdReady();
                    }
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    loading = false;
                    if (targetListener != null) {
                        targetListener.onAdFailed("RewardAd ad is load fail posId:" + adUnitId+", error:" + error.getMessage());
                    }
                }

                @Override
                public void onAdDisplayed(final com.applovin.mediation.MaxAd ad) {
                    currentAd = ad;
                    if (targetListener != null) {
                        targetListener.onAdShow();
                    }
                }

                @Override
                public void onAdHidden(final com.applovin.mediation.MaxAd ad) {
                    // Resetting revenue on hide and on display failure means a stale value is not
                    // reported for the next ad.
                    revenue = 0;
                    currentAd = ad;
                    if (targetListener != null) {
                        targetListener.onAdClose();
                    }
                }

                @Override
                public void onAdDisplayFailed(final com.applovin.mediation.MaxAd ad, final MaxError error) {
                    revenue = 0;
                    if (targetListener != null) {
                        targetListener.onAdFailed("RewardAd ad is display fail error:" + error.getMessage());
                    }
                }

                @Override
                public void onAdClicked(final com.applovin.mediation.MaxAd ad) {
                    currentAd = ad;
                    if (targetListener != null) {
                        targetListener.onAdClick();
                    }
                }

                @Override
                public void onUserRewarded(final com.applovin.mediation.MaxAd ad, final MaxReward reward) {
                    currentAd = ad;
                    if (targetListener != null) {
                        targetListener.onAdReward();
                    }
                }
            });

            // A paid impression replaces the revenue taken at load time with the value from the
            // impression event and passes the ad to onAdRevenue.
            rewardedAd.setRevenueListener(ad -> {
                this.currentAd = ad;
                revenue = ad.getRevenue();
                Log.d("RewardAd =================================== value: " +
                        String.format("%.10f", revenue));
                if (targetListener!=null){
                    targetListener.onAdRevenue(ad,null);
                }
            });

        }
        // Cleared before every request, so getAdInfo reports only ad_plug_name until a callback
        // supplies the new ad.
        currentAd = null;
        rewardedAd.loadAd();

    }

    @Override
    public void show() {

        // load must have run at least once because rewardedAd is created there; when no ad is
        // ready the call does nothing and no event fires.
        if (rewardedAd.isReady()) {
            rewardedAd.showAd(mActivity);
        }
    }
}
