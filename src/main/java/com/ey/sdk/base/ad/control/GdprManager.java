/*
 * Lazily creates one shared manager that wraps a single GDPR plugin from a PluginConfig and
 * forwards region and privacy-option calls to it. Before initGdprPlugin stores a plugin,
 * isEuRegion returns false and showPrivacyOptions does nothing. Plugin exceptions are caught and
 * logged.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class GdprManager {
    public GdprPlugin gdprPlugin;
    public static volatile GdprManager instance;

    public static GdprManager getInstance() {
        if (instance == null) {
            synchronized (GdprManager.class) {
                if (instance == null) {
                    instance = new GdprManager();
                }
            }
        }
        return instance;
    }

    public void initGdprPlugin(Context context, PluginConfig pluginConfig) {
        // A config whose plugin lacks the GDPR interface is logged and ignored, and any earlier
        // plugin stays in place.
        if (!(pluginConfig.getPlugin() instanceof GdprPlugin)) {
            Log.w("plugin is not implement GDPR");
            return;
        }
        try {
            gdprPlugin = (GdprPlugin) pluginConfig.getPlugin();
            gdprPlugin.init( context,
                    pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GDPR initPlugin error: " + e.getMessage());
        }
    }

    public boolean isEuRegion() {
        // False is the fallback when no plugin is set and when the plugin throws, so callers
        // cannot tell either case from a real non-EU answer.
        boolean isEuRegion = false;
        if (gdprPlugin != null) {
            try {
                isEuRegion = gdprPlugin.isEURegion();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GDPR plugin isEURegion failed." + gdprPlugin.getClass().getName());
            }
        } else {
            Log.d("GDPR plugin is not initialized.");
        }
        return isEuRegion;
    }

    public void showPrivacyOptions() {
        if (gdprPlugin != null) {
            try {
                gdprPlugin.showPrivacyOption();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GDPR plugin showPrivacyOptions failed." + gdprPlugin.getClass().getName());
            }
        }
    }
}
