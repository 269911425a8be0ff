/*
 * Holds the state that ad controllers share and forwards lifecycle calls to an IBBaseAd
 * implementation that AdManager supplies. A null ad makes every delegating method do nothing or
 * return null, false or 0.0. Callers must run init first: it stores the activity, channel and
 * parameters, looks up and initializes the ad, attaches the event listener, and then calls
 * onCreate. Subclasses pass ad events to trackEvent and reportRevenue; both build their payload
 * from the JSON text returned by getAdInfo. recordShowCount keeps a persistent count per instance
 * type in StoreUtils.
 */
package com.ey.sdk.base.ad.control;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.ITargetListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdController {
    public Activity activity;

    public JSONObject adParams;

    public AdInstType adInstType;
    public String posId;
    public IBBaseAd ad;

    public String channel;
    /**
     * Set through setIndex; AdController includes it in its ready log line.
     */
    public int index = 0;
    // 重试次数
    public int retryCount = 0;
    /**
     * The limit checked both by isRetryExhausted and by AdController's failure handler.
     */
    public final int maxRetry = 6;

    /**
     * Either plain text, reported as ad_scene, or a JSON object string whose keys trackEvent
     * merges into each event.
     */
    public String scene = "";
    /**
     * Reported as ad_reward "1" together with the Reward instance type check in trackEvent.
     */
    public boolean rewarded = false;

    /**
     * Reported as ad_old_native "1" or "0" on every event except load_failed.
     */
    public boolean oldNative = false;
    // 是否正在加载广告
    public boolean loading = false;

    /**
     * 初始化广告控制器。
     *
     * @param activity      当前Activity实例。
     * @param channel       渠道标识。
     * @param instType      广告实例类型。
     * @param posId         广告位ID，使用 String 类型。
     * @param adParams      广告参数JSON对象。
     * @param targetListener 广告事件监听器。
     */
    public void init(Activity activity,String channel, AdInstType instType, String posId, JSONObject adParams, ITargetListener targetListener) {
        Log.d("create base ad ============================= channel:" + channel + ", type:" + instType + ", posId:" +posId);

        this.activity = activity;
        this.channel = channel;
        this.adInstType = instType;
        this.posId = posId;
        this.adParams = adParams;

        // 从广告管理器获取对应的广告实现
        ad = AdManager.getInstance().getBaseAd(instType, channel);
        // If AdManager has no implementation for this type and channel, ad stays null and the
        // controller's delegating methods become no-ops.
        if (ad != null) {
            ad.init(activity, adParams);
            ad.setAdListener(targetListener);
        }

        onCreate(activity);
    }

    /**
     * 加载指定广告位的广告。
     *
     * @param posId 广告位ID，使用 String 类型。
     */
    public void load(String posId) {
        if (ad == null) {
            return;
        }

        // 设置加载状态为加载中
        loading = true;

        // 需要在主线程加载时切换到UI线程执行
        if (AdManager.getInstance().getMainThread()) {
            // On the main-thread path, loading stays true until the posted runnable runs, so
            // isBusy and isLoadPending report the queued load in the meantime; on the direct path
            // the flag is cleared at once.
            activity.runOnUiThread(() -> {
                loading = false;
                ad.load(posId);
            });
        } else {
            loading = false;
            ad.load(posId);
        }
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public View getAdView() {
        if (ad != null) {
            return ad.getContainer();
        }
        return null;
    }

    public String getPosId() {
        return posId;
    }

    public double getRevenue() {
        if (ad != null) {
            return ad.getRevenue();
        }
        return 0.0;
    }

    public AdInstType getAdInstType() {
        return adInstType;
    }

    public void hide() {
        if (ad != null) {
            ad.hide();
        }
    }

    /**
     * True only when the ad reports ready and has no container view; a null ad gives false.
     */
    public boolean shouldLoad() {
        return getAdView() == null && isReady();
    }

    public boolean isBusy() {
        // Combines the ad's own loading state with a load still waiting to run on the UI thread.
        return isLoading() || loading;
    }

    public boolean isLoading() {
        if (ad != null) {
            return ad.isLoading();
        }
        return false;
    }

    public boolean isRetryExhausted() {
        return retryCount >= maxRetry;
    }

    public boolean isReady() {
        if (ad != null) {
            return ad.isReady();
        }
        return false;
    }

    public boolean isLoadPending(){
        return loading;
    }

    /**
     * 重新加载广告，使用之前设置的广告位ID。
     */
    public void reload() {
        // Uses the posId stored by init or by the subclass constructor.
        load(posId);
    }

    /**
     * 销毁广告。
     */
    public void destroy() {
        if (ad != null) {
            ad.onDestroy();
        }
    }

    /**
     * 暂停广告。
     */
    public void pause() {
        if (ad != null) {
            ad.onPause();
        }
    }

    /**
     * 恢复广告。
     */
    public void resume() {
        if (ad != null) {
            ad.onResume();
        }
    }

    /**
     * 显示广告。
     */
    public void show() {
        if (ad != null) {
            ad.show();
        }
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 获取当前广告的信息。
     *
     * @return 广告信息字符串，如果广告不存在则返回null。
     */
    public String getAdInfo() {
        if (ad != null) {
            return ad.getAdInfo();
        }
        return null;
    }

    /**
     * 设置是否激励广告给予奖励
     *
     * @param rewarded 是否激励广告给予奖励
     */
    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    /**
     * 设置索引。
     *
     * @param index 索引。
     */
    public void setIndex(int index) {
        this.index = index;
    }
    /**
     * 设置是否旧版原生广告
     *
     * @param oldNative 是否旧版原生广告
     */
    public void setOldNative(boolean oldNative) {
        this.oldNative = oldNative;
    }

    /**
     * 记录广告显示次数
     */
    public void recordShowCount() {
        // The key is the instance type string plus "_count", and the value is read, incremented
        // and written back; for example, a stored 4 becomes 5. A missing key counts as 0.
        int count = StoreUtils.getInt(activity, adInstType.getAdInstType() + "_count", 0);
        StoreUtils.putInt(activity, adInstType.getAdInstType() + "_count", count + 1);
    }

    public void onCreate(Activity activity) {
        if (ad != null) {
            ad.onCreate(activity);
        }
    }

    /**
     * 上报数据到自定义归因
     *
     * @param revenue 收益
     * @param currency 货币种
     */
    public void reportRevenue(Object revenue, Object currency) {
        try {
            // getAdInfo must return JSON object text; if it is null or not JSON the constructor
            // throws, and the catch below drops this report.
            JSONObject jsonObject = new JSONObject(getAdInfo());
            if (jsonObject.has("ad_plug_name")) {
                // Revenue reaches ImputeManager only when the ad info names a plugin under
                // ad_plug_name.
                ImputeManager.getInstance().reportDataToPlugins(jsonObject.optString("ad_plug_name"), revenue, currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跟踪广告事件。
     *
     * @param type   广告类型
     * @param action 广告行为
     * @param msg    错误消息内容
     */
    public void trackEvent(String type, String action, String msg) {
        try {
            // The event payload starts as a fresh object parsed from the ad info, and the action,
            // type and instance type are added to it.
            JSONObject json = new JSONObject(getAdInfo());
            json.putOpt("ad_action", action);
            json.putOpt("ad_type", type);
            json.putOpt("ad_inst_type", adInstType.getAdInstType());
            // A scene that begins with "{" is parsed and its keys are copied over any fields of
            // the same name; if parsing fails, the raw text is used as ad_scene instead. For
            // example, scene {"level":3} adds level=3, while scene "menu" adds ad_scene=menu.
            if (!TextUtils.isEmpty(scene) && scene.trim().startsWith("{")) {
                try {
                    JSONObject obj = new JSONObject(scene);
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        json.put(key, obj.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    json.putOpt("ad_scene", scene);
                }
            } else {
                json.putOpt("ad_scene", scene);
            }
            json.putOpt("ad_num", "1");

            if (action.contains("load_failed")) {
                // Failure messages are cut to their first 300 characters; the other actions carry
                // the native and reward flags instead.
                json.putOpt("ad_message", msg.length() > 300 ? msg.substring(0, 300) : msg);
            } else {
                json.putOpt("ad_old_native", oldNative ? "1" : "0");
                // Reports "1" when setRewarded(true) was called or when the instance type is
                // Reward, whichever is true.
                json.putOpt("ad_reward", rewarded || adInstType.equals(AdInstType.Reward) ? "1" : "0");
            }

            // Only revenue, click and hide events go to ReportPluginManager as type 10, "sdk_ad";
            // for other actions the method ends after building the payload.
            switch (action) {
                case "revenue":
                case "click":
                case "hide":
                    ReportPluginManager.getInstance().track(10, "sdk_ad", json);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
