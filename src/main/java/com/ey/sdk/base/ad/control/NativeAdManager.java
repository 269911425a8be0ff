package com.ey.sdk.base.ad.control;

import android.os.Handler;
import android.os.Looper;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The full-screen natives (NativeInters): their load queue and idle loader, the natives the SDK
 * shows on its own (in-out and after an interstitial) and the "nativeinters_adx" rule for those.
 */
public class NativeAdManager {
    private static final String KEY_SHOW_NUM = "nativeShowNum";
    public static volatile NativeAdManager instance;
    public final List<BaseAdController> nativeAds;
    /**
     * Controllers waiting to load, each at most once. Guard it with synchronized(adQueue).
     */
    public final Deque<BaseAdController> adQueue = new ArrayDeque<>();
    public BaseAdController loadingAd;
    public boolean loadStarted = false;
    public boolean paused = false;
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Natives shown today through the rule; SDKManager sets it back to 0 on a new date.
     */
    public int showNum;
    /**
     * Warm-up calls of the rule in this process.
     */
    public int warmUpCount = 0;

    public NativeAdManager() {
        nativeAds = AdManager.getInstance().getAds(AdInstType.NativeInters);
        adQueue.addAll(nativeAds);
        showNum = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), KEY_SHOW_NUM, 0);
        Log.d("native init ==================== size:" + nativeAds.size());
    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every 1.5 s after a first 0.5 s, loads the next queued native when the last one is no longer
     * busy and the app is not paused.
     */
    public void startIdleLoader() {
        if (loadStarted || scheduler.isShutdown()) {
            return;
        }
        loadStarted = true;
        Log.d("idle native ============================== load start");
        scheduler.scheduleWithFixedDelay(() -> {
            if (paused || adQueue.isEmpty()) {
                return;
            }
            if (loadingAd != null && loadingAd.isBusy()) {
                return;
            }
            synchronized (adQueue) {
                loadingAd = adQueue.pollFirst();
            }
            if (loadingAd != null) {
                loadingAd.reload();
            }
        }, 500L, 1500L, TimeUnit.MILLISECONDS);
    }

    /**
     * An ad already queued keeps its place.
     */
    public final void addToQueue(BaseAdController ad, boolean isTailAppend) {
        synchronized (adQueue) {
            if (!adQueue.contains(ad)) {
                if (isTailAppend) {
                    adQueue.addLast(ad);
                } else {
                    adQueue.addFirst(ad);
                }
            }
        }
    }

    public void scheduleAdd(long delayMillis, BaseAdController ad, boolean isTailAppend) {
        if (scheduler.isShutdown()) {
            return;
        }
        scheduler.schedule(() -> addToQueue(ad, isTailAppend), delayMillis, TimeUnit.MILLISECONDS);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void shutdown() {
        if (!scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    public final BaseAdController findReady() {
        for (BaseAdController ad : nativeAds) {
            if (ad.shouldLoad()) {
                return ad;
            }
        }
        return null;
    }

    /**
     * Shows the first ready native, marked old-native so that its show counts toward the daily
     * number; with none ready the game gets its close at once.
     */
    public void show(String scene) {
        BaseAdController ad = findReady();
        if (ad == null) {
            AdManager.getInstance().onShowNotReady(AdType.Native);
            return;
        }
        Log.i("native show ==================== index:" + ad.index + ", posId:" + ad.getPosId());
        ad.setOldNative(true);
        ad.setScene(scene);
        ad.show();
    }

    /**
     * After an interstitial closes: one second later a ready native is shown, when the rule lets
     * it.
     */
    public void showWithDelay(String scene) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (shouldPreload() && !isInOutLimited()) {
                show(scene);
            }
        }, 1000L);
    }

    /**
     * Starts the loader on the first call.
     */
    public boolean isAvailable() {
        startIdleLoader();
        return shouldPreload();
    }

    public boolean shouldPreload() {
        return findReady() != null;
    }

    /**
     * Whether natives come before interstitials in selection: the "ad_native_first" ad param.
     */
    public boolean isFirstShow() {
        return AdManager.getInstance().params != null && AdManager.getInstance().params.optBoolean("ad_native_first");
    }

    /**
     * The "nativeinters_adx" rule, "switch;days;warmUp;dailyCap": with switch 1 and at least days
     * login days, the first warmUp calls only count and stay limited; after them a native may show
     * while fewer than dailyCap were shown today. Any other switch, a malformed rule or a bad
     * number limits.
     */
    public boolean isInOutLimited() {
        String rule = SDKManager.getInstance().getNativeInterRule();
        boolean limited = true;
        try {
            String[] checks = rule.split(";");
            if (checks.length == 4) {
                boolean on = Integer.parseInt(checks[0]) == 1;
                int days = Integer.parseInt(checks[1]);
                int warmUp = Integer.parseInt(checks[2]);
                int dailyCap = Integer.parseInt(checks[3]);
                boolean dayReached = SDKManager.getInstance().getLoginDay() >= days;
                if (on && dayReached && warmUpCount >= warmUp && showNum < dailyCap) {
                    limited = false;
                } else if (on && dayReached && warmUpCount < warmUp) {
                    warmUpCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("native rule ==================== " + rule + ", warm up:" + warmUpCount + ", shown today:" + showNum + ", limited:" + limited);
        return limited;
    }

    public void incrementOldShowNum() {
        showNum++;
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), KEY_SHOW_NUM, showNum);
    }
}
