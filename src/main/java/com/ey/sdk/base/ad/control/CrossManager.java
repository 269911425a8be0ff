/*
 * Lazily creates one shared manager that holds a single cross-promotion plugin taken from a
 * PluginConfig and forwards list and action calls to it. initCrossPlugin must run first. Until a
 * plugin is stored, fetchCrossList returns an empty string and performCrossAction does nothing.
 * Plugin exceptions are caught and logged, not passed to callers.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class CrossManager {
    public CrossPlugin crossPlugin;
    public static volatile CrossManager instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating a
     * manager.
     */
    public static CrossManager getInstance() {
        if (instance == null) {
            synchronized (CrossManager.class) {
                if (instance == null) {
                    instance = new CrossManager();
                }
            }
        }
        return instance;
    }

    public void initCrossPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof CrossPlugin)) {
            Log.w("plugin is not implement cross");
            return;
        }
        try {
            // The field is set before init runs, so if init throws, the plugin stays stored and
            // later calls still reach it.
            crossPlugin = (CrossPlugin) pluginConfig.getPlugin();
            crossPlugin.init( context,
                    pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("cross initPlugin error: " + e.getMessage());
        }
    }

    public String fetchCrossList( String page, int num) {
        // The empty string is returned both when no plugin is set and when the plugin throws.
        String crossList = "";
        if (crossPlugin != null) {
            try {
                crossList = crossPlugin.getCrossList(page, num);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cross plugin CrossManager failed." + crossPlugin.getClass().getName());
            }
        }
        return crossList;
    }

    public void performCrossAction(String appId, String param1, String param2, String param3) {
        if (crossPlugin != null) {
            try {
                crossPlugin.crossAction(appId, param1, param2, param3);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("cross plugin CrossManager failed." + crossPlugin.getClass().getName());
            }
        }
    }
}
