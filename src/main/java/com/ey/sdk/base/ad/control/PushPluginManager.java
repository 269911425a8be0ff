/*
 * Holds at most one push plugin and forwards open and send requests to it, logging any exception
 * the plugin throws. Both calls do nothing until initPushPlugin has accepted a PushPlugin config,
 * and a later push config replaces the earlier plugin.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class PushPluginManager {
    public volatile static PushPluginManager instance;
    public PushPlugin pushPlugin;

    public PushPluginManager() {

    }

    /**
     * 单例模式，获取PushPluginManager实例
     */
    public static PushPluginManager getInstance() {
        if (instance == null) {
            synchronized (PushPluginManager.class) {
                if (instance == null) {
                    instance = new PushPluginManager();
                }
            }
        }
        return instance;
    }

    public void openPush(){
        if (pushPlugin != null) {
            try {
                pushPlugin.openPush();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("push plugin openPush failed." + pushPlugin.getClass().getName());
            }
        }
    }


    public void initPushPlugin(Context context, PluginConfig config) {
        // A config whose plugin is not a PushPlugin is logged and ignored, and any plugin already
        // held stays in place.
        if (!(config.getPlugin() instanceof PushPlugin)) {
            Log.w("plugin is not implement push");
            return;
        }
        try {
            // The plugin is stored before init, so it stays registered even if init throws, and
            // later calls still reach it.
            pushPlugin = (PushPlugin) config.getPlugin();
            pushPlugin.init(context, config.getParams());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("push initPlugin error: " + e.getMessage());
        }
    }

    public void sendPushMessage(String msg){
        if(pushPlugin != null){
            try {
                pushPlugin.pushMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("push plugin pushMessage failed." + pushPlugin.getClass().getName());
            }
        }
    }

}
