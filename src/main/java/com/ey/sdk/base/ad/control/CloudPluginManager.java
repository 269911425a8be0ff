/*
 * Keeps the cloud-configuration plugins registered from plugin configs and passes each request on
 * to them. initCloudPlugin adds a plugin to the list before calling its init, so a plugin whose
 * init throws stays in the list. requestCloudConfig asks every plugin and logs each failure
 * separately. getCloudConfig returns the answer of the first plugin that does not throw.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.ICloudListener;

import java.util.ArrayList;
import java.util.List;

public class CloudPluginManager {
    /**
     * Kept in registration order, which sets the priority getCloudConfig uses.
     */
    public final List<CloudPlugin> cloudPlugins = new ArrayList<>();
    public volatile static CloudPluginManager instance;
    public CloudPluginManager() {
    }

    /**
     * 单例模式，获取CloudPluginManager实例
     *
     * @return CloudPluginManager实例
     */
    public static CloudPluginManager getInstance() {
        // Double-checked locking on the volatile field creates a single shared instance even when
        // threads race on first use.
        if (instance == null) {
            synchronized (CloudPluginManager.class) {
                if (instance == null) {
                    instance = new CloudPluginManager();
                }
            }
        }
        return instance;
    }


    /**
     * 初始化云插件
     *
     * @param application  应用程序上下文
     * @param pluginConfig 插件配置
     */
    public void initCloudPlugin(Context application, PluginConfig pluginConfig) {
        // Configs whose plugin is not a CloudPlugin are logged and skipped, and the list is left
        // unchanged.
        if (!(pluginConfig.getPlugin() instanceof CloudPlugin)) {
            Log.w("plugin is not implement ICloud");
            return;
        }
        try {
            CloudPlugin cloudPlugin = (CloudPlugin) pluginConfig.getPlugin();
            cloudPlugins.add(cloudPlugin);
            cloudPlugin.init(application, pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Cloud initPlugin error:" + e.getMessage());
        }
    }

    /**
     * 请求云配置
     *
     * @param listener 配置监听器
     */
    public void requestCloudConfig(ICloudListener listener) {
        for (CloudPlugin plugin : cloudPlugins) {
            try {
                plugin.reqCloudConfig(listener);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cloud plugin reqRemoteConfig failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * 获取云配置
     *
     * @param key 配置的键名
     * @return 第一个插件返回的配置值，全部失败时返回null
     */
    public String getCloudConfig(String key) {
        for (CloudPlugin plugin : cloudPlugins) {
            try {
                // Returns whatever the first non-throwing plugin gives, null included; a later
                // plugin is asked only if every earlier one threw. For example, if plugin A throws
                // and plugin B returns "x", the result is "x".
                return plugin.getCloudConfig(key);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cloud plugin getRemoteConfig failed." + plugin.getClass().getName());
            }
        }
        return null;
    }
}
