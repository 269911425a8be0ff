/*
 * Lazily creates one shared controller for the Reward ads listed by AdManager. It chooses which
 * ready ad to show, decides whether a show request is skipped, and feeds a queue of ads to reload
 * in the background. The constructor queues every reward ad. The first isAnyAdReady call starts a
 * task that reloads queued ads one at a time every 3 s while the current ad is not busy. selectAd
 * picks a reward ad and falls back to, or competes with, InterstitialManager's pick.
 */
package com.ey.sdk.base.ad.control;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RewardControl {

    /**
     * Threshold read from config. At 0, shouldSkipReward never skips, because rewardFlag starts at
     * 0 or above.
     */
    public int rewardShowUser = 0;
    /**
     * Count of skipped requests, loaded from and saved to StoreUtils under NUM_REWARD_FLAG so it
     * persists across launches.
     */
    public int rewardFlag;
    public BaseAdController currentAd;
    public boolean scheduled = false;
    public final ScheduledExecutorService scheduler;
    /**
     * Ads waiting to be reloaded. loadPendingAd and enqueueAd lock on this deque while they change
     * it.
     */
    public final Deque<BaseAdController> pendingAds = new ArrayDeque<>();
    public static RewardControl instance;

    public final List<BaseAdController> rewardAds;

    public static RewardControl getInstance() {
        if (instance == null) {
            synchronized (RewardControl.class) {
                if (instance == null) {
                    instance = new RewardControl();
                }
            }
        }

        return instance;
    }

    public RewardControl() {
        // Reads AdManager's ads and SDKManager's main activity, so both must be set up before the
        // first getInstance call.
        this.rewardAds = AdManager.getInstance().getAds(AdInstType.Reward);
        this.pendingAds.addAll(this.rewardAds);
        this.scheduler = Executors.newScheduledThreadPool(2);
        this.rewardFlag = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_FLAG", 0);
        Log.d("reward control init ==================== size:" + rewardAds.size());
    }

    public void parseRewardConfig(JSONObject configJson, JSONObject parseJson) {
        try {
            Iterator<String> keys = configJson.keys();
            while (keys.hasNext()) {
                boolean isMatch = false;
                String key = keys.next();
                // Any key containing num_rewardshow_user matches. Its value is read as an int and
                // also copied into parseJson as a string.
                if (key.contains("num_rewardshow_user")) {
                    rewardShowUser = configJson.optInt(key);
                    isMatch = true;
                }
                if (isMatch) {
                    parseJson.put(key, configJson.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean shouldSkipReward() {
        Log.d("reward enable ================================ begin");
        Log.d("reward handler numRewardFlag: " + rewardFlag + ";" + "numRewardShowUser: " + rewardShowUser);
        // Example: with rewardShowUser 2 and flag 0, the first two calls skip and raise the flag
        // to 1 and then 2. From the third call on, this returns false.
        if (rewardFlag < rewardShowUser) {
            incrementRewardFlag();
            return true;
        }
        Log.d("reward enable ================================ true");
        return false;
    }

    public boolean isAnyAdReady() {
        // Starts idle loading on the first call. scheduled then stays true, so later calls do not
        // add another task.
        if (!scheduled) {
            scheduleIdleLoad();
        }
        boolean isReady = false;
        for (int i = 0; i < rewardAds.size(); i++) {
            BaseAdController ad = rewardAds.get(i);
            if (ad.shouldLoad()) {
                isReady = true;
            } else {
                // An ad that is not ready and has used up its retries is re-queued at the tail
                // after 2 s plus 10 ms per index. For example, index 3 waits 2030 ms.
                if (ad.isRetryExhausted()) {
                    delayEnqueueAd(2000L + 10 * (long) i, ad, true);
                }
            }
        }

        // A ready interstitial also counts, since selectAd can fall back to one.
        if (isReady || InterstitialManager.getInstance().hasReadyAd()) {
            return true;
        }
        return false;
    }

    public final void loadPendingAd() {
        synchronized (pendingAds) {
            Log.d("idle reward ============================== load size:" + pendingAds.size());
            if (pendingAds.isEmpty()) return;
            // The ad is taken from the head and leaves the queue; only enqueueAd puts it back.
            currentAd = pendingAds.pollFirst();
            if (currentAd != null) {
                currentAd.reload();
            }
        }
    }

    public void shutdownScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                // Waits up to 1 s for running tasks and then forces shutdown. If interrupted, it
                // forces shutdown and restores the thread's interrupt status.
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    public void scheduleIdleLoad() {
        // Returns before scheduled is set, so after shutdown isAnyAdReady calls this again each
        // time and it exits at once.
        if(scheduler.isShutdown()){
            return;
        }
        scheduled = true;
        scheduler.scheduleWithFixedDelay(() -> {
            if (pendingAds.isEmpty()) return;
            // A tick is skipped while currentAd is busy, so this task has at most one reload in
            // progress at a time.
            if (currentAd == null || !currentAd.isBusy()) {
                loadPendingAd();
            }
        }, 3000L, 3000L, TimeUnit.MILLISECONDS);
    }

    public final BaseAdController selectAd() {
        // Without bidding, list order is the priority. The first reward ad whose shouldLoad is
        // true wins, and the interstitial pick is asked for only when none is.
        if (!AdManager.getInstance().getBidding()) {
            BaseAdController ad = null;
            for (int i = 0; i < rewardAds.size(); i++) {
                BaseAdController adTemp = rewardAds.get(i);
                if (adTemp.shouldLoad()) {
                    Log.d("reward select ==================== index:" + i + ", posId:" + adTemp.getPosId());
                    ad = adTemp;
                    break;
                }
            }

            if (ad == null) {
                ad = InterstitialManager.getInstance().selectAd();
            }
            return ad;
        } else {
            // With bidding, -1 lets any ready ad with revenue of 0 or more take the lead. The
            // strict comparison keeps the earlier ad on a tie, and the interstitial wins only with
            // strictly higher revenue. For example, reward 0.02 against interstitial 0.02 keeps
            // the reward ad.
            double highPrice = -1;
            BaseAdController ad = null;
            for (int i = 0; i < rewardAds.size(); i++) {
                BaseAdController adTemp = rewardAds.get(i);
                Log.i("reward bidding ad ==================== revenue:" + String.format("%.10f", adTemp.getRevenue())
                        + ", posId:" + adTemp.getPosId()
                        + ", type:" + adTemp.getAdInstType()
                        + ", channel:" + adTemp.getChannel());
                if (adTemp.shouldLoad()) {
                    if (adTemp.getRevenue() > highPrice) {
                        highPrice = adTemp.getRevenue();
                        ad = adTemp;
                    }
                }
            }

            BaseAdController adInter = InterstitialManager.getInstance().selectAd();
            if (adInter != null) {
                if (adInter.getRevenue() > highPrice) {
                    ad = adInter;
                }
            }
            return ad;
        }
    }

    public final void incrementRewardFlag() {
        rewardFlag++;
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_FLAG", rewardFlag);
    }

    public final void enqueueAd(BaseAdController ad, boolean isTail) {
        synchronized (pendingAds) {
            // An ad already in the queue keeps its position instead of moving to the head or tail.
            if (!pendingAds.contains(ad)) {
                if (isTail) pendingAds.addLast(ad);
                else pendingAds.addFirst(ad);
            }
        }
    }

    public void delayEnqueueAd(long delayMillis, BaseAdController ad, boolean isTail) {
        if(scheduler.isShutdown()){
            return;
        }
        scheduler.schedule(() -> enqueueAd(ad, isTail), delayMillis, TimeUnit.MILLISECONDS);
    }

    public void showRewardAd(String scene) {
        BaseAdController ad = selectAd();
        if (ad != null) {
            if (!ad.getAdInstType().equals(AdInstType.Reward)) {
                // 展示插屏时，触发一次奖励
                ad.setRewarded(true);
                Log.d("reward turn ==================== type:" + ad.getAdInstType() + ", posId:" + ad.getPosId());

                // The error reporter is reset only when a non-Reward ad is shown in place of a
                // reward ad.
                AdErrorReporter.getInstance().reset();
            }
            ad.setScene(scene);
            ad.show();
        }
    }
}
