package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

/**
 * Holds one pad plugin, started with the main activity.
 */
public class PadManager {
    public PadPlugin padPlugin;
    public static volatile PadManager instance;

    public static PadManager getInstance() {
        if (instance == null) {
            synchronized (PadManager.class) {
                if (instance == null) {
                    instance = new PadManager();
                }
            }
        }
        return instance;
    }

    /**
     * A plugin of another type leaves the previous plugin in place. An init failure is only
     * logged.
     */
    public void initPadPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof PadPlugin)) {
            Log.w("plugin is not implement pad");
            return;
        }
        try {
            padPlugin = (PadPlugin) pluginConfig.getPlugin();
            padPlugin.init(context, pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pad initPlugin error: " + e.getMessage());
        }
    }
}
