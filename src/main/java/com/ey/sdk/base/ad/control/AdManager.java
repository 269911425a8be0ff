/*
 * Holds one shared set of ad controllers per ad kind and routes the game's ad calls to them and to
 * the per-format managers. initPlugin stores the plugin and its JSON params first; init then reads
 * two flags from those params and builds BaseAdController lists, so init does nothing useful until
 * initPlugin has run. Once the plugin reports init done, interstitial idle loading starts on a
 * delay that depends on the last login time. Activity lifecycle calls fan out to every stored
 * controller and to the native manager, while show, hide and isReady dispatch by AdType to the
 * banner, interstitial, native and reward managers.
 */
package com.ey.sdk.base.ad.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a
     * half-built object.
     */
    public static volatile AdManager instance;
    // 默认不聚合广告
    public boolean bidding = false;
    // 默认主线程加载广告
    public boolean mainThread = true;

    /**
     * Read by createAds and handed to every controller it builds, so setAdListener must run before
     * init for those controllers to report to the game; it is also used directly for onAdClose
     * when a show is refused.
     */
    public IAdListener adListener;
    public AdPlugin plugin;
    // 是否存在聚合广告
    public boolean combined = false;
    /**
     * Values are raw lists of BaseAdController, keyed by inventory kind; createAds replaces a
     * kind's list with put, and the lifecycle methods cast each element back to BaseAdController.
     */
    public final Map<AdInstType, List> adsByType = new HashMap<>();
    /**
     * Null until initPlugin runs; readConfigFlags, createAds and onInOut each check it, but
     * getPosId does not and relies on createAds having checked it first.
     */
    public JSONObject params;

    /**
     * Set from outside through setInOutActive; when true, the next onInOut call only clears it and
     * returns without showing or reporting.
     */
    public boolean inOutActive = false;
    /**
     * Starts true so the very first onInOut call is swallowed the same way as an active one.
     */
    public boolean firstInOut = true;

    /**
     * Double-checked locking: the outer null test skips the lock on every call after the first,
     * and the inner test stops two threads that both passed the outer one from creating two
     * instances.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The instanceof test also rejects a null plugin, because instanceof is false for null; in
     * that case params stay unset and later createAds logs "no params" and returns.
     */
    public void initPlugin(Context ctx, PluginConfig config) {
        if (!(config.getPlugin() instanceof AdPlugin)) {
            Log.w("init plugin in AdManager failed. plugin is not implement IAd");
            return;
        }
        try {
            plugin = (AdPlugin) config.getPlugin();
            // The init listener is set before plugin.init so a callback fired synchronously inside
            // init is not missed; whatever the flag value, it always goes on to loadAfterLogin.
            plugin.setInitListener(flag -> {
                Log.d("IAd ============================= init flag:" + flag);
                loadAfterLogin();
            });
            // Params are saved before plugin.init, so if init throws, params stay set and
            // createAds can still build controllers.
            params = config.getParams();
            plugin.init(ctx, params);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ad initPlugin error:" + e.getMessage());
        }
    }

    /**
     * 初始化广告
     */
    public void init(Activity act) {
        Log.i("init ads ============================= all");
        // The reporter is given params before getPosId runs inside createAds, since getPosId asks
        // it for isAutoMode.
        AdErrorReporter.getInstance().init(params);
        // Flags are read before createAds so that controllers built there see the configured
        // bidding and main-thread values through the getters.
        readConfigFlags();
        createAds(act);
    }

    /**
     * Each flag is only overwritten when its key is present, so an absent key keeps the defaults
     * (bidding false, main thread true); org.json optBoolean gives false for a value that is
     * neither a boolean nor the text "true".
     */
    public final void readConfigFlags() {
        if (params == null) {
            Log.w("init thread ============================= no params");
            return;
        }
        if (params.has("ad_bidding")) {
            bidding = params.optBoolean("ad_bidding");
        }

        if (params.has("ad_main_thread")) {
            mainThread = params.optBoolean("ad_main_thread");
        }
    }

    public boolean getBidding() {
        return bidding;
    }

    public boolean getCombined() {
        return combined;
    }

    public boolean getMainThread() {
        return mainThread;
    }

    /**
     * Tears down every stored controller first, then the shared banner state, interstitial, native
     * and reward singletons.
     */
    public void onDestroy() {
        Log.i("AdManager ================================================================ onDestroy");
        // Walks every kind in adsByType; a kind that createAds never filled has no entry and is
        // skipped.
        for (Map.Entry<AdInstType, List> entry : adsByType.entrySet()) {
            List ads = entry.getValue();
            for (int i = 0; i < ads.size(); i++) {
                ((BaseAdController) ads.get(i)).destroy();
            }
        }

        AdStateController.getInstance().destroy();
        InterstitialManager.getInstance().shutdown();
        // 销毁原生广告
        NativeAdManager.getInstance().shutdown();
        RewardControl.getInstance().shutdownScheduler();
    }

    /**
     * Pauses every controller of every kind, then the native manager; onResume mirrors this step
     * for step.
     */
    public void onPause() {
        for (Map.Entry<AdInstType, List> entry : adsByType.entrySet()) {
            List ads = entry.getValue();
            for (int i = 0; i < ads.size(); i++) {
                ((BaseAdController) ads.get(i)).pause();
            }
        }
        NativeAdManager.getInstance().pause();
    }

    public void onResume() {
        for (Map.Entry<AdInstType, List> entry : adsByType.entrySet()) {
            List ads = entry.getValue();
            for (int i = 0; i < ads.size(); i++) {
                ((BaseAdController) ads.get(i)).resume();
            }
        }
        NativeAdManager.getInstance().resume();
    }


    /**
     * 根据SDK登陆时间加载广告
     */
    public final void loadAfterLogin() {
        // Milliseconds since the SDK's last login, for example 2000 when the login was two seconds
        // ago.
        long loginTimeDiff = System.currentTimeMillis() - SDKManager.getInstance().getLastLoginTime();
        // Above 6000 ms loading starts at once; otherwise it is deferred by a fixed 3000 ms, not
        // by the time remaining, so a login 2000 ms ago still waits the full 3000 ms.
        if (loginTimeDiff > 6000L) {
            // 已经登录超过6秒，立刻加载广告
            InterstitialManager.getInstance().startIdleLoad();
        } else {
            // 延迟加载广告
            Timer timer = new Timer();
            // A fresh Timer per call runs the single task on its own background thread, not the
            // main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InterstitialManager.getInstance().startIdleLoad();
                    // Cancelling the one-shot timer after its only task lets the timer thread end
                    // instead of idling.
                    timer.cancel();
                }
            }, 3000L);
        }
    }

    /**
     * Only Reward, IntersVideo and NativeInters are resolved here; every other kind falls to
     * default and gets the empty string, which createAds treats as no ad. org.json optString gives
     * "" for a missing key, which is why each choice below is a simple non-empty test with a
     * fallback to the other key.
     */
    public final String getPosId(AdInstType type) {
        String posId = "";
        switch (type) {
            case Reward:
                // Auto mode or a new user prefers NEW_REWARD_POS_ID and falls back to
                // REWARD_POS_ID; anyone else gets the reverse order.
                if (AdErrorReporter.getInstance().isAutoMode() || SDKManager.getInstance().isNewUserId(type)) {
                    // 新用户
                    Log.i("select posId ============================= auto or on type:" + type);
                    posId = !TextUtils.isEmpty(params.optString("NEW_REWARD_POS_ID")) ? params.optString("NEW_REWARD_POS_ID") : params.optString("REWARD_POS_ID");
                } else {
                    // 老用户
                    posId = !TextUtils.isEmpty(params.optString("REWARD_POS_ID")) ? params.optString("REWARD_POS_ID") : params.optString("NEW_REWARD_POS_ID");
                }
                break;
            case IntersVideo:
                // In auto mode a non-empty AUTO_INTER_VIDEO_POS_ID wins outright; without it the
                // new-user order (NEW_ first, then plain key) is used no matter who the user is.
                if (AdErrorReporter.getInstance().isAutoMode()) {
                    // 自动版本
                    if (params.has("AUTO_INTER_VIDEO_POS_ID") && !TextUtils.isEmpty(params.optString("AUTO_INTER_VIDEO_POS_ID"))) {
                        // 老版本
                        Log.i("select posId ============================= auto old type:" + type);
                        posId = params.optString("AUTO_INTER_VIDEO_POS_ID");
                    } else {
                        Log.i("select posId ============================= auto new type:" + type);
                        // 新版本
                        posId = !TextUtils.isEmpty(params.optString("NEW_INTER_VIDEO_POS_ID")) ? params.optString("NEW_INTER_VIDEO_POS_ID") : params.optString("INTER_VIDEO_POS_ID");
                    }
                } else {
                    // Outside auto mode the user's status for this type picks the order: new users
                    // try the NEW_ key first, other users the plain key first.
                    if (SDKManager.getInstance().isNewUserId(type)) {
                        // 新用户
                        Log.i("select posId ============================= on type:" + type);
                        posId = !TextUtils.isEmpty(params.optString("NEW_INTER_VIDEO_POS_ID")) ? params.optString("NEW_INTER_VIDEO_POS_ID") : params.optString("INTER_VIDEO_POS_ID");
                    } else {
                        // 老用户
                        posId = !TextUtils.isEmpty(params.optString("INTER_VIDEO_POS_ID")) ? params.optString("INTER_VIDEO_POS_ID") : params.optString("NEW_INTER_VIDEO_POS_ID");
                    }
                }
                break;
            // Same three-way choice as IntersVideo, using the AUTO_, NEW_ and plain NATIVE_INTERS
            // keys.
            case NativeInters:
                if (AdErrorReporter.getInstance().isAutoMode()) {
                    // 自动版本
                    if (params.has("AUTO_NATIVE_INTERS_POS_ID") && !TextUtils.isEmpty(params.optString("AUTO_NATIVE_INTERS_POS_ID"))) {
                        // 老版本
                        Log.i("select posId ============================= auto old type:" + type);
                        posId = params.optString("AUTO_NATIVE_INTERS_POS_ID");
                    } else {
                        Log.i("select posId ============================= auto new type:" + type);
                        // 新版本
                        posId = (!TextUtils.isEmpty(params.optString("NEW_NATIVE_INTERS_POS_ID")) ? params.optString("NEW_NATIVE_INTERS_POS_ID") : params.optString("NATIVE_INTERS_POS_ID"));
                    }
                } else {
                    if (SDKManager.getInstance().isNewUserId(type)) {
                        // 新用户
                        Log.i("select posId ============================= on type:" + type);
                        posId = !TextUtils.isEmpty(params.optString("NEW_NATIVE_INTERS_POS_ID")) ? params.optString("NEW_NATIVE_INTERS_POS_ID") : params.optString("NATIVE_INTERS_POS_ID");
                    } else {
                        // 老用户
                        posId = !TextUtils.isEmpty(params.optString("NATIVE_INTERS_POS_ID")) ? params.optString("NATIVE_INTERS_POS_ID") : params.optString("NEW_NATIVE_INTERS_POS_ID");
                    }
                }
                break;
            default:
                break;
        }

        return posId;
    }

    /**
     * 没有准备好的广告时通知游戏广告关闭
     */
    public void onShowNotReady(AdType adType) {
        // Sent when a show finds nothing ready, so the game gets a close callback instead of
        // waiting for one.
        Log.w("inters show ================================ type:" + adType + " is not have any ad ready");
        if (adListener != null) {
            adListener.onAdClose(adType.getAdType());
        }
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * A null or empty id asks the plugin for the type's ad without an id; with no plugin set the
     * result is null.
     */
    public IBBaseAd getBaseAd(AdInstType type, String id) {
        if (plugin != null) {
            if (TextUtils.isEmpty(id)) {
                return plugin.getBaseAd(type);
            }
            return plugin.getBaseAd(type, id);
        }
        return null;
    }

    /**
     * Builds the controller lists for Banner, NativeBanner, IntersVideo, NativeInters and Reward,
     * in that order. Each kind reads one id string in one of three forms: ids separated by ";", a
     * JSON object with "maxIds" and "toponIds" arrays, or a single id. The ";" test comes first,
     * so a JSON string that holds a ";" is split as a list instead of parsed. An empty string
     * leaves that kind with no entry in adsByType.
     */
    public final void createAds(Activity act) {

        if (params == null) {
            Log.w("init ads ============================= no params");
            return;
        }

        // posIds is one scratch list shared by all five sections; every section after the banner
        // one clears it before adding its own ids.
        List<String> posIds = new ArrayList<>();
        // ads is reused for each single-id case, which is why each put stores a copy and the list
        // is cleared between sections.
        List<BaseAdController> ads = new ArrayList<>();

        // banner 信息控制
        String bannerPosId = params.optString("BANNER_POS_ID");
        if (!TextUtils.isEmpty(bannerPosId)) {
            List<BaseAdController> bannerAds = new ArrayList<>();
            if (bannerPosId.contains(";")) {
                // String.split drops trailing empty parts but keeps inner ones, so "a;b;" gives
                // two ids while "a;;b" gives three, the middle one empty.
                posIds.addAll(Arrays.asList(bannerPosId.split(";")));
                if (posIds.size() > 0) {
                    for (int i = 0; i < posIds.size(); i++) {
                        // Each split id gets its position as index, so "a;b" builds two BannerAd
                        // controllers with indices 0 and 1.
                        BaseAdController bannerAd = new BannerAd(act, "", AdType.Banner, AdInstType.Banner, posIds.get(i), params, adListener);
                        bannerAd.setIndex(i);
                        bannerAds.add(bannerAd);
                    }
                    // The copy is stored so the map's list is independent of the local builder.
                    adsByType.put(AdInstType.Banner, new ArrayList(bannerAds));
                }
            } else if (bannerPosId.contains("{")) {
                try {
                    // An invalid JSON string throws here; the catch only prints it, so no Banner
                    // entry is stored.
                    JSONObject object = new JSONObject(bannerPosId);
                    // max becomes the longer of the two arrays, so the loop below covers every
                    // entry of both.
                    int max = 0;
                    JSONArray maxs = null,
                            topons = null;
                    if (object.has("maxIds")) {
                        maxs = object.optJSONArray("maxIds");
                        if (maxs != null && maxs.length() > 0) {
                            max = maxs.length();
                        }
                    }
                    if (object.has("toponIds")) {
                        topons = object.optJSONArray("toponIds");
                        if (topons != null && topons.length() > 0) {
                            max = Math.max(max, topons.length());
                        }
                    }
                    Log.d("combine banner ============================= max:" + max);
                    int index = 0;
                    // Entries are interleaved, one from each array per step, with a running index
                    // across both. With two "maxIds" and three "toponIds", max is 3 and the order
                    // is maxIds[0]=0, toponIds[0]=1, maxIds[1]=2, toponIds[1]=3, toponIds[2]=4.
                    for (int i = 0; i < max; i++) {
                        if (maxs != null && i < maxs.length()) {
                            BaseAdController bannerAd = new BannerAd(act, "Max", AdType.Banner, AdInstType.Banner, String.valueOf(maxs.get(i)), params, adListener);
                            bannerAd.setIndex(index);
                            bannerAds.add(bannerAd);
                            index++;
                        }

                        if (topons != null && i < topons.length()) {
                            BaseAdController bannerAd = new BannerAd(act, "Topon", AdType.Banner, AdInstType.Banner, String.valueOf(topons.get(i)), params, adListener);
                            bannerAd.setIndex(index);
                            bannerAds.add(bannerAd);
                            index++;
                        }
                    }

                    // combined is set only when the JSON form produced at least one controller; an
                    // object with neither array, or two empty arrays, stores nothing.
                    if (bannerAds.size() > 0) {
                        combined = true;
                        adsByType.put(AdInstType.Banner, new ArrayList(bannerAds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A single id builds one controller and never calls setIndex on it.
                ads.add(new BannerAd(act, "", AdType.Banner, AdInstType.Banner, bannerPosId, params, adListener));
                adsByType.put(AdInstType.Banner, new ArrayList(ads));
            }
        }

        // 下面各个 ads List 重新赋值前都需要调用下clear方法
        ads.clear();

        // native banner 信息控制
        String nativeBannerPosId = params.optString("NATIVE_BANNER_POS_ID");
        // Same three id forms as the banner section, building BannerAd controllers under the
        // NativeBanner kind.
        if (!TextUtils.isEmpty(nativeBannerPosId)) {
            List<BaseAdController> bannerAds = new ArrayList<>();
            if (nativeBannerPosId.contains(";")) {
                // Cleared first because posIds may still hold the banner ids.
                posIds.clear();
                posIds.addAll(Arrays.asList(nativeBannerPosId.split(";")));
                if (posIds.size() > 0) {
                    for (int i = 0; i < posIds.size(); i++) {
                        BaseAdController bannerAd = new BannerAd(act, "", AdType.Banner, AdInstType.NativeBanner, posIds.get(i), params, adListener);
                        bannerAd.setIndex(i);
                        bannerAds.add(bannerAd);
                    }
                    adsByType.put(AdInstType.NativeBanner, new ArrayList(bannerAds));
                }
            } else if (nativeBannerPosId.contains("{")) {
                try {
                    JSONObject object = new JSONObject(nativeBannerPosId);
                    int max = 0;
                    JSONArray maxs = null,
                            topons = null;
                    if (object.has("maxIds")) {
                        maxs = object.optJSONArray("maxIds");
                        if (maxs != null && maxs.length() > 0) {
                            max = maxs.length();
                        }
                    }
                    if (object.has("toponIds")) {
                        topons = object.optJSONArray("toponIds");
                        if (topons != null && topons.length() > 0) {
                            max = Math.max(max, topons.length());
                        }
                    }
                    Log.d("combine banner native ============================= max:" + max);
                    int index = 0;
                    for (int i = 0; i < max; i++) {
                        if (maxs != null && i < maxs.length()) {
                            BaseAdController bannerAd = new BannerAd(act, "Max", AdType.Banner, AdInstType.NativeBanner, String.valueOf(maxs.get(i)), params, adListener);
                            bannerAd.setIndex(index);
                            bannerAds.add(bannerAd);
                            index++;
                        }

                        if (topons != null && i < topons.length()) {
                            BaseAdController bannerAd = new BannerAd(act, "Topon", AdType.Banner, AdInstType.NativeBanner, String.valueOf(topons.get(i)), params, adListener);
                            bannerAd.setIndex(index);
                            bannerAds.add(bannerAd);
                            index++;
                        }
                    }

                    if (bannerAds.size() > 0) {
                        combined = true;
                        adsByType.put(AdInstType.NativeBanner, new ArrayList(bannerAds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ads.add(new BannerAd(act, "", AdType.Banner, AdInstType.NativeBanner, nativeBannerPosId, params, adListener));
                adsByType.put(AdInstType.NativeBanner, new ArrayList(ads));
            }
        }
        ads.clear();
        // inter video 信息控制
        String interPosId = getPosId(AdInstType.IntersVideo);
        if (!TextUtils.isEmpty(interPosId)) {
            List<BaseAdController> interAds = new ArrayList<>();
            if (interPosId.contains(";")) {
                posIds.clear();
                posIds.addAll(Arrays.asList(interPosId.split(";")));
                if (posIds.size() > 0) {
                    for (int i = 0; i < posIds.size(); i++) {
                        BaseAdController interAd = new RewardAd(act, "", AdType.Inters, AdInstType.IntersVideo, posIds.get(i), params, adListener);
                        interAd.setIndex(i);
                        interAds.add(interAd);
                    }
                    adsByType.put(AdInstType.IntersVideo, new ArrayList(interAds));
                }
            } else if (interPosId.contains("{")) {
                try {
                    // In this section combined is set as soon as the id string is recognised as
                    // JSON, before it is parsed, as well as again below once controllers exist.
                    combined = true;
                    JSONObject object = new JSONObject(interPosId);
                    int max = 0;
                    JSONArray maxs = null,
                            topons = null;
                    if (object.has("maxIds")) {
                        maxs = object.optJSONArray("maxIds");
                        if (maxs != null && maxs.length() > 0) {
                            max = maxs.length();
                        }
                    }
                    if (object.has("toponIds")) {
                        topons = object.optJSONArray("toponIds");
                        if (topons != null && topons.length() > 0) {
                            max = Math.max(max, topons.length());
                        }
                    }
                    Log.d("combine inters ============================= max:" + max);
                    int index = 0;
                    for (int i = 0; i < max; i++) {
                        if (maxs != null && i < maxs.length()) {
                            BaseAdController interAd = new RewardAd(act, "Max", AdType.Inters, AdInstType.IntersVideo, String.valueOf(maxs.get(i)), params, adListener);
                            interAd.setIndex(index);
                            interAds.add(interAd);
                            index++;
                        }

                        if (topons != null && i < topons.length()) {
                            BaseAdController interAd = new RewardAd(act, "Topon", AdType.Inters, AdInstType.IntersVideo, String.valueOf(topons.get(i)), params, adListener);
                            interAd.setIndex(index);
                            interAds.add(interAd);
                            index++;
                        }
                    }

                    if (interAds.size() > 0) {
                        combined = true;
                        adsByType.put(AdInstType.IntersVideo, new ArrayList(interAds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ads.add(new RewardAd(act, "", AdType.Inters, AdInstType.IntersVideo, interPosId, params, adListener));
                adsByType.put(AdInstType.IntersVideo, new ArrayList(ads));
            }
        }

        ads.clear();
        // native inters 信息控制
        String nativeInterPosId = getPosId(AdInstType.NativeInters);

        if (!TextUtils.isEmpty(nativeInterPosId)) {
            List<BaseAdController> nativeInterAds = new ArrayList<>();
            if (nativeInterPosId.contains(";")) {
                posIds.clear();
                posIds.addAll(Arrays.asList(nativeInterPosId.split(";")));
                if (posIds.size() > 0) {
                    for (int i = 0; i < posIds.size(); i++) {
                        BaseAdController interAd = new AdInstanceImpl(act, "", AdType.Inters, AdInstType.NativeInters, posIds.get(i), params, adListener);
                        interAd.setIndex(i);
                        nativeInterAds.add(interAd);
                    }
                    adsByType.put(AdInstType.NativeInters, new ArrayList(nativeInterAds));
                }
            } else if (nativeInterPosId.contains("{")) {
                try {
                    // As in the interstitial video section, combined is set before parsing here.
                    combined = true;
                    JSONObject object = new JSONObject(nativeInterPosId);
                    int max = 0;
                    JSONArray maxs = null,
                            topons = null;
                    if (object.has("maxIds")) {
                        maxs = object.optJSONArray("maxIds");
                        if (maxs != null && maxs.length() > 0) {
                            max = maxs.length();
                        }
                    }
                    if (object.has("toponIds")) {
                        topons = object.optJSONArray("toponIds");
                        if (topons != null && topons.length() > 0) {
                            max = Math.max(max, topons.length());
                        }
                    }
                    Log.d("combine native inters ============================= max:" + max);
                    int index = 0;
                    for (int i = 0; i < max; i++) {
                        if (maxs != null && i < maxs.length()) {
                            BaseAdController interAd = new AdInstanceImpl(act, "Max", AdType.Inters, AdInstType.NativeInters, String.valueOf(maxs.get(i)), params, adListener);
                            interAd.setIndex(index);
                            nativeInterAds.add(interAd);
                            index++;
                        }

                        if (topons != null && i < topons.length()) {
                            BaseAdController interAd = new AdInstanceImpl(act, "Topon", AdType.Inters, AdInstType.NativeInters, String.valueOf(topons.get(i)), params, adListener);
                            interAd.setIndex(index);
                            nativeInterAds.add(interAd);
                            index++;
                        }
                    }

                    if (nativeInterAds.size() > 0) {
                        combined = true;
                        adsByType.put(AdInstType.NativeInters, new ArrayList(nativeInterAds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ads.add(new AdInstanceImpl(act, "", AdType.Inters, AdInstType.NativeInters, nativeInterPosId, params, adListener));
                adsByType.put(AdInstType.NativeInters, new ArrayList(ads));
            }
        }
        ads.clear();
        // reward 信息控制
        String rewardPosId = getPosId(AdInstType.Reward);

        if (!TextUtils.isEmpty(rewardPosId)) {
            List<BaseAdController> rewardAds = new ArrayList<>();
            if (rewardPosId.contains(";")) {
                posIds.clear();

                posIds.addAll(Arrays.asList(rewardPosId.split(";")));
                if (posIds.size() > 0) {
                    for (int i = 0; i < posIds.size(); i++) {
                        BaseAdController rewardAd = new AdController(act, "", AdType.Reward, AdInstType.Reward, posIds.get(i), params, adListener);
                        rewardAd.setIndex(i);
                        rewardAds.add(rewardAd);
                    }
                    adsByType.put(AdInstType.Reward, new ArrayList(rewardAds));
                }
            } else if (rewardPosId.contains("{")) {
                try {
                    JSONObject object = new JSONObject(rewardPosId);
                    int max = 0;
                    JSONArray maxs = null,
                            topons = null;
                    if (object.has("maxIds")) {
                        maxs = object.optJSONArray("maxIds");
                        if (maxs != null && maxs.length() > 0) {
                            max = maxs.length();
                        }
                    }
                    if (object.has("toponIds")) {
                        topons = object.optJSONArray("toponIds");
                        if (topons != null && topons.length() > 0) {
                            max = Math.max(max, topons.length());
                        }
                    }
                    Log.d("combine reward ============================= max:" + max);
                    int index = 0;
                    for (int i = 0; i < max; i++) {
                        if (maxs != null && i < maxs.length()) {
                            BaseAdController rewardAd = new AdController(act, "Max", AdType.Reward, AdInstType.Reward, String.valueOf(maxs.get(i)), params, adListener);
                            rewardAd.setIndex(index);
                            rewardAds.add(rewardAd);
                            index++;
                        }

                        if (topons != null && i < topons.length()) {
                            BaseAdController rewardAd = new AdController(act, "Topon", AdType.Reward, AdInstType.Reward, String.valueOf(topons.get(i)), params, adListener);
                            rewardAd.setIndex(index);
                            rewardAds.add(rewardAd);
                            index++;
                        }
                    }

                    if (rewardAds.size() > 0) {
                        combined = true;
                        adsByType.put(AdInstType.Reward, new ArrayList(rewardAds));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ads.add(new AdController(act, "", AdType.Reward, AdInstType.Reward, rewardPosId, params, adListener));
                adsByType.put(AdInstType.Reward, new ArrayList(ads));
            }
        }

        // Both scratch lists are emptied; the map already holds its own copies.
        posIds.clear();
        ads.clear();
    }

    /**
     * Banner and any other type not tested here report false.
     */
    public boolean isReady(AdType type) {
        Log.d(type + " ======================== call isReady");
        if (type.equals(AdType.Inters)) {
            return InterstitialManager.getInstance().isShowAvailable();
        } else if (type.equals(AdType.Native)) {
            return NativeAdManager.getInstance().isAvailable();
        } else if (type.equals(AdType.Reward)) {
            return RewardControl.getInstance().isAnyAdReady();
        }
        return false;
    }

    /**
     * Setting true makes the next onInOut call a no-op that also resets the flag.
     */
    public void setInOutActive(boolean active) {
        inOutActive = active;
    }

    /**
     * Finishes the top activity only when at least two activities are on the stack, and only if
     * its class name, lowercased, contains none of the four listed fragments; otherwise it logs
     * and leaves it open.
     */
    public void closeAdActivity() {
        Log.d("game ===================================== close begin");
        Activity topActivity = ActivityStack.getTopActivity();
        if (topActivity == null) {
            Log.w("game ===================================== close activity is null");
            return;
        }
        //关闭广告的时候限定activity栈数量
        if (ActivityStack.getActivityCount() < 2) {
            Log.w("game ===================================== close activity is not much");
            return;
        }
        Log.d("game ===================================== ad activity class name : " + topActivity.getClass());
        // The class name is lowercased, so each fragment must be written in lower case to match.
        if (topActivity.getClass().getName().toLowerCase().contains("com.google.android.gms.ads") ||
                topActivity.getClass().getName().toLowerCase().contains("com.facebook.ads") ||
                topActivity.getClass().getName().toLowerCase().contains("cocos") ||
                topActivity.getClass().getName().toLowerCase().contains("com.union.sdk.unity.helper")
        ) {
            Log.w("game ===================================== close limit");
        } else {
            Log.d("game ===================================== close finsh");
            topActivity.finish();
        }
    }

    /**
     * Banner goes to the banner state controller, Inters and Native to their managers, Reward to
     * the reward control; any other type is ignored. Only the Inters and Reward paths check a skip
     * rule first; Native is shown without one.
     */
    public void show(AdType type, String loc) {
        Log.d(type + " ======================== call show");
        if (type.equals(AdType.Banner)) {
            AdStateController.getInstance().showBanner(loc);
        } else if (type.equals(AdType.Inters) || type.equals(AdType.Native)) {
            if (type.equals(AdType.Inters)) {
                // A true result from shouldSkipInters refuses the show, and the game gets
                // onAdClose in place of an ad.
                if (InterstitialManager.getInstance().shouldSkipInters()) {
                    Log.d(type + " ======================== show limit");
                    if (adListener != null) {
                        adListener.onAdClose(type.getAdType());
                    }
                    return;
                }
                InterstitialManager.getInstance().showAd(loc);
            } else {
                NativeAdManager.getInstance().show(loc);
            }
        } else if (type.equals(AdType.Reward)) {
            // A true result from shouldSkipReward refuses the show here; the game still gets
            // onAdClose so it does not wait.
            if (RewardControl.getInstance().shouldSkipReward()) {
                Log.d(type + " ======================== show limit");
                if (adListener != null) {
                    adListener.onAdClose(type.getAdType());
                }
                return;
            }
            RewardControl.getInstance().showRewardAd(loc);
        }
    }

    /**
     * Only banners can be hidden; other types just log.
     */
    public void hide(AdType type) {
        Log.d(type + " ======================== call hide");
        if (type.equals(AdType.Banner)) {
            AdStateController.getInstance().hideBanner();
        }
    }

    /**
     * The first call, and any call after setInOutActive(true), only resets both flags and returns,
     * so neither a show nor a report happens then.
     */
    public void onInOut() {
        Log.d("InOut ======================== call show");
        boolean show = false;
        if (firstInOut || inOutActive) {
            firstInOut = false;
            inOutActive = false;
            return;
        }

        // The limit is read once, and the same value gates both the delayed show and the report
        // below.
        boolean limited = NativeAdManager.getInstance().isInOutLimited();
        // The native show only happens with params loaded, no limit and shouldPreload true.
        if (params != null && !limited && NativeAdManager.getInstance().shouldPreload()) {
            // Posted to the main looper with a 1000 ms delay, so the show runs on the UI thread
            // even when onInOut is called from another thread.
            new Handler(Looper.getMainLooper()).postDelayed(() -> NativeAdManager.getInstance().show("inout"), 1000L);
            show = true;
        }
        // The report is sent whenever not limited, even when no show was scheduled, so inout_state
        // records whether one was.
        if (!limited) {
            try {
                Log.d("InOut ======================== reprot");
                JSONObject eventParams = new JSONObject();
                eventParams.put("inout_state", show);
                ReportPluginManager.getInstance().track(10, "inout_event", eventParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the map's own list, so changes to it affect the stored controllers; an absent kind
     * gets a new empty list that is not stored, and changes to it are lost.
     */
    public List getAds(AdInstType type) {
        if (adsByType.containsKey(type)) {
            return adsByType.get(type);
        }
        return new ArrayList<>();
    }
}
