package com.ey.sdk.base.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ey.sdk.base.ad.control.ActivityStack;
import com.ey.sdk.base.ad.control.AdManager;
import com.ey.sdk.base.ad.control.CloudPluginManager;
import com.ey.sdk.base.ad.control.InterstitialManager;
import com.ey.sdk.base.ad.control.PluginConfig;
import com.ey.sdk.base.ad.control.PluginInitializer;
import com.ey.sdk.base.ad.control.RewardControl;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.ISDKListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The SDK's start: init with the application, then onCreate with the main activity. It keeps the
 * login state and the remote config that the ad rules read.
 */
public class SDKManager {
    /**
     * The remote-config keys read here; the ad controllers read their own.
     */
    private static final String[] CONFIG_KEYS = {"ad_user_change_control", "ad_native_inters_style",
            "nativeinters_adx", "native_other_same", "native_enable", "ad_click_close"};

    public static volatile SDKManager instance;
    public Application application;
    public Activity mainActivity;
    public ISDKListener listener;
    public long lastLoginTime;
    public int loginDay;
    public final List<PluginConfig> plugins = new ArrayList<>();
    /**
     * Every recognised key of the fetched config, as a string.
     */
    public final JSONObject remoteConfig = new JSONObject();
    /**
     * Config fetched before the ad controllers exist; onCreate applies it.
     */
    public JSONObject pendingConfig;
    public boolean adsCreated = false;

    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records the login before any plug-in starts, then starts the plug-ins that need only the
     * application and asks the cloud plug-ins for their config.
     */
    public void init(Application application, ISDKListener listener) {
        Log.i("sdk init ============================= begin");
        this.application = application;
        this.listener = listener;
        recordLogin(application);
        application.registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        AdManager.getInstance().setAdListener(listener);
        PluginInitializer.getInstance().init(application);
        CloudPluginManager.getInstance().requestCloudConfig(this::onCloudConfig);
    }

    /**
     * Starts the activity plug-ins and creates the ad controllers, then applies any config that
     * came before them.
     */
    public synchronized void onCreate(Activity activity) {
        Log.i("sdk onCreate ============================= " + activity.getClass().getName());
        mainActivity = activity;
        PluginInitializer.getInstance().initPlugins(activity);
        AdManager.getInstance().init(activity);
        adsCreated = true;
        if (pendingConfig != null) {
            applyConfig(pendingConfig);
            pendingConfig = null;
        }
    }

    /**
     * Login day counts the distinct dates the SDK started on; a new date also restarts the daily
     * native show count.
     */
    public final void recordLogin(Context context) {
        lastLoginTime = System.currentTimeMillis();
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(lastLoginTime)));
        loginDay = StoreUtils.getInt(context, "UN_LOGIN_DAY", 0);
        if (StoreUtils.getInt(context, "UN_LAST_LOGIN_DATE", 0) != today) {
            loginDay++;
            StoreUtils.putInt(context, "UN_LOGIN_DAY", loginDay);
            StoreUtils.putInt(context, "UN_LAST_LOGIN_DATE", today);
            StoreUtils.putInt(context, "nativeShowNum", 0);
        }
        Log.d("sdk login ============================= day:" + loginDay);
    }

    /**
     * SDKManager's own keys are kept at once, since creating the ad controllers reads them; the
     * controllers' config waits for them, and a later answer adds its keys.
     */
    public synchronized void onCloudConfig(JSONObject config) {
        Log.d("cloud config ============================= " + config);
        if (config == null) {
            return;
        }
        keepOwnKeys(config);
        if (adsCreated) {
            applyConfig(config);
            return;
        }
        try {
            if (pendingConfig == null) {
                pendingConfig = new JSONObject();
            }
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                pendingConfig.put(key, config.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keepOwnKeys(JSONObject config) {
        try {
            for (String key : CONFIG_KEYS) {
                if (config.has(key)) {
                    remoteConfig.put(key, config.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyConfig(JSONObject config) {
        InterstitialManager.getInstance().applyConfig(config, remoteConfig);
        RewardControl.getInstance().parseRewardConfig(config, remoteConfig);
        Log.d("remote config ============================= " + remoteConfig);
    }

    public void addPlugins(List<PluginConfig> configs) {
        plugins.addAll(configs);
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public ISDKListener getListener() {
        return listener;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public int getLoginDay() {
        return loginDay;
    }

    /**
     * A user is new on the first day the SDK started.
     */
    public boolean isNewUser() {
        return loginDay <= 1;
    }

    /**
     * "ad_user_change_control" holds "kind;value" pairs for IntersVideo, Reward and NativeInters.
     * Kind 1 keeps the user new while fewer than value ads of that type were shown; any other kind
     * while fewer than value login days have passed. A zero in a pair, another type or a malformed
     * rule gives false.
     */
    public boolean isNewUserId(AdInstType type) {
        String[] rule = remoteConfig.optString("ad_user_change_control", "0;0;0;0;0;0").split(";");
        int at;
        switch (type) {
            case IntersVideo:
                at = 0;
                break;
            case Reward:
                at = 2;
                break;
            case NativeInters:
                at = 4;
                break;
            default:
                return false;
        }
        if (rule.length != 6) {
            return false;
        }
        try {
            int kind = Integer.parseInt(rule[at]);
            int value = Integer.parseInt(rule[at + 1]);
            if (kind <= 0 || value <= 0) {
                return false;
            }
            int used = kind == 1 ? StoreUtils.getInt(application, type.getAdInstType() + "_count", 0) : loginDay;
            return value > used;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
    }

    public int getImputeFlag(Context context) {
        return StoreUtils.getInt(context, "IMPUTE_INIT_FLAG", 0);
    }

    /**
     * "ad_click_close" lists the slot types, by name, whose ad activity closes after a click.
     */
    public boolean getClickCloseFlag(AdInstType type) {
        return Arrays.asList(remoteConfig.optString("ad_click_close").split(";")).contains(type.getAdInstType());
    }

    public String getAdNativeInterStyle() {
        return remoteConfig.optString("ad_native_inters_style", "3;1;1;0");
    }

    public String getNativeInterRule() {
        return remoteConfig.optString("nativeinters_adx", "0;0;0;0");
    }

    public boolean getNativeOtherSame() {
        return remoteConfig.optBoolean("native_other_same", false);
    }

    /**
     * "native_enable" lists the network tags (ach, mch, ych, other) whose natives keep the plain
     * close; the others get the compact close.
     */
    public boolean getNativeEnable(String tag) {
        return Arrays.asList(remoteConfig.optString("native_enable", "ach;mch;ych;other").split(";")).contains(tag);
    }
}
