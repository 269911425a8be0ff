/*
 * Connects one ad placement to the rest of the SDK. It passes an ITargetListener to init, and that
 * listener turns each lifecycle callback into calls on the caller's IAdListener, trackEvent
 * records and updates to shared singletons (AdManager, AdStateController, InterstitialManager,
 * NativeAdManager, AdErrorReporter). Reloads go through NativeAdManager's delayed queue: after a
 * failure while retries remain, and after every close. The inherited rewarded and oldNative flags
 * decide how show and close are reported, and close clears them.
 */
package com.ey.sdk.base.ad.control;

import android.app.Activity;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import org.json.JSONObject;

/**
 * 通用广告实例实现 - 通过构造函数配置广告参数和监听器
 *
 * 功能：
 * - 转发广告生命周期事件给监听器
 * - 支持加载失败自动重试和事件跟踪
 */
public class AdInstanceImpl extends BaseAdController {

    /**
     * 创建新的广告实例
     *
     * @param activity  Android Activity
     * @param channel   广告渠道标识
     * @param adType    广告类型 - 对外报告用
     * @param instType  广告实例类型 - 内部管理用
     * @param posId     广告位ID
     * @param params    广告配置参数
     * @param listener  广告事件监听器
     */
    public AdInstanceImpl(Activity activity, String channel, AdType adType, AdInstType instType, String posId, JSONObject params, IAdListener listener) {
        this.posId = posId;
        init(activity, channel, instType, posId, params, new ITargetListener() {
            
            @Override
            public void onAdRevenue(Object revenue, Object currency) {
                Log.d(instType.getAdInstType() + " ============================= onAdRevenue channel:" + channel);
                // trackEvent runs first, then reportRevenue stores the new values, and only after
                // that is getRevenue() forwarded to AdErrorReporter. The in/out-active flag set
                // true on click is cleared here.
                trackEvent(adType.getAdType(), "revenue", "");
                reportRevenue(revenue, currency);
                AdErrorReporter.getInstance().reportRevenue(getRevenue());
                AdManager.getInstance().setInOutActive(false);
            }
            
            @Override
            public void onAdFailed(String error) {
                // Logs retryCount + 1 because the counter has not been incremented yet for this
                // failure.
                Log.d(instType.getAdInstType() + " ============================= laod fail count:" + (retryCount + 1));
                Log.e(instType.getAdInstType() + " ============================= onAdFailed msg:" + error);
                AdErrorReporter.getInstance().reportError(error);
                if (listener != null) {
                    listener.onAdFailed(adType.getAdType(), error);
                }
                // The delay grows by one second per failure: the first failure gives retryCount 1
                // and a 2000 ms delay, the second gives 3000 ms, and both go to the tail. With
                // maxRetry 3, only failures 1 and 2 are retried. onAdReady resets the counter.
                retryCount++;
                if (retryCount < maxRetry) {
                    scheduleLoad((retryCount - 1) * 1000L + 2000L, true);
                }
                trackEvent(adType.getAdType(), "load_failed", "");
            }
            
            @Override
            public void onAdClose() {
                Log.d(instType.getAdInstType() + " ============================= onAdClose channel:" + channel);
                if (listener != null) {
                    // 在奖励广告关闭时发送奖励回调
                    if (rewarded) {
                        listener.onAdReward(AdType.Reward.getAdType());
                    }
                    listener.onAdClose(rewarded ? AdType.Reward.getAdType(): adType.getAdType());
                }
                trackEvent(adType.getAdType(), "hide", "");
                // Records the reward time so shouldSkipInters blocks interstitials for the next 10
                // seconds.
                if (rewarded) {
                    InterstitialManager.getInstance().markRewardShown();
                }
                // The flags are cleared so the next show reports this instance's own type. The
                // reload goes to the head of the queue (isTailAppend false) after 1.5 s.
                rewarded = false;
                oldNative=false;
                scheduleLoad(1500L, false);
                AdStateController.getInstance().setAdClosed(true);
            }
            
            @Override
            public void onAdShow() {
                Log.d(instType.getAdInstType() + " ============================= onAdShow channel:" + channel);
                if (listener != null) {
                    listener.onAdShow(rewarded ? AdType.Reward.getAdType(): adType.getAdType());
                }
                recordShowCount();
                // 通知 InterstitialManager - 用于频率控制和连续跳过逻辑
                InterstitialManager.getInstance().onInterShown();
                if(oldNative){
                    NativeAdManager.getInstance().incrementOldShowNum();
                }
                AdStateController.getInstance().setAdClosed(false);
                trackEvent(adType.getAdType(), "play", "");
            }
            
            @Override
            public void onAdClick() {
                Log.d(instType.getAdInstType() + " ============================= onAdClick channel:" + channel);
                if (listener != null) {
                    listener.onAdClick(adType.getAdType());
                }
                trackEvent(adType.getAdType(), "click", "");
                AdManager.getInstance().setInOutActive(true);
            }
            
            @Override
            public void onAdReady() {
                Log.d(instType.getAdInstType() + " ============================= onAdReady index:" + index + ", posId:" + posId + " channel:" + channel);
                if (listener != null) {
                    listener.onAdReady(adType.getAdType());
                }
                trackEvent(adType.getAdType(), "load_success", "");
                // 在加载成功时重置重试计数
                retryCount = 0;
            }
            
            @Override
            public void onAdReward() {
                Log.d(instType.getAdInstType() + " ============================= onAdReward channel:" + channel);
                if (listener != null) {
                    listener.onAdReward(adType.getAdType());
                }
            }
        });
    }
    
    /**
     * Delegates to NativeAdManager for every ad type. isTailAppend true queues at the back and
     * false at the front.
     */
    public final void scheduleLoad(long delayMillis, boolean isTailAppend) {
        // 使用 NativeAdManager 的线程池延迟加入加载队列
        NativeAdManager.getInstance().scheduleAdd(delayMillis, this, isTailAppend);
    }
}
