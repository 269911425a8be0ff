/*
 * Sends analytics calls to every registered report plugin. initReportPlugin registers each plugin
 * class once, keyed by class name in pluginMap, and keeps registration order in reportPlugins.
 * track, trackUserSet, setSuperProperties and trackUserAdd walk that list and catch exceptions per
 * plugin, so one failing plugin does not stop the others. The ad controllers and the pay manager
 * in this package send their events through track.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReportPluginManager {
    /**
     * A raw map from class name to config, used only to skip duplicate registrations.
     */
    public final Map pluginMap = new HashMap<>();
    public final List<ReportPlugin> reportPlugins = new ArrayList<>();
    public volatile static ReportPluginManager instance;
    public ReportPluginManager() {
    }

    /**
     * 单例模式，获取ReportPluginManager实例
     *
     * @return ReportPluginManager实例
     */
    public static ReportPluginManager getInstance() {
        if (instance == null) {
            synchronized (ReportPluginManager.class) {
                if (instance == null) {
                    instance = new ReportPluginManager();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化上报插件
     *
     * @param context      上下文
     * @param pluginConfig 插件配置对象
     */
    public void initReportPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof ReportPlugin)) {
            Log.w("plugin is not implement IReport");
            return;
        }
        try {
            // A second config with the same class name is ignored, even if its parameters differ.
            if (!pluginMap.containsKey(pluginConfig.getClassName())) {
                pluginMap.put(pluginConfig.getClassName(), pluginConfig);
                // The plugin is added to the list before init, so it keeps receiving events even
                // if init throws.
                ReportPlugin report = (ReportPlugin) pluginConfig.getPlugin();
                reportPlugins.add(report);
                report.init(context, pluginConfig.getParams());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Report initPlugin error:" + e.getMessage());
        }
    }

    /**
     * 跟踪事件并上报到相应的插件。
     *
     * @param type  事件类型。
     * @param event 事件名称。
     * @param data  事件数据。
     */
    public void track(int type, String event, JSONObject data) {
        for (ReportPlugin plugin : reportPlugins) {
            try {
                // Each plugin in turn receives the same JSONObject instance, not a copy.
                plugin.track(type, event, data);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin track failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * 跟踪用户设置事件并上报到相应的插件。
     *
     * @param data 用户设置数据。
     */
    public void trackUserSet(String data) {
        for (ReportPlugin plugin : reportPlugins) {
            try {
                plugin.trackUserSet(data);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin trackUserSet failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * 设置超级属性并上报到相应的插件。
     *
     * @param data 超级属性数据。
     */
    public void setSuperProperties(JSONObject data) {
        for (ReportPlugin plugin : reportPlugins) {
            try {
                plugin.setSuperProperties(data);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin setSuperProperties failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * 跟踪用户添加事件并上报到相应的插件。
     *
     * @param key 事件键。
     * @param value 事件值。
     */
    public void trackUserAdd(String key, int value) {
        for (ReportPlugin plugin : reportPlugins) {
            try {
                plugin.trackUserAdd(key, value);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("report plugin trackUserAdd failed." + plugin.getClass().getName());
            }
        }
    }

}
