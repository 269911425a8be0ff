/*
 * Singleton that decides whether an ad may be shown and then routes the request to a loaded slot
 * from AdManager's per-type map or to BannerManager. init must run first: it stores the context,
 * rolls the daily counters and reloads counters kept under StoreUtils keys. initRometeConfig then
 * replaces the limits and rule strings from a remote JSON object and reports the keys it used.
 * show() runs isLimited, picks a slot by highest revenue or through the old-user inters rule, and
 * falls back to BannerManager when no slot is ready. The lifecycle methods forward onCreate,
 * onResume, onPause and onDestroy to every slot of every ad type.
 */
package com.ey.sdk.base.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ey.sdk.base.app.ApplicationHolder;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.common.utils.ToolUtils;
import com.ey.sdk.base.core.ad.manager.AdConfigManager;
import com.ey.sdk.base.core.ad.manager.AdManager;
import com.ey.sdk.base.core.ad.manager.AdSlot;
import com.ey.sdk.base.core.ad.manager.BannerManager;
import com.ey.sdk.base.core.ad.manager.EventReporter;
import com.ey.sdk.base.core.ad.manager.FirebaseManager;
import com.ey.sdk.base.model.AdInstType;
import com.ey.sdk.base.model.AdType;
import com.ey.sdk.base.model.EasyParams;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All fields are public and mutable. Callers share one instance through getInstance, so any field
 * change is seen by every caller.
 */
public class UgAdControl {

    /**
     * Assigned only in init. Every StoreUtils and ToolUtils call below passes this value, so those
     * methods rely on init having run first.
     */
    public Context context;
    // ad limit control
    public String adUserChangeControl = "0;0;0;0;0;0";
    /**
     * Milliseconds. isLimited blocks an inters while less than this time has passed since
     * lastVideoShowTime. The remote value is in seconds, so 10 becomes 10000.
     */
    public int intersAfterRewardTime = 10 * 1000;
    /**
     * Set by setLastVideoShow. While it is 0, isLimited skips the reward gap check entirely.
     */
    public long lastVideoShowTime = 0;
    /**
     * While interShowCount is below this value, isLimited blocks a new user's inters request and
     * counts it. With 0, nothing is blocked this way.
     */
    public int newUserInterLimit = 0;
    /**
     * Compared with oldUserInterAttempts, which lives only in memory, so the old-user blocking
     * starts over in each process.
     */
    public int oldUserInterLimit = 0;
    /**
     * Written by addAdCount for inters. It starts at 0, so the first interval check measures from
     * the epoch and always passes.
     */
    public long lastInterShowTime = 0;
    /**
     * Stored under "numIntersFlag". It grows only when isLimited blocks a new-user request, and
     * refreshDailyCounters never resets it.
     */
    public int interShowCount = 0;
    /**
     * Warm-up counter for isOldUserAdAllowed. It is kept only in memory and advances only on calls
     * that already meet the day rule.
     */
    public int oldUserInterCount = 0;
    /**
     * Incremented by every old-user inters check in isLimited, whether or not that call ends up
     * blocked.
     */
    public int oldUserInterAttempts = 0;
    /**
     * Today's old-user native shows, stored under "intersOldShowNum". refreshDailyCounters sets it
     * to 0 on a new day, and isOldUserAdAllowed compares it with the rule's daily cap.
     */
    public int oldUserInterShowCount = 0;
    /**
     * Today's native shows, stored under "nativeShowNum" and reset on a new day. isNativeLimited
     * compares it with the rule's daily cap.
     */
    public int nativeShowCount = 0;
    /**
     * In-memory warm-up counter for isNativeLimited, counted the same way as oldUserInterCount.
     */
    public int nativeAdCount = 0;
    /**
     * Minimum gap in milliseconds between inters for new users. The remote value in seconds is
     * multiplied by 1000, and 0 turns the check off.
     */
    public int newUserInterIntervalTime = 10 * 1000;
    /**
     * The old-user counterpart of newUserInterIntervalTime, in the same unit.
     */
    public int oldUserInterIntervalTime = 10 * 1000;

    /**
     * Passed through raw by getAdNativeInterStyle and not parsed here.
     */
    public String adNativeInterStyle = "3;1;1;0";

    /**
     * Four semicolon-separated integers: switch (1 is on), minimum days since first start, warm-up
     * checks to skip, and daily show cap. isOldUserAdAllowed parses them.
     */
    public String oldUserAdRule = "0;0;0;0";
    /**
     * Same four-field format, read by isNativeLimited. With the default switch of 0, native ads
     * are always limited.
     */
    public String nativeAdRule = "0;0;0;0";

    /**
     * Updated only by setAdUserOldStyle, from a non-zero first field of a well-formed four-field
     * rule.
     */
    public boolean oldUserStyleEnabled = false;
    public int revenueUploadPercent = 100;
    /**
     * isCanReportEvent rejects any event level below this value.
     */
    public int eventReportLevel = 5;

    /**
     * Seconds, from the init params. getReloadDelayTime returns it in milliseconds.
     */
    public int reloadDelaySeconds = 0;

    /**
     * Matched by substring in isCanReportEvent. A list that contains "all" lets every country
     * through.
     */
    public String eventCountries = "br;vn;mx;us;ar;th;es;tr;de;fr;it;in;gb";
    /**
     * When empty, isCanReportEvent skips the country check.
     */
    public String countryCode = "";
    /**
     * Events are dropped while the app's version code is below this value. The default of 0 lets
     * every version pass.
     */
    public int eventMinVersion = 0;

    public String gaid = "";

    /**
     * Set to the opposite of the last show request that reached setBannerHideAndShow, so it is
     * true after a hide.
     */
    public boolean bottomFlag = false;

    public boolean bannerFull = false;
    public boolean openCloseEnabled = true;
    public int adCloseCount = 1;

    public boolean promoteFcFlag = true;

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static UgAdControl instance = null;

    public String bannerPos = "";

    public long lastBannerShowTime = 0;

    public boolean reportEnabled = false;

    public static UgAdControl getInstance() {
        if (instance == null) {
            // Only the first call creates the object. Later calls return the same one, fields
            // included.
            instance = new UgAdControl();
        }
        return instance;
    }

    public void init(Context context, EasyParams params) {
        // This assignment must come before refreshDailyCounters, because that method reads and
        // writes StoreUtils with this context.
        this.context = context;
        // update the login day and reset the daily show counters
        refreshDailyCounters();
        // init params
        interShowCount = StoreUtils.getInt(context, "numIntersFlag", 0);
        // Read after the daily refresh, so on a new day the zero just stored is what gets loaded.
        oldUserInterShowCount = StoreUtils.getInt(context, "intersOldShowNum", 0);
        nativeShowCount = StoreUtils.getInt(context, "nativeShowNum", 0);
        AdConfigManager.getInstance().init(params);

        // Each param overrides the field default only when the key is present.
        if (params.contains("banner_full")) {
            bannerFull = params.getBoolean("banner_full");
        }

        if (params.contains("reload_delay_time")) {
            reloadDelaySeconds = params.getInt("reload_delay_time");
        }

        Log.d("control ==================== banner full:" + bannerFull + " reloadDelayTime:" + reloadDelaySeconds);
    }

    /**
     * 获取默认配置
     *
     * @return 默认配置
     */
    public Map<String, Object> getDefConfig() {
        // A new map is built on each call. The interval values are in seconds, the form
        // initRometeConfig multiplies by 1000.
        Map<String, Object> sendMap = new HashMap<>();
        sendMap.put("ad_user_change_control", "0;0;0;0;0;0");
        sendMap.put("time_intersshow_after_inters_newuser", 10);
        sendMap.put("time_intersshow_after_inters_olduser", 10);
        sendMap.put("num_intersshow_newuser", 0);
        sendMap.put("num_intersshow_olduser", 0);
        sendMap.put("event_report_level", 5);
        sendMap.put("ad_native_inters_style", "3;1;1;0");
        return sendMap;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void initRometeConfig(JSONObject object) {

        Log.d("initRometeConfig ===================== " + object.toString());
        try {
            // The whole object goes to AdConfigManager before any key is matched here.
            AdConfigManager.getInstance().applyRemoteConfig(object);

            JSONObject ufaObject = new JSONObject();
            // Each key is matched by substring in the branch order below, and the first branch
            // that matches wins. An exception such as getInt on a non-number leaves earlier fields
            // changed, skips the remaining keys and skips the report.
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                String key = it.next();

                boolean isUfa = false;

                if (key.contains("ad_user_change_control")) {
                    adUserChangeControl = object.getString(key);
                    isUfa = true;
                } else if (key.contains("time_intersshow_after_reward")) {
                    // Seconds are converted to milliseconds, so 15 becomes 15000.
                    intersAfterRewardTime = 1000 * object.getInt(key);
                    isUfa = true;
                } else if (key.contains("time_intersshow_after_inters_newuser")) {
                    newUserInterIntervalTime = 1000 * object.getInt(key);
                    isUfa = true;
                } else if (key.contains("time_intersshow_after_inters_olduser")) {
                    oldUserInterIntervalTime = 1000 * object.getInt(key);
                    isUfa = true;
                } else if (key.contains("num_intersshow_newuser")) {
                    newUserInterLimit = object.getInt(key);
                    isUfa = true;
                } else if (key.contains("num_intersshow_olduser")) {
                    oldUserInterLimit = object.getInt(key);
                    isUfa = true;
                } else if (key.contains("percent_revenue_upload")) {
                    revenueUploadPercent = object.getInt(key);
                    isUfa = true;
                } else if (key.contains("event_report_level")) {
                    eventReportLevel = object.getInt(key);
                    isUfa = true;
                } else if (key.contains("ad_native_inters_style")) {
                    adNativeInterStyle = object.getString(key);
                    isUfa = true;
                } else if (key.contains("nativeinters_adx")) {
                    nativeAdRule = object.getString(key);
                    isUfa = true;
                } else if (key.contains("olduser_adx")) {
                    // optString is used here and the parsing is left to setAdUserOldStyle, which
                    // ignores an empty value.
                    setAdUserOldStyle(object.optString(key));
                    isUfa = true;
                } else if (key.contains("event_country")) {
                    // Lowercased because isCanReportEvent matches case-sensitively. A code set
                    // through setCountryCode matches only if it is lowercase too.
                    eventCountries = object.getString(key).toLowerCase();
                    isUfa = true;
                } else if (key.contains("adclose_switch")) {
                    openCloseEnabled = object.getBoolean(key);
                    isUfa = true;
                } else if (key.contains("adclose_count")) {
                    isUfa = true;
                    adCloseCount = object.getInt(key);
                } else if (key.contains("event_version")) {
                    eventMinVersion = object.getInt(key);
                    isUfa = true;
                } else if (key.contains("banner_pos")) {
                    bannerPos = object.getString(key);
                    isUfa = true;
                } else if (key.contains("promote_fc_flag")) {
                    promoteFcFlag = object.getBoolean(key);
                    isUfa = true;
                }

                // Every matched key is copied into the report object under its own name.
                if (isUfa) {
                    ufaObject.put(key, object.getString(key));
                }
            }

            // The report is sent only when at least one key matched, and the available runtime
            // memory is added to it.
            if (ufaObject.length() > 0) {
                ufaObject.put("system_runtime_memory", ToolUtils.getAvailRuntimeMemory(context));
                Log.d("track user RometeConfig ===================== " + ufaObject);
                EventReporter.getInstance().trackUserConfig(ufaObject.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initFirebase(Context context, boolean debug) {
        // Runs on its own, without init: the Firebase setup first, then the event reporter, both
        // given the passed context.
        FirebaseManager.getInstance().init(context, debug);
        EventReporter.getInstance().init(context);
    }

    public void onResume() {

        // Forwards onResume to every slot of every ad type. The raw types are cast to
        // List<AdSlot>.
        Iterator it = AdManager.getInstance().getAdMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            List<AdSlot> value = (List<AdSlot>) entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                value.get(i).onResume();
            }
        }
    }

    /**
     * Uses the two fields of adUserChangeControl for the instance type. For "1;3;0;0;2;5",
     * IntersVideo gives (1,3), a count rule, and NativeInters gives (2,5), a login-day rule. A
     * zero in either field, a string without six parts, or any other instance type returns false.
     * A non-numeric field throws NumberFormatException.
     */
    public boolean isNewUserId(AdType type, AdInstType adInstType) {
        int loadTimeType = 0;
        int countOrTime = 0;
        boolean isFlag = false;
        String[] adControl = adUserChangeControl.split(";");
        if (adControl.length == 6) {
            switch (adInstType) {
                case IntersVideo:
                    // inters or video value
                    loadTimeType = Integer.parseInt(adControl[0]);
                    countOrTime = Integer.parseInt(adControl[1]);
                    break;
                case Video:
                    // inters or video value
                    loadTimeType = Integer.parseInt(adControl[2]);
                    countOrTime = Integer.parseInt(adControl[3]);
                    break;
                case NativeInters:
                    // native value
                    loadTimeType = Integer.parseInt(adControl[4]);
                    countOrTime = Integer.parseInt(adControl[5]);
                    break;
            }

            if (loadTimeType > 0 && countOrTime > 0) {
                // The count rule looks up the "_count" key of the AdType argument, not of the
                // instance type.
                isFlag = isNewUserThresholdMet(type, loadTimeType, countOrTime);
            }
        }
        return isFlag;
    }

    public void showOldNative() {
        // Takes the first ready inters slot whose name contains the NativeInters instance string.
        // The daily old-user count is raised before show, and nothing happens when no slot is
        // ready.
        AdSlot adSlot = findReadyInters(AdInstType.NativeInters);
        if (adSlot != null) {
            incrementOldUserInterShowCount(context);
            adSlot.setOldNative(true);
            adSlot.show();
        }
    }

    public boolean getAdReady(AdType type) {
        // The ad map must hold a list for this type, because the list is used without a null
        // check.
        List<AdSlot> cacheAdList = AdManager.getInstance().getAdMap().get(type);
        if (cacheAdList.size() > 0) {
            for (int j = 0; j < cacheAdList.size(); j++) {
                if (cacheAdList.get(j).isReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHtFcFlag() {
        return promoteFcFlag;
    }

    public boolean getReportFlag() {
        return reportEnabled;
    }

    public void setReportEable(boolean pFlag) {
        reportEnabled = pFlag;
    }

    public String getBannerPos() {
        return bannerPos;
    }

    public String getAdNativeInterStyle() {
        return adNativeInterStyle;
    }

    public String getEcpmLevel() {
        return AdConfigManager.getInstance().getEcpmLevel();
    }

    public boolean isAutoOpen() {
        return AdConfigManager.getInstance().isAutoOpen();
    }

    public void setCountryCode(String pCode) {
        countryCode = pCode;
    }

    public int getPercentRevenueUpload() {
        return revenueUploadPercent;
    }

    public void addNumNativeShowLimit() {
        // Daily native count, checked against the cap in isNativeLimited and reset by
        // refreshDailyCounters.
        nativeShowCount = nativeShowCount + 1;
        StoreUtils.putInt(context, "nativeShowNum", nativeShowCount);
    }

    public boolean isCanReportEvent(int pEventLevel) {

        // Three gates in order: level, app version, country. With eventReportLevel 5, level 3 is
        // rejected while levels 5 and 7 go on to the version check.
        if (pEventLevel < eventReportLevel) {
            Log.e("level: " + pEventLevel + " control: " + eventReportLevel);
            return false;
        }

        // The version gate is skipped while context is null, that is, before init.
        if (context != null && ToolUtils.getAppVersionCode(context) < eventMinVersion) {
            Log.e("versionMin: " + eventMinVersion + " control: " + ToolUtils.getAppVersionCode(context));
            return false;
        }

        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(eventCountries)) {
            // This is a substring test on the whole list string, not a check of each entry. A list
            // containing "all" passes every country.
            if (!eventCountries.contains("all") && !eventCountries.contains(countryCode)) {
                Log.e("countryCode: " + countryCode + " control: " + eventCountries);
                return false;
            }
        }
        return true;
    }

    public boolean isReady(AdType pAdType) {
        Log.d("isReady ================================ adType:" + pAdType.getAdType());

        // Inters counts as ready whenever AdConfigManager reports auto-open, even with no loaded
        // slot.
        if (pAdType.equals(AdType.Inters) && AdConfigManager.getInstance().isAutoOpen()) {
            return true;
        } else if (hasReadyAd(pAdType)) {
            Log.d(pAdType.getAdType() + " getAdEnable ============================= flag:true");
            return true;
        } else {
            Log.d(pAdType.getAdType() + " getAdEnable ============================= flag:false");
            return false;
        }
    }

    public void setAdUserOldStyle(String pData) {

        // The raw string is stored even when empty or malformed. The enable flag changes only for
        // exactly four fields, so a bad value keeps the previous flag.
        oldUserAdRule = pData;
        if (!TextUtils.isEmpty(oldUserAdRule)) {
            String[] checks = oldUserAdRule.split(";");

            if (checks.length == 4) {

                oldUserStyleEnabled = (Integer.parseInt(checks[0]) != 0);
                Log.d(" ad user old style ============================= flag:" + oldUserStyleEnabled);
            }
        }
    }

    public long getLastBannerShowTime() {
        return this.lastBannerShowTime;
    }

    public void setLastBannerShowTime(long pBannerTime) {
        this.lastBannerShowTime = pBannerTime;
    }

    public void addAdCount(String adType, String adInstType) {
        // Adds one to the stored "<type>_count" total read by isNewUserThresholdMet. This total is
        // never reset by the daily refresh.
        int currentCount = StoreUtils.getInt(context, adType + "_count", 0);
        currentCount++;
        StoreUtils.putInt(context, adType + "_count", currentCount);

        // A native-inters show is counted under both Inters and Native.
        if (adType.equals(AdType.Inters.getAdType()) && adInstType.equals(AdInstType.NativeInters.getAdInstType())) {
            int NativeCurrrentCount = StoreUtils.getInt(context, AdType.Native.getAdType() + "_count", 0);
            NativeCurrrentCount++;
            StoreUtils.putInt(context, AdType.Native.getAdType() + "_count", NativeCurrrentCount);
        }

        if (adType.equals(AdType.Inters.getAdType())) {
            // Records the time that the inters interval checks in isLimited measure from. It is
            // kept only in memory.
            this.lastInterShowTime = System.currentTimeMillis();
        }
    }

    public boolean isHaveNativeInterShow() {
        // True while any inters slot holds an ad view. A missing inters list gives false.
        boolean flag = false;
        List<AdSlot> cacheInter = AdManager.getInstance().getAdMap().get(AdType.Inters);
        if (cacheInter != null) {
            for (int i = 0; i < cacheInter.size(); i++) {
                if (cacheInter.get(i).getAdView() != null) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    public void setWaterfallName(AdInstType adInstType, String pName) {
        AdConfigManager.getInstance().setWaterfallName(adInstType, pName);
    }

    public void show(AdType pAdType, String tempInstName) {
        // A limited inters still fires AdManager.onAdClose, so the caller gets a close callback.
        // Other limited types return with no callback.
        if (isLimited(pAdType)) {
            Log.d(pAdType + " show ================================ limit");
            if (pAdType.equals(AdType.Inters)) {
                AdManager.getInstance().onAdClose(pAdType.getAdType());
            }
            return;
        }

        if (pAdType.equals(AdType.Inters) || pAdType.equals(AdType.Native)) {

            // Reported before any slot is chosen, so it also happens when no slot is found later.
            AdConfigManager.getInstance().onAdShow();
        }

        AdSlot aim = null;
        if (pAdType.equals(AdType.Inters) && oldUserStyleEnabled) {
            // old user style: prefer a ready inters video
            if (areAllInterReady() && isOldUserAdAllowed()) {
                // A ready inters video is preferred here. Otherwise the request falls back to the
                // highest-revenue slot.
                aim = findReadyInters(AdInstType.IntersVideo);
                if (aim != null) {
                    aim.setAimShow(true);
                    Log.i("show aim ================================ inters");
                } else {
                    aim = findHighestBid(pAdType);
                }
            } else {
                aim = findHighestBid(pAdType);
            }
        } else {
            aim = findHighestBid(pAdType);
        }

        if (aim != null) {
            // The slot list for a Video request can hold an inters slot. That slot is marked and
            // onAdShow is reported, since the earlier call covered only Inters and Native
            // requests.
            if (pAdType.equals(AdType.Video) && aim.getAdType().equals(AdType.Inters)) {
                aim.setVideoToInters(true);
                Log.i("show video ================================ trun inters");
                if (aim.getAdType().equals(AdType.Inters)) {

                    AdConfigManager.getInstance().onAdShow();
                }
            } else if (pAdType.equals(AdType.Native) && aim.getAdType().equals(AdType.Inters)) {
                aim.setNativeToInters(true);
            }
            // The instance name is set on the chosen slot before show.
            aim.setInstName(tempInstName);
            aim.show();

        } else {
            // With no slot found, an inters request with no BannerManager ad is closed. Every
            // other case is passed to BannerManager.showAd, even when it may hold no ad.
            if (pAdType.equals(AdType.Inters) && !BannerManager.getInstance().hasAd(pAdType.getAdType())) {
                Log.d(pAdType + " onclose ================================ no ad");
                AdManager.getInstance().onAdClose(pAdType.getAdType());
            } else {
                BannerManager.getInstance().showAd(pAdType.getAdType());
            }
        }
    }

    public void setLastVideoShow() {
        // Starts the reward gap window that isLimited checks before allowing an inters.
        lastVideoShowTime = System.currentTimeMillis();
    }

    //设置Banner显示或隐藏
    public void setBannerHideAndShow(boolean show) {
        //如果PatchAd已经在显示视频,不现实Banner
        if (show && hasPatchOrInterInstance()) {
            return;
        }

        // Not reached when a show request returns early above, so bottomFlag keeps its previous
        // value then.
        bottomFlag = !show;
        boolean canShow = false;
        List<AdSlot> adSlotList = AdManager.getInstance().getAdMap().get(AdType.Banner);
        if (adSlotList != null) {
            for (int i = 0; i < adSlotList.size(); i++) {
                AdSlot cAdSlot = adSlotList.get(i);
                if (cAdSlot.getAdView() != null) {
                    canShow = true;
                    // Every banner slot that holds a view is toggled, not just the first.
                    cAdSlot.getAdView().setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        }

        // The BannerManager view is toggled only when no slot view exists. In every other case,
        // hide included, refreshBanner is called.
        if (!canShow && BannerManager.getInstance().getBannerView() != null) {
            BannerManager.getInstance().getBannerView().setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            BannerManager.getInstance().refreshBanner(AdType.Banner.getAdType());
        }
    }

    public void setPathHideAndShow(boolean pFlag) {
        // Toggles each patch slot's view and skips slots without one. A missing patch list does
        // nothing.
        Log.i("setPathHideAndShow ==================== flag:" + pFlag);
        List<AdSlot> cacheInter = AdManager.getInstance().getAdMap().get(AdType.Patch);
        if (cacheInter != null) {
            for (int i = 0; i < cacheInter.size(); i++) {
                AdSlot cAdSlot = cacheInter.get(i);
                if (cAdSlot.getAdView() != null) {
                    cacheInter.get(i).getAdView().setVisibility(pFlag ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public boolean getOpenCloseFlag() {
        Log.i("getOpenCloseFlag ==================== flag:" + openCloseEnabled);
        return openCloseEnabled;
    }

    public int getAdCloseCount() {
        return adCloseCount;
    }

    public void hide(AdType pAdType) {
        // Calls hide on every slot of the type, ready or not. A missing list does nothing.
        List<AdSlot> cacheInter = AdManager.getInstance().getAdMap().get(pAdType);
        if (cacheInter != null) {
            for (int i = 0; i < cacheInter.size(); i++) {
                AdSlot cAdSlot = cacheInter.get(i);
                cAdSlot.hide();
            }
        }
    }

    public boolean isBannerFull() {
        return bannerFull;
    }

    public int getReloadDelayTime() {
        // Seconds from the init params, so 3 becomes 3000.
        return reloadDelaySeconds * 1000;
    }

    public boolean isMainActivity() {
        return ApplicationHolder.getForeGroundFlag();
    }

    public boolean isBottomFlag() {
        return bottomFlag;
    }

    //Pause Activity
    public void onPause() {

        // Forwards onPause to every slot of every ad type, in map order.
        Iterator it = AdManager.getInstance().getAdMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            List<AdSlot> value = (List<AdSlot>) entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                value.get(i).onPause();
            }
        }
    }

    //Exit Activity
    public void onDestroy() {

        // Forwards onDestroy to every slot. The slots stay in AdManager's map afterwards.
        Iterator it = AdManager.getInstance().getAdMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            List<AdSlot> value = (List<AdSlot>) entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                value.get(i).onDestroy();
            }
        }
    }

    //Enter Activity
    public void onCreate(Activity activity) {
        //创建Activity时都进行初始化

        Iterator it = AdManager.getInstance().getAdMap().entrySet().iterator();
        // Each slot receives the new Activity.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            List<AdSlot> value = (List<AdSlot>) entry.getValue();
            for (int i = 0; i < value.size(); i++) {
                value.get(i).onCreate(activity);
            }
        }
    }


    public final AdSlot findHighestBid(AdType pAdType) {
        // The search starts at 0 and needs strictly greater revenue, so ready slots with revenue 0
        // or below are never chosen and a tie keeps the earlier slot. For ready 0.002, unready
        // 0.005 and ready 0.003, the third slot wins. Null means none qualified.
        double eCPM = 0;
        AdSlot ePos = null;
        List<AdSlot> cacheAdList = AdManager.getInstance().getAdMap().get(pAdType);

        if (cacheAdList.size() > 0) {
            for (int j = 0; j < cacheAdList.size(); j++) {
                AdSlot cAdSlot = cacheAdList.get(j);
                Log.i("bid ad revenue ==================== adType:" + cAdSlot.getAdName() + " target:" + String.format("%.10f", cAdSlot.getRevenue()));
                if (cAdSlot.isReady() && cAdSlot.getRevenue() > eCPM) {
                    ePos = cAdSlot;
                    eCPM = cAdSlot.getRevenue();
                }
            }
        }
        return ePos;
    }


    // =============== others ===================
    public final AdSlot findReadyInters(AdInstType adInstType) {
        // List order decides the pick, not revenue. The first ready slot whose name contains the
        // instance string wins.
        List<AdSlot> cacheInter = AdManager.getInstance().getAdMap().get(AdType.Inters);
        if (cacheInter.size() > 0) {
            for (int i = 0; i < cacheInter.size(); i++) {
                AdSlot cAdSlot = cacheInter.get(i);
                if (cAdSlot.getAdName().contains(adInstType.getAdInstType())) {
                    if (cAdSlot.isReady()) {
                        return cAdSlot;
                    }
                }
            }
        }
        return null;
    }


    /**
     * True means the request is blocked. Only Inters, Native and Banner are checked, and every
     * other type is always allowed.
     */
    public final boolean isLimited(AdType pAdType) {

        if (pAdType.equals(AdType.Inters)) {
            // checked inters show rule
            long curentTime = System.currentTimeMillis();
            Log.d("getIntersEnable ================================ begin");

            if (ToolUtils.isNewUser(context)) {
                Log.d("numInterFlag: " + interShowCount + ";numIntersshowNewuser: " + newUserInterLimit);

                // With newUserInterLimit 2, calls one and two are blocked as the stored count goes
                // 0→1→2. Call three moves on to the interval check.
                if (interShowCount < newUserInterLimit) {
                    incrementNewUserInterCount(context);
                    return true;
                }

                Log.d("numInterFlag time: " + Math.abs(curentTime - lastInterShowTime) + ";timeIntersShowAfterNewUser: " + newUserInterIntervalTime);
                // Math.abs keeps a clock set backwards from producing a negative gap.
                if (newUserInterIntervalTime > 0 && (Math.abs(curentTime - lastInterShowTime) < newUserInterIntervalTime)) {
                    return true;
                }
            } else {
                // old user
                Log.d("numInterFlag: " + interShowCount + ";numIntersShowOldUser: " + oldUserInterLimit);

                // Counted before the comparison, so with oldUserInterLimit 2 the first two calls
                // in a process are blocked and the third is checked further.
                oldUserInterAttempts++;
                if (oldUserInterAttempts <= oldUserInterLimit) {
                    return true;
                }

                Log.d("numInterFlag time: " + Math.abs(curentTime - lastInterShowTime) + ";timeIntersShowAfterOldUser: " + oldUserInterIntervalTime);
                if (oldUserInterIntervalTime > 0 && (Math.abs(curentTime - lastInterShowTime) < oldUserInterIntervalTime)) {
                    return true;
                }
            }

            // Applies to new and old users alike, and only after a video has been recorded.
            if (intersAfterRewardTime > 0 && lastVideoShowTime > 0) {
                Log.d("numVideoInterFlag time: " + Math.abs(curentTime - lastVideoShowTime)
                        + ";timeIntersShowAfterReward: " + intersAfterRewardTime);
                if (Math.abs(curentTime - lastVideoShowTime) < intersAfterRewardTime) {
                    return true;
                }
            }

            Log.d("getIntersEnable flag ================================ true");
        } else if (pAdType.equals(AdType.Native)) {
            if (isNativeLimited()) {
                return true;
            }
        } else if (pAdType.equals(AdType.Banner)) {
            // A banner is blocked when AdManager reports a limit or any banner slot already holds
            // a view.
            if (AdManager.getInstance().isBannerLimited() || hasBannerInstance()) {
                return true;
            }
        }

        return false;
    }

    public final boolean isOldUserAdAllowed() {

        boolean interFlag = false;

        try {
            int isUfaControlCheckOpen;
            int oldUserLimitDays;
            int oldUserLimitShowInters;
            int oldUserEachShowLimit;

            Log.d("getOldUserAdFlag ================================ " + oldUserAdRule);
            if (TextUtils.isEmpty(oldUserAdRule)) {
                return false;
            }

            // Anything other than four fields leaves the flag false.
            String[] checks = oldUserAdRule.split(";");
            if (checks.length == 4) {
                isUfaControlCheckOpen = Integer.parseInt(checks[0]);
                oldUserLimitDays = Integer.parseInt(checks[1]);
                oldUserLimitShowInters = Integer.parseInt(checks[2]);
                oldUserEachShowLimit = Integer.parseInt(checks[3]);

                long curTime = System.currentTimeMillis();

                long nStartDay = StoreUtils.getLong(context, "UN_START_DAY", 0);

                // Days since the first start, rounded up by ceil. For example, 1.2 days gives a
                // passDay of 2.
                float subTime = (curTime - nStartDay) * 1.0f / (1000 * 60 * 60 * 24);

                int passDay = (int) Math.ceil(subTime);
                Log.d("getOldUserAdFlag ================================ subTime: " + subTime + ", passDay: " + passDay +
                        ", numInterOldFlag: " + oldUserInterCount + ", intersOldShowNum: " + oldUserInterShowCount);

                // For "1;2;3;1", once at least two days have passed, the first three qualifying
                // calls return false while oldUserInterCount climbs to 3. The fourth returns true
                // if fewer than one old-user show happened today.
                if (isUfaControlCheckOpen == 1
                        && passDay >= oldUserLimitDays
                        && oldUserInterCount >= oldUserLimitShowInters
                        && oldUserInterShowCount < oldUserEachShowLimit) {
                    interFlag = true;
                } else if (isUfaControlCheckOpen == 1 && passDay >= oldUserLimitDays && oldUserInterCount < oldUserLimitShowInters) {
                    oldUserInterCount++;
                }
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        Log.d("getOldUserAdFlag ================================ flag:" + interFlag);
        return interFlag;
    }

    public final void incrementOldUserInterShowCount(Context context) {
        // Stored at once, so the daily cap still holds after a restart on the same day.
        oldUserInterShowCount = oldUserInterShowCount + 1;
        StoreUtils.putInt(context, "intersOldShowNum", oldUserInterShowCount);
    }

    public final boolean hasBannerInstance() {
        List<AdSlot> cacheBanner = AdManager.getInstance().getAdMap().get(AdType.Banner);
        // The banner list must exist. True as soon as one slot holds a view.
        if (cacheBanner.size() > 0) {
            for (int i = 0; i < cacheBanner.size(); i++) {
                AdSlot cb = cacheBanner.get(i);
                if (cb.getAdView() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasPatchOrInterInstance() {
        // Checks patch views first, then inters views. A missing list is skipped.
        List<AdSlot> cacheInterPatch = AdManager.getInstance().getAdMap().get(AdType.Patch);
        if (cacheInterPatch != null) {
            for (int i = 0; i < cacheInterPatch.size(); i++) {
                if (cacheInterPatch.get(i).getAdView() != null) {
                    return true;
                }
            }
        }
        List<AdSlot> cacheInter = AdManager.getInstance().getAdMap().get(AdType.Inters);

        if (cacheInter != null) {
            for (int i = 0; i < cacheInter.size(); i++) {
                if (cacheInter.get(i).getAdView() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean hasReadyAd(AdType pAdType) {
        List<AdSlot> cacheAdList = AdManager.getInstance().getAdMap().get(pAdType);
        // Slots of the type are checked first, then BannerManager's own ads.
        if (cacheAdList.size() > 0) {
            for (int i = 0; i < cacheAdList.size(); i++) {
                if (cacheAdList.get(i).isReady()) {
                    return true;
                }
            }
        }
        // fall back to the banner manager's own ads
        if (BannerManager.getInstance().hasAd(pAdType.getAdType())) {
            return true;
        }
        return false;
    }

    public final boolean areAllInterReady() {

        List<AdSlot> cacheInter = AdManager.getInstance().getAdMap().get(AdType.Inters);
        // An empty list gives false, and one slot that is not ready also gives false.
        if (cacheInter.size() > 0) {
            for (int i = 0; i < cacheInter.size(); i++) {
                AdSlot cInterSlot = cacheInter.get(i);
                if (!cInterSlot.isReady()) {
                    Log.i("getInterAndNativeLoad ==================== adType:" + cInterSlot.getAdName() + " not ready!");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void incrementNewUserInterCount(Context context) {
        // Stored under "numIntersFlag", which init reads back.
        interShowCount = interShowCount + 1;
        StoreUtils.putInt(context, "numIntersFlag", interShowCount);
    }

    public final boolean isNewUserThresholdMet(AdType pAdType, int adControlType, int ufValue) {
        Log.i("new user id ==================== adType:" + pAdType + " type:" + adControlType + " vl:" + ufValue);
        // login day type
        if (adControlType != 1) {
            // Any type other than 1 compares against login days. With ufValue 3, login day 2 gives
            // true and login day 3 gives false.
            return ufValue > StoreUtils.getInt(context, "UN_LOGIN_DAY", 0);
        } else {
            // count
            return ufValue > StoreUtils.getInt(context, pAdType.getAdType() + "_count", 0);
        }
    }

    public final void refreshDailyCounters() {

        // The last start time is read before it is overwritten below.
        long oldTime = StoreUtils.getLong(context, "UN_LAST_LOGIN_DATE", 0);

        int subDay = StoreUtils.getInt(context, "UN_LOGIN_DAY", 0);

        long nowTime = System.currentTimeMillis();

        // Counts distinct days the app is started, not consecutive ones. Only the two daily show
        // counters are reset.
        if (!ToolUtils.isSameDate(oldTime, nowTime)) {

            StoreUtils.putInt(context, "UN_LOGIN_DAY", (subDay + 1));

            // if not today, reset the show num of old user.
            oldUserInterShowCount = 0;
            StoreUtils.putInt(context, "intersOldShowNum", oldUserInterShowCount);

            nativeShowCount = 0;
            StoreUtils.putInt(context, "nativeShowNum", nativeShowCount);
        }

        // Written on every call, so the next start compares against this one.
        StoreUtils.putlong(context, "UN_LAST_LOGIN_DATE", System.currentTimeMillis());

        // user initial
        boolean isFirstStart = StoreUtils.getBoolean(context, "UN_FIRST_START_GAME", true);
        if (isFirstStart) {
            // UN_START_DAY is written only once, on the first start. The passDay calculations
            // measure from it.
            StoreUtils.putBoolean(context, "UN_FIRST_START_GAME", false);
            StoreUtils.putlong(context, "UN_START_DAY", System.currentTimeMillis());
        }
    }

    /**
     * Uses the same rule format as isOldUserAdAllowed, but with the opposite sense: it returns
     * true to block.
     */
    public final boolean isNativeLimited() {

        boolean limitFlag = false;

        int isUfaControlCheckOpen;
        int oldUserLimitDays;
        int oldUserLimitShowInters;
        int oldUserEachShowLimit;

        try {
            Log.d("getNativeAdFlag ================================ " + nativeAdRule);
            if (TextUtils.isEmpty(nativeAdRule)) {
                // An empty rule, a rule without four fields, or a parse error all block native.
                return true;
            }

            String[] checks = nativeAdRule.split(";");

            if (checks.length == 4) {
                isUfaControlCheckOpen = Integer.parseInt(checks[0]);
                oldUserLimitDays = Integer.parseInt(checks[1]);
                oldUserLimitShowInters = Integer.parseInt(checks[2]);
                oldUserEachShowLimit = Integer.parseInt(checks[3]);

                long curTime = System.currentTimeMillis();

                long nStartDay = StoreUtils.getLong(context, "UN_START_DAY", 0);

                float subTime = (curTime - nStartDay) * 1.0f / (1000 * 60 * 60 * 24);

                int passDay = (int) Math.ceil(subTime);
                Log.d("getNativeAdFlag ================================ subTime: " + subTime + ", passDay: " + passDay +
                        ", numNativeFlag: " + nativeAdCount + ", nativeShowNum: " + nativeShowCount);

                // For "1;1;2;3", once at least one day has passed, the first two checks block
                // while nativeAdCount rises to 2. After that, native is allowed while fewer than
                // three native shows happened today.
                if (isUfaControlCheckOpen == 1
                        && passDay >= oldUserLimitDays
                        && nativeAdCount >= oldUserLimitShowInters
                        && nativeShowCount < oldUserEachShowLimit) {
                    limitFlag = false;
                } else {
                    if (isUfaControlCheckOpen == 1 && passDay >= oldUserLimitDays && nativeAdCount < oldUserLimitShowInters) {
                        nativeAdCount++;
                    }
                    limitFlag = true;
                }
            } else {
                limitFlag = true;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
            limitFlag = true;
        }
        Log.d("getNativeAdFlag ================================ limit flag:" + limitFlag);
        return limitFlag;
    }
}
