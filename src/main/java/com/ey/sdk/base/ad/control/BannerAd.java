/*
 * Turns one slot's plug-in events into the game's IAdListener calls, log lines and tracked events
 * named by the slot's AdType. On a load success it hands itself to AdStateController so that a
 * wanted banner appears. Failed loads schedule their own reloads on the main thread, and revenue
 * goes on through reportRevenue.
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

import org.json.JSONObject;

/**
 * Controller of a Banner or NativeBanner slot. AdStateController decides when it shows.
 */
public class BannerAd extends BaseAdController {

    public BannerAd(Activity activity, String channel, AdType adType, AdInstType instType, String posId,
                    JSONObject params, IAdListener listener) {
        this.posId = posId;
        init(activity, channel, instType, posId, params, new ITargetListener() {
            @Override
            public void onAdReady() {
                Log.d(instType.getAdInstType() + " ============================= onAdReady index:" + index + ", posId:" + posId + " channel:" + channel);
                // The game listener is optional; tracking and the banner state still update
                // without it.
                if (listener != null) {
                    listener.onAdReady(adType.getAdType());
                }
                trackEvent(adType.getAdType(), "load_success", "");
                // A success restarts the back-off, so a later failure waits 2 s again instead of
                // going on from the old count.
                retryCount = 0;
                // The code uses BannerAd.this, because plain this here would be the anonymous
                // listener.
                AdStateController.getInstance().onBannerReady(BannerAd.this);
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(instType.getAdInstType() + " ============================= onAdFailed msg:" + msg);
                if (listener != null) {
                    listener.onAdFailed(adType.getAdType(), msg);
                }
                // Retries wait 2 s, 4 s and so on; after the sixth failure none is made.
                retryCount++;
                if (retryCount < maxRetry) {
                    // The delay grows with the count: the third failure sets retryCount to 3 and
                    // waits 6000 ms.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> reload(), 2000L * retryCount);
                }
                trackEvent(adType.getAdType(), "load_failed", msg);
            }

            @Override
            public void onAdShow() {
                Log.d(instType.getAdInstType() + " ============================= onAdShow channel:" + channel);
                if (listener != null) {
                    listener.onAdShow(adType.getAdType());
                }
                recordShowCount();
                trackEvent(adType.getAdType(), "play", "");
            }

            @Override
            public void onAdClick() {
                Log.d(instType.getAdInstType() + " ============================= onAdClick channel:" + channel);
                if (listener != null) {
                    listener.onAdClick(adType.getAdType());
                }
                trackEvent(adType.getAdType(), "click", "");
            }

            @Override
            public void onAdReward() {
            }

            @Override
            public void onAdClose() {
                Log.d(instType.getAdInstType() + " ============================= onAdClose channel:" + channel);
                if (listener != null) {
                    listener.onAdClose(adType.getAdType());
                }
                // Only the game is told; AdStateController's shownBanner is not cleared here.
                trackEvent(adType.getAdType(), "hide", "");
            }

            @Override
            public void onAdRevenue(Object revenue, Object currency) {
                Log.d(instType.getAdInstType() + " ============================= onAdRevenue channel:" + channel);
                trackEvent(adType.getAdType(), "revenue", "");
                // Revenue and currency are passed on as the plug-in's raw objects, unconverted.
                reportRevenue(revenue, currency);
            }
        });
    }
}
