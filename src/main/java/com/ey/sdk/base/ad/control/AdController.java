/*
 * Wraps one ad placement and turns the underlying ad's lifecycle callbacks into three kinds of
 * output: calls on the app's IAdListener, analytics events through trackEvent, and reload
 * scheduling through RewardControl. The constructor builds an anonymous ITargetListener and passes
 * it to BaseAdController.init, which attaches it to the ad implementation looked up from
 * AdManager. The rewardGranted field is shared between onAdReward and onAdClose, so a non-null
 * listener gets one reward callback before each close even if the ad network never reported a
 * reward. Failure handling counts retries against the base class's maxRetry and queues reloads
 * only while the count stays under that limit.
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

/**
 * 广告控制器，负责管理广告的显示、加载和状态更新。
 */
public class AdController extends BaseAdController {
    /**
     * Set to true by onAdReward and reset by onAdClose, so onAdClose can tell whether this showing
     * already sent a reward callback to the listener.
     */
    public boolean rewardGranted = false;

    public AdController(Activity activity,
                        String channel, AdType adType, AdInstType instType, String posId, JSONObject adParams, IAdListener listener) {
        this.posId = posId;
        // 重写 ITargetListener 中的方法以适应广告事件处理
        init(activity, channel, instType, posId, adParams, new ITargetListener() {
            @Override
            public void onAdClick() {
                Log.d(instType.getAdInstType() + " ============================= onAdClick channel:" + channel);
                if (listener != null) {
                    listener.onAdClick(adType.getAdType());
                }
                trackEvent(adType.getAdType(), "click", "");
                // When the SDK's click-close flag is on for this instance type, the in/out state
                // is set and the ad activity is closed 500 ms later; posting to a main-looper
                // Handler keeps the close on the UI thread whichever thread delivered the click.
                if (SDKManager.getInstance().getClickCloseFlag(instType)) {
                    AdManager.getInstance().setInOutActive(true);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        AdManager.getInstance().closeAdActivity();
                    }, 500);
                }
            }

            @Override
            public void onAdClose() {
               Log.d(instType.getAdInstType() + " ============================= onAdClose channel:" + channel);
                if(listener != null){
                    // 关闭时尚未发放奖励则补发
                    if (!rewardGranted) {
                        listener.onAdReward(adType.getAdType());
                    }

                    listener.onAdClose(adType.getAdType());
                }

                // Cleared before the reload is queued so the next showing starts with no recorded
                // reward; the reload is queued 2000 ms later with fail set to false.
                rewardGranted = false;
                scheduleReload(2000, false);
                trackEvent(adType.getAdType(), "hide", "");
                InterstitialManager.getInstance().markRewardShown();
            }

            @Override
            public void onAdFailed(String msg) {
                Log.e(instType.getAdInstType() + " ============================= onAdFailed msg:" + msg);
                if(listener != null){
                    // The listener receives an empty message here; the raw failure text is only
                    // passed on to trackEvent.
                    listener.onAdFailed(adType.getAdType(),"");
                }

                // Each failure increments retryCount, and a reload is queued 3000 ms later only
                // while the count is below maxRetry (6). For example, the fifth consecutive
                // failure gives 5, which is below 6, so a reload is queued; the sixth gives 6, so
                // no reload is queued.
                retryCount ++;
                if(retryCount < maxRetry){
                    scheduleReload(3000, true);
                }
                trackEvent(adType.getAdType(), "load_failed", msg);
            }

            @Override
            public void onAdReady() {
                Log.d(instType.getAdInstType() + " ============================= onAdReady index:" + index + ", posId:" + posId + "channel:" + channel);
                if(listener != null){
                    listener.onAdReady(adType.getAdType());
                }
                trackEvent(adType.getAdType(), "load_success", "");
                // A successful load resets the counter, so the retry limit applies only to
                // consecutive failures.
                retryCount = 0;
            }

            @Override
            public void onAdRevenue(Object revenue, Object currency) {
                Log.d(instType.getAdInstType() + " ============================= onAdRevenue channel:" + channel);
                trackEvent(adType.getAdType(), "revenue","");
                reportRevenue(revenue, currency);
                // Clears the in/out flag that onAdClick may have set when it closed the ad
                // activity.
                AdManager.getInstance().setInOutActive(false);
            }

            @Override
            public void onAdReward() {
                Log.d(instType.getAdInstType() + " ============================= onAdReward channel:" + channel);
                if(listener != null){
                    listener.onAdReward(adType.getAdType());
                }
                rewardGranted = true;
            }

            @Override
            public void onAdShow() {
                Log.d(instType.getAdInstType() + " ============================= onAdShow channel:" + channel);
                if(listener != null){
                    listener.onAdShow(adType.getAdType());
                }
                // Increments the persistent show counter for this instance type before the "play"
                // event is tracked.
                recordShowCount();
                trackEvent(adType.getAdType(), "play","");
            }
        });
    }

    /**
     * 延迟后将广告重新加入加载队列。
     *
     * @param delayTime 延迟时间（毫秒）。
     * @param fail      是否因加载失败而重新加载。
     */
    public final void scheduleReload(long delayTime, boolean fail) {
        // Hands this controller back to RewardControl's delayed queue; the fail flag tells the
        // queue whether this reload follows a load failure (onAdFailed) or a normal close
        // (onAdClose).
        RewardControl.getInstance().delayEnqueueAd(delayTime, this, fail);
    }
}
