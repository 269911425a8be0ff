/*
 * Coordinates interstitial-style ads from two lists that AdManager supplies: IntersVideo and
 * NativeInters. A load queue is seeded from the IntersVideo list. After startIdleLoad, a
 * two-thread scheduler polls that queue and reloads one ad at a time. showAd picks an ad through
 * selectAd, which takes the highest revenue under bidding or else the first ready ad, walking both
 * lists by index with native first when NativeAdManager says so. Frequency limits come from
 * applyConfig and setInterShowInterval, and shouldSkipInters checks them against counters and
 * timestamps that onInterShown, markRewardShown and incrementInterFlag update. The first
 * isShowAvailable or showAd call only starts loading.
 */
package com.ey.sdk.base.ad.control;

import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 插屏广告管理器 - 负责插屏广告的加载调度、选择展示和频率控制
 *
 * 功能：
 * - 后台广告加载调度（延迟0.5秒启动，之后每1.5秒检查加载队列）
 * - 广告展示服务（按优先级/竞价选择已就绪的广告）
 * - 频率控制（New/Old用户不同策略）
 * - 竞价优化逻辑
 */
public class InterstitialManager {
    // 跳过计数器
    public int intersShowCount = 0;  // 旧用户已跳过次数
    /**
     * These are thresholds: shouldSkipInters skips while the persisted numInterFlag (new users) or
     * intersShowCount (old users) is still below them.
     */
    public int numIntersShowNewUser = 0;  // 新用户：前N次请求跳过
    public int numIntersShowOldUser = 0;  // 旧用户：前N次请求跳过

    // 间隔计数器（展示后连续跳过的计数）
    public int intersIntervalNumNewUser = 0;  // 新用户连续跳过计数
    /**
     * A value of 0 means inactive. onInterShown sets the counter to 1 when the matching
     * numShowAfter value is positive, and each skip then increments it until it exceeds that
     * limit. For example, a limit of 2 gives counter 1→2 (skip), 2→3 (skip), and then 3 > 2 allows
     * a show.
     */
    public int intersIntervalNumOldUser = 0;  // 旧用户连续跳过计数

    // 远程配置参数
    public int numShowAfterIntersNewUser = 0;  // 新用户：每次展示后跳过N次
    public int numShowAfterIntersOldUser = 0;  // 旧用户：每次展示后跳过N次
    /**
     * Values are in milliseconds, because applyConfig and setInterShowInterval multiply configured
     * seconds by 1000.
     */
    public int timeIntersShowAfterNewUser = 10000;  // 新用户：距离上次展示N毫秒后才展示
    public int timeIntersShowAfterOldUser = 10000;  // 旧用户：距离上次展示N毫秒后才展示
    /**
     * While this is 0, the elapsed-time check sees a huge gap, so the first show is never blocked
     * by time.
     */
    public long lastShowTime = 0L;  // 最后一次展示时间

    // 奖励广告保护期
    public long lastRewardTime = 0L;  // 最后一次观看奖励的时间

    // 插屏广告列表
    public final List intersAds;
    /**
     * These are raw lists; every element is cast to BaseAdController where it is used.
     */
    public final List nativeInters;

    // 广告装载队列和状态
    public boolean loadStarted = false;
    /**
     * loadNextAd and addToQueue lock on this deque itself. addToQueue rejects entries already
     * present.
     */
    public final Deque adQueue = new ArrayDeque<>();
    /**
     * Holds the last ad polled from the queue. The scheduler tick waits while its load is pending.
     */
    public BaseAdController loadingAd;

    // 线程池（用于广告加载调度）
    public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    // 数据存储Key
    private static final String KEY_INTERS_FLAG = "NUM_INTERS_FLAG";
    public int numInterFlag;  // 新用户已跳过次数（持久化）
    
    public InterstitialManager() {
        // 初始化插屏广告列表
        intersAds = AdManager.getInstance().getAds(AdInstType.IntersVideo);
        nativeInters = AdManager.getInstance().getAds(AdInstType.NativeInters);
        // The queue is filled from a copy. When AdManager is not combined, the order is reversed,
        // so the list [A,B,C] is loaded C, B, A.
        List snapshot = new ArrayList<>(intersAds);
        if(!AdManager.getInstance().getCombined()){
            Collections.reverse(snapshot);
        }
        adQueue.addAll(snapshot);

        // 从持久化存储读取已跳过次数
        numInterFlag = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), KEY_INTERS_FLAG, 0);
        Log.d("inters init ==================== size:" + intersAds.size());
    }
    /**
     * Double-checked locking works with the volatile instance field.
     */
    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * 应用远程配置 - 设置频率控制参数
     * @param params 远程配置参数
     * @param remoteConfig 保存已识别参数的配置对象
     */
    public void applyConfig(JSONObject params, JSONObject remoteConfig) {
        try {
            // Keys match by substring, so prefixed or suffixed keys also apply. Time keys arrive
            // in seconds, so 15 becomes 15000 ms. inter_time_active_interval changes nothing
            // inside the loop; it is only copied into remoteConfig.
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                
                // 解析并应用频率控制参数
                boolean matched = true;
                if(key.contains("time_intersshow_after_inters_newuser")) {
                    timeIntersShowAfterNewUser = params.optInt(key)*1000;
                } else if(key.contains("time_intersshow_after_inters_olduser")) {
                    timeIntersShowAfterOldUser = params.optInt(key)*1000;
                } else if(key.contains("num_intersshow_newuser")) {
                    numIntersShowNewUser = params.optInt(key);
                } else if(key.contains("num_intersshow_olduser")) {
                    numIntersShowOldUser = params.optInt(key);
                } else if(key.contains("num_intersshow_after_inters_newuser")) {
                    numShowAfterIntersNewUser = params.optInt(key);
                } else if(key.contains("num_intersshow_after_inters_olduser")) {
                    numShowAfterIntersOldUser = params.optInt(key);
                } else if(key.contains("inter_time_active_interval")) {
                } else {
                    matched = false;
                }
                if(matched){
                    remoteConfig.put(key,params.getString(key));
                }
            }
            // Checks remoteConfig rather than params, and runs after the loop, so a matching day
            // in this string overrides time values set above. An exception stops the remaining
            // keys but keeps the values already applied.
            if(remoteConfig.has("inter_time_active_interval")){
                setInterShowInterval(remoteConfig.optString("inter_time_active_interval"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断是否有已就绪的广告，并将需要重新加载的广告延迟加入加载队列
     * @return true=有已就绪的广告，false=没有
     */
    public boolean hasReadyAd() {
        // The scan runs over index i across both lists, with the order set by isFirstShow.
        // shouldLoad is used as the ready test. There is no early return, so every not-ready ad
        // whose retries are exhausted is re-queued after 2000 + i*10 ms (i = 3 gives 2030 ms):
        // natives through NativeAdManager, interstitials through scheduleEnqueue, where duplicates
        // are ignored.
        int n = Math.max(intersAds.size(), nativeInters.size());

        boolean hasAvailable = false;
        
        for (int i = 0; i < n; i++) {
            if(NativeAdManager.getInstance().isFirstShow()){
                if(i < nativeInters.size()){
                    boolean ready = ((BaseAdController)nativeInters.get(i)).shouldLoad();
                    if(ready){
                        hasAvailable = true;
                    } else {
                        if (((BaseAdController)nativeInters.get(i)).isRetryExhausted()){
                            NativeAdManager.getInstance().scheduleAdd(2000 + i * 10L,(BaseAdController) nativeInters.get(i), true);
                        }
                    }
                }
                if(i < intersAds.size()){
                    boolean ready = ((BaseAdController)intersAds.get(i)).shouldLoad();
                    if(ready){
                        hasAvailable = true;
                    } else {
                        if (((BaseAdController)intersAds.get(i)).isRetryExhausted()){
                            scheduleEnqueue(2000 + i * 10L,(BaseAdController) intersAds.get(i), true);
                        }
                    }
                }
            }else{
                // 遍历一级广告
                if(i < intersAds.size()){
                    boolean ready = ((BaseAdController)intersAds.get(i)).shouldLoad();
                    if(ready){
                        hasAvailable = true;
                    } else {
                        if (((BaseAdController)intersAds.get(i)).isRetryExhausted()){
                            scheduleEnqueue(2000 + i * 10L,(BaseAdController) intersAds.get(i), true);
                        }
                    }
                }
                // 遍历二级广告
                if(i < nativeInters.size()){
                    boolean ready = ((BaseAdController)nativeInters.get(i)).shouldLoad();
                    if(ready){
                        hasAvailable = true;
                    } else {
                        if (((BaseAdController)nativeInters.get(i)).isRetryExhausted()){
                            NativeAdManager.getInstance().scheduleAdd(2000 + i * 10L,(BaseAdController) nativeInters.get(i), true);
                        }
                    }
                }
            }

        }
        
        return hasAvailable;
    }

    /**
     * 判断插屏广告是否因频率限制应跳过
     * @return true=由于频率限制应跳过，false=可以展示
     * 
     * 决策逻辑：
     * 1. 根据用户类型（新用户/旧用户）选择不同的参数集
     * 2. 检查前N次请求的跳过次数
     * 3. 检查展示后连续跳过次数是否已达上限
     * 4. 检查距离上次展示的时间是否已达最小时间间隔
     * 5. 检查奖励广告保护期
     */
    public boolean shouldSkipInters() {
        Log.d("inters enable ================================ begin");
        // Each check that returns true also consumes a count, so this must be called once per real
        // show request.
        long currentTime = System.currentTimeMillis();
        
        // 新用户流程
        if(SDKManager.getInstance().isNewUser()){
            Log.d("inters handler numInterFlag: "+ numInterFlag + ";numIntersshowNewuser: " + numIntersShowNewUser);
            
            // 检查前N次请求的跳过次数
            if(numInterFlag < numIntersShowNewUser) {
                incrementInterFlag();
                return true;
            }
            
            Log.d("inters intersIntervalNumNewUser: "+ intersIntervalNumNewUser + ";numShowAfterIntersNewUser: " + numShowAfterIntersNewUser);
            // 检查连续跳过次数是否已达上限
            if(numShowAfterIntersNewUser > 0 && intersIntervalNumNewUser > 0 && intersIntervalNumNewUser <= numShowAfterIntersNewUser ) {
                intersIntervalNumNewUser ++;
                return true;
            }
            
            Log.d("inters numInterFlag time: "+ Math.abs(currentTime - lastShowTime) + ";timeIntersShowAfterNewUser: " + timeIntersShowAfterNewUser);
            // 检查展示时间间隔
            if( timeIntersShowAfterNewUser > 0 && Math.abs(currentTime - lastShowTime) < timeIntersShowAfterNewUser ) {
                return true;
            }
            
        } else {
            // 旧用户流程
            Log.d("inters intersShowNum: "+ intersShowCount + ";numIntersShowOldUser: " + numIntersShowOldUser);
            
            // 检查前N次请求的跳过次数
            if(intersShowCount < numIntersShowOldUser) {
                intersShowCount ++;
                return true;
            }
            
            Log.d("inters intersIntervalNumOldUser: "+ intersIntervalNumOldUser + ";numShowAfterIntersOldUser: " + numShowAfterIntersOldUser);
            // 检查连续跳过次数是否已达上限
            if(numShowAfterIntersOldUser > 0 && intersIntervalNumOldUser > 0 && intersIntervalNumOldUser <= numShowAfterIntersOldUser ) {
                intersIntervalNumOldUser ++;
                return true;
            }
            
            Log.d("inters numInterFlag time: "+ Math.abs(currentTime - lastShowTime) + ";timeIntersShowAfterOldUser: " + timeIntersShowAfterOldUser);
            // 检查展示时间间隔
            if( timeIntersShowAfterOldUser > 0 && Math.abs(currentTime - lastShowTime) < timeIntersShowAfterOldUser ) {
                return true;
            }
        }
        
        // 奖励广告保护期检查 - 在奖励展示后10秒内不展示插屏
        if(lastRewardTime > 0) {
            Log.d("numVideoInterFlag time: "+ Math.abs(currentTime - lastRewardTime) + ";timeIntersShowAfterReward: " + 10000);
            if (Math.abs(currentTime - lastRewardTime) < 10000) {
                return true;
            }
        }
        
        Log.d("inters enable ================================ true");
        return false;
    }
    public static volatile InterstitialManager instance;
    
    /**
     * 判断是否应该停止加载（有过多正在加载的广告）
     * @return true=应该停止，false=应该继续
     * 
     * 策略：超过3个插屏广告处于加载状态时停止加载
     */
    public final boolean isLoadLimitReached() {
        // Only IntersVideo ads are counted, and null entries are skipped. The method returns true
        // as soon as a fourth ad is loading.
        int loadingCount = 0;
        for (BaseAdController adController : (List<BaseAdController>) intersAds) {
            if (adController != null && adController.isLoading()) {
                loadingCount++;
                if (loadingCount > 3) {
                    Log.d("idle inters ============================== load limit");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断插屏广告是否已准备好
     * @return true=准备好，false=未准备好
     */
    public boolean isShowAvailable() {
        // The first call starts the loaders and reports false even if an ad is ready. Later calls
        // also fall back to AdErrorReporter.isAvailable().
        if (!loadStarted) {
            startIdleLoad();
            return false;
        }
        return hasReadyAd() || AdErrorReporter.getInstance().isAvailable();
    }
    /**
     * 关闭加载线程
     */
    public void shutdown(){
        // Waits up to one second for running tasks, then forces a stop. The interrupt flag is
        // restored if the wait is interrupted. After this, startIdleLoad and scheduleEnqueue do
        // nothing.
        if (scheduler != null && !scheduler.isShutdown()) {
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

    /**
     * 标记最后一次奖励广告展示时间
     * 调用时机：AdInstanceImpl 在 rewarded=true 且 onAdClose 时
     */
    public void markRewardShown() {
        this.lastRewardTime = System.currentTimeMillis();
    }
    /**
     * 启动后台加载调度器
     * 
     * 功能：
     * - 延迟0.5秒后，每次间隔1.5秒检查一次加载队列
     * - 当队列中有广告、未超过加载限制且当前广告不在加载中时，加载下一个
     */
    public void startIdleLoad() {
        // Only the first call schedules anything. It also starts NativeAdManager's loader.
        if(!loadStarted&&!scheduler.isShutdown()){
            loadStarted = true;
            Log.d("idle inters and native ============================== load start");
            NativeAdManager.getInstance().startIdleLoader();
            scheduler.scheduleWithFixedDelay(() -> {
                // Each tick loads at most one ad and skips the tick if the queue is empty, four
                // interstitials are loading, or the previous ad is still pending. The first tick
                // comes after 500 ms; later ticks start 1500 ms after the previous one ends.
                if ( adQueue.isEmpty()) {
                    return;
                }
                if (isLoadLimitReached()) {
                    return;
                }
                if (loadingAd != null && loadingAd.isLoadPending()) {
                    return;
                }
                loadNextAd();
            },500, 1500L, TimeUnit.MILLISECONDS);
        }
    }
    /**
     * 展示回调 - 在广告展示时由 AdInstanceImpl 调用
     * 
     * 功能：
     * - 设置频率控制计数器
     * - 更新最后展示时间
     */
    public void onInterShown() {
        Log.d("inters update ================================ show");
        // Both skip windows are opened whichever user type applies, but only when the matching
        // config value is positive.
        if(numShowAfterIntersNewUser>0){
            intersIntervalNumNewUser = 1;
        }
        if(numShowAfterIntersOldUser>0){
            intersIntervalNumOldUser = 1;
        }
        lastShowTime = System.currentTimeMillis();
    }
    /**
     * 加载队列中的下一个广告
     */
    public final void loadNextAd() {
        synchronized (adQueue) {
            Log.d("idle inters ============================== load size:" + adQueue.size());
            if (adQueue.isEmpty()) {
                return;
            }
            // Removes the ad from the queue before reload. It comes back only through addToQueue,
            // for example after a failure or a close.
            loadingAd = (BaseAdController) adQueue.pollFirst();
            if (loadingAd != null) {
                loadingAd.reload();
            }
        }
    }
    /**
     * 选择广告 - 按优先级/竞价选择已就绪的广告
     * 
     * 支持两种策略：
     * - 竞价策略（bidding=true）：按收入比较，选择收入最高的
     * - 标准策略（bidding=false）：按优先级顺序，选择第一个准备好的
     */
    public BaseAdController selectAd() {
        boolean isNativeFirst = NativeAdManager.getInstance().isFirstShow();
        Log.i("select ==================== =================== native first flag：" + isNativeFirst);
        if (AdManager.getInstance().getBidding()) {
            // Starting at -1 lets any ready ad with revenue of 0 or more win. The comparison is
            // strict, so on equal revenue the ad seen earlier in the native-first or inters-first
            // scan wins. Native entries use shouldLoad, while interstitial entries use isReady.
            double maxRevenue = -1;
            BaseAdController bestAd = null;
            int n = Math.max(intersAds.size(), nativeInters.size());
            for (int i = 0; i < n; i++) {
                if(isNativeFirst){
                    if(i < nativeInters.size()){
                        Log.i("native bidding ad ==================== revenue:"+String.format("%.10f",((BaseAdController)nativeInters.get(i)).getRevenue())+", posId:"+((BaseAdController)nativeInters.get(i)).getPosId()+", type:"+((BaseAdController)nativeInters.get(i)).getAdInstType()+", channel:"+((BaseAdController)nativeInters.get(i)).getChannel());
                        if(((BaseAdController)nativeInters.get(i)).shouldLoad() && ((BaseAdController)nativeInters.get(i)).getRevenue() > maxRevenue){
                            maxRevenue = ((BaseAdController)nativeInters.get(i)).getRevenue();
                            bestAd = (BaseAdController) nativeInters.get(i);
                        }
                    }
                    if(i < intersAds.size()){
                        Log.i("inters bidding ad ==================== revenue:"+String.format("%.10f",((BaseAdController)intersAds.get(i)).getRevenue())+", posId:"+((BaseAdController)intersAds.get(i)).getPosId()+", type:"+((BaseAdController)intersAds.get(i)).getAdInstType()+", channel:"+((BaseAdController)intersAds.get(i)).getChannel());
                        if(((BaseAdController)intersAds.get(i)).isReady() && ((BaseAdController)intersAds.get(i)).getRevenue() > maxRevenue){
                            maxRevenue = ((BaseAdController)intersAds.get(i)).getRevenue();
                            bestAd = (BaseAdController) intersAds.get(i);
                        }
                    }
                }else{
                    if(i < intersAds.size()){
                        Log.i("inters bidding ad ==================== revenue:"+String.format("%.10f",((BaseAdController)intersAds.get(i)).getRevenue())+", posId:"+((BaseAdController)intersAds.get(i)).getPosId()+", type:"+((BaseAdController)intersAds.get(i)).getAdInstType()+", channel:"+((BaseAdController)intersAds.get(i)).getChannel());
                        if(((BaseAdController)intersAds.get(i)).isReady() && ((BaseAdController)intersAds.get(i)).getRevenue() > maxRevenue){
                            maxRevenue = ((BaseAdController)intersAds.get(i)).getRevenue();
                            bestAd = (BaseAdController) intersAds.get(i);
                        }
                    }
                    if(i < nativeInters.size()){
                        Log.i("native bidding ad ==================== revenue:"+String.format("%.10f",((BaseAdController)nativeInters.get(i)).getRevenue())+", posId:"+((BaseAdController)nativeInters.get(i)).getPosId()+", type:"+((BaseAdController)nativeInters.get(i)).getAdInstType()+", channel:"+((BaseAdController)nativeInters.get(i)).getChannel());
                        if(((BaseAdController)nativeInters.get(i)).shouldLoad() && ((BaseAdController)nativeInters.get(i)).getRevenue() > maxRevenue){
                            maxRevenue = ((BaseAdController)nativeInters.get(i)).getRevenue();
                            bestAd = (BaseAdController) nativeInters.get(i);
                        }
                    }
                }

            }
            return bestAd;
        }
        // Without bidding, the first ready ad wins, going index by index through the two lists.
        // For example, inters [I0,I1] and natives [N0] without native-first are checked I0, N0,
        // I1.
        int n = Math.max(intersAds.size(), nativeInters.size());
        for (int i = 0; i < n; i++) {
            if(isNativeFirst){
                if(i < nativeInters.size()){
                    boolean ready = ((BaseAdController)nativeInters.get(i)).shouldLoad();
                    if(ready){
                        Log.i("native select ==================== index:"+i+", posId:"+((BaseAdController)nativeInters.get(i)).getPosId()+", type:"+((BaseAdController)nativeInters.get(i)).getAdInstType());
                        return (BaseAdController) nativeInters.get(i);
                    }
                }
                if(i < intersAds.size()){
                    boolean ready = ((BaseAdController)intersAds.get(i)).shouldLoad();
                    if(ready){
                        Log.i("inter select ==================== index:"+i+", posId:"+((BaseAdController)intersAds.get(i)).getPosId()+", type:"+((BaseAdController)intersAds.get(i)).getAdInstType());
                        return (BaseAdController) intersAds.get(i);
                    }
                }
            }else{
                if(i < intersAds.size()){
                    boolean ready = ((BaseAdController)intersAds.get(i)).shouldLoad();
                    if(ready){
                        Log.i("inter select ==================== index:"+i+", posId:"+((BaseAdController)intersAds.get(i)).getPosId()+", type:"+((BaseAdController)intersAds.get(i)).getAdInstType());
                        return (BaseAdController) intersAds.get(i);
                    }
                }
                if(i < nativeInters.size()){
                    boolean ready = ((BaseAdController)nativeInters.get(i)).shouldLoad();
                    if(ready){
                        Log.i("native select ==================== index:"+i+", posId:"+((BaseAdController)nativeInters.get(i)).getPosId()+", type:"+((BaseAdController)nativeInters.get(i)).getAdInstType());
                        return (BaseAdController) nativeInters.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据登录天数设置插屏最小展示间隔
     * 
     * 格式："天数,秒数" 或 "起始天-结束天,秒数"，以 ";" 分隔，例如：
     * - "1,30;2-7,60" = 第1天间隔30秒；第2-7天间隔60秒
     * 
     * @param inter 时间段配置字符串
     */
    public final void setInterShowInterval(String inter) {
        try {
            // loginDay is a double compared with int days, so only whole-day values equal a single
            // day, and ranges are inclusive. A null or empty string, or one without a comma,
            // changes nothing.
            double loginDayVal = SDKManager.getInstance().getLoginDay();
            Log.d("inters setInterShowInterval ================================ data:" + inter + ", loginDay:" + loginDayVal);

            if (TextUtils.isEmpty(inter) || !inter.contains(",")) {
                return;
            }

            // 分割不同的时间段配置
            String[] dayTimeArray = inter.split(";");
            // For the input "1,30;2-7,60" on day 3, the first segment does not match, and 2–7
            // contains 3, so timeIntersShowAfterOldUser becomes 60000. Day 1 writes the new-user
            // interval and any other day writes the old-user one. A later matching segment
            // overwrites an earlier one.
            for (String s : dayTimeArray) {
                // 解析时间段格式
                if (s.contains("-")) {
                    // 处理日期范围格式，如300-400,30
                    String[] dayArray = s.split(",")[0].split("-");
                    int startDay = Integer.parseInt(dayArray[0]);
                    int endDay = Integer.parseInt(dayArray[1]);

                    // 检查当前登录天数是否在范围内
                    if (loginDayVal >= startDay && loginDayVal <= endDay) {
                        int timeVal = Integer.parseInt(s.split(",")[1]);
                        if (loginDayVal == 1) {
                            timeIntersShowAfterNewUser = timeVal * 1000;
                        } else {
                            timeIntersShowAfterOldUser = timeVal * 1000;
                        }
                        Log.d("inters setInterShowInterval ================================  time1:" + timeIntersShowAfterNewUser + ", time2:" + timeIntersShowAfterOldUser);
                    }
                } else {
                    // 处理单个日期格式，如200,40
                    int targetDay = Integer.parseInt(s.split(",")[0]);
                    if (targetDay == loginDayVal) {
                        int timeVal = Integer.parseInt(s.split(",")[1]);
                        if (loginDayVal == 1) {
                            timeIntersShowAfterNewUser = timeVal * 1000;
                        } else {
                            timeIntersShowAfterOldUser = timeVal * 1000;
                        }
                        Log.d("inters setInterShowInterval ================================  time1:" + timeIntersShowAfterNewUser + ", time2:" + timeIntersShowAfterOldUser);
                    }
                }
            }
        } catch (Exception e) {
            // A malformed segment throws while being parsed and ends the loop, so later segments
            // are ignored but earlier ones keep their effect.
            e.printStackTrace();
        }
    }

    /**
     * 增加新用户跳过计数
     * 
     * 功能：
     * 1. 增加内存计数器
     * 2. 保存到持久化存储（跨应用重启保存）
     * 
     * 调用时机：shouldSkipInters() 中新用户跳过次数未达上限时
     */
    public final void incrementInterFlag() {
        // The value is saved under KEY_INTERS_FLAG, and the constructor reads it back on the next
        // launch.
        numInterFlag++;
        // 持久化，下次启动时在构造函数中读取
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), KEY_INTERS_FLAG, numInterFlag);
    }

    /**
     * 将广告加入加载队列
     */
    public final void addToQueue(BaseAdController ad, boolean isTailAppend) {
        synchronized (adQueue) {
            // The contains check keeps one entry per ad. isTailAppend false puts the ad at the
            // head so it loads next.
            if (!adQueue.contains(ad)) {
                if (isTailAppend) {
                    adQueue.addLast(ad);
                } else {
                    adQueue.addFirst(ad);
                }
            }
        }
    }
    /**
     * 展示广告
     *
     * @param name 场景名称
     */
    public void showAd(String name) {
        // The first request only starts loading and is dropped. This method does not itself call
        // shouldSkipInters.
        if (!loadStarted) {
            startIdleLoad();
            return;
        }
        // The request is reported before selection, so requests that find no ready ad are counted
        // too. A null selection is forwarded to AdManager as not ready.
        AdErrorReporter.getInstance().onShowRequest();
        // 选择一个已准备好的广告
        BaseAdController adController = selectAd();
        if (adController != null) {
            adController.setScene(name);
            adController.show();
        } else {
            AdManager.getInstance().onShowNotReady(AdType.Inters);
        }
    }
    /**
     * 延迟将广告加入加载队列
     */
    public void scheduleEnqueue(long delayMillis, BaseAdController adController, boolean tailAppend) {
        // Requests made after shutdown are dropped silently. Otherwise addToQueue runs on the
        // scheduler thread once the delay has passed.
        if (scheduler.isShutdown()) return;
        scheduler.schedule(() -> {
            addToQueue(adController, tailAppend);
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
