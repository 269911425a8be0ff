/*
 * Builds an ad controller by passing BaseAdController.init a listener that turns plugin callbacks
 * into IAdListener calls, tracked events and reload scheduling. The inherited rewarded flag marks
 * a show made in place of a rewarded ad. While it is set, show and close report the Reward type,
 * and close grants a reward. Reloads go through InterstitialManager.scheduleEnqueue, with a fixed
 * delay after close and a growing delay after each failure.
 */
package com.ey.sdk.base.ad.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

public class RewardAd extends BaseAdController {

    public RewardAd(final Activity activity, final String channel, final AdType adType, final AdInstType instType,
                    final String posId, JSONObject param, final IAdListener listener) {
        init(activity, channel, instType, posId, param, new ITargetListener() {
            @Override
            public void onAdShow() {
                Log.d(instType.getAdInstType() + " ============================= onAdShow channel:" + channel);
                // When rewarded is set, the listener sees the Reward type instead of this ad's own
                // type.
                if (listener != null) listener.onAdShow(rewarded ? AdType.Reward.getAdType() : adType.getAdType());
                recordShowCount();
                InterstitialManager.getInstance().onInterShown();
                trackEvent(adType.getAdType(), "play", "");
            }

            @Override
            public void onAdClose() {
                Log.d(instType.getAdInstType() + " ============================= onAdClose channel:" + channel);
                if (listener != null) {
                    if (rewarded) {
                        // The reward is reported before the close, so the listener can credit the
                        // user before it handles the close.
                        listener.onAdReward(AdType.Reward.getAdType());
                    }
                    listener.onAdClose((rewarded ? AdType.Reward : adType).getAdType());
                }
                trackEvent(adType.getAdType(), "hide", "");
                // After 1.5 s the reload is queued at the front (isTail false), so this used slot
                // is refilled ahead of other waiting ads.
                requestReload(1500L, false);
                if (rewarded) {
                    InterstitialManager.getInstance().markRewardShown();
                } else {
                    NativeAdManager.getInstance().showWithDelay(scene);
                }
                // Cleared last, after the rewarded branch above, so the next show of this
                // controller starts unrewarded.
                rewarded = false;

            }

            @Override
            public void onAdReward() {
                Log.d(instType.getAdInstType() + " ============================= onAdReward channel:" + channel);
                if (listener != null) listener.onAdReward(adType.getAdType());
            }

            @Override
            public void onAdClick() {
                Log.d(instType.getAdInstType() + " ============================= onAdClick channel:" + channel);
                if (listener != null) listener.onAdClick(adType.getAdType());

                trackEvent(adType.getAdType(), "click", "");
                // When the click-close flag is on for this instance type, in-out active is set and
                // the ad activity is closed on the main thread 500 ms after the click.
                if (SDKManager.getInstance().getClickCloseFlag(instType)) {
                    AdManager.getInstance().setInOutActive(true);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AdManager.getInstance().closeAdActivity();
                    }, 500L);
                }
            }

            @Override
            public void onAdFailed(String msg) {
                Log.d(instType.getAdInstType() + " ============================= laod fail count:" + (retryCount + 1));
                Log.e(instType.getAdInstType() + " ============================= onAdFailed msg:" + msg);
                AdErrorReporter.getInstance().reportError(msg);
                if (listener != null) listener.onAdFailed(adType.getAdType(), "");
                // Backoff: the counter rises first and the delay is 2000 ms times the counter,
                // queued at the tail. With maxRetry 3, the first two failures reload after 2 s and
                // 4 s, and the third stops retries because 3 < 3 is false.
                retryCount++;
                if (retryCount < maxRetry) {
                    requestReload(2000 * (long) retryCount, true);
                }

                trackEvent(adType.getAdType(), "load_failed", msg);
            }

            @Override
            public void onAdReady() {
                Log.d(instType.getAdInstType() + " ============================= onAdReady index:" + index + ", posId:" + posId + "channel:" + channel);
                if (listener != null) listener.onAdReady(adType.getAdType());
                trackEvent(adType.getAdType(), "load_success", "");
                // A success resets the counter, so a later failure streak starts again at 2 s.
                retryCount = 0;
            }

            @Override
            public void onAdRevenue(Object revenue, Object currency) {
                Log.d(instType.getAdInstType() + " ============================= onAdRevenue channel:" + channel);
                trackEvent(adType.getAdType(), "revenue", "");
                reportRevenue(revenue, currency);
                AdErrorReporter.getInstance().reportRevenue(getRevenue());
                // Clears the in-out active flag that onAdClick may have set.
                AdManager.getInstance().setInOutActive(false);
            }
        });
    }

    /**
     * Reloads go through InterstitialManager's queue rather than reloading directly. isTail
     * chooses the end of the queue over the front.
     */
    public final void requestReload(long delayMillis, boolean isTail) {
        InterstitialManager.getInstance().scheduleEnqueue(delayMillis, this, isTail);
    }
}
