/*
 * Lazily creates one shared registry of impute plugins, keyed by config name, and fans data
 * reports out to them. initImputePlugin stores each new config and then either initializes its
 * plugin now or returns early to defer it. That choice depends on SDKManager's impute flag and the
 * config's is_init_delay param. initDelayedPlugins later initializes every stored config in one
 * pass. reportDataToPlugins reaches only plugins already added to the list.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImputeManager {
    public boolean initialized = false;
    public static volatile ImputeManager instance;
    /**
     * Plugins in the order they were added. A deferred plugin is absent until initDelayedPlugins
     * adds it.
     */
    public final List<ImputePlugin> imputePlugins = new ArrayList<>();
    public Map<String, PluginConfig> pluginConfigs = new HashMap<>();

    public static ImputeManager getInstance() {
        if (instance == null) {
            synchronized (ImputeManager.class) {
                if (instance == null) {
                    instance = new ImputeManager();
                }
            }
        }
        return instance;
    }

    public void initImputePlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof ImputePlugin)) {
            Log.w("plugin is not implement IImpute");
            return;
        }

        try {
            // A repeated name is ignored, so a second config with the same name neither replaces
            // the first nor initializes again.
            if (!pluginConfigs.containsKey(pluginConfig.getName())) {
                // The config is stored before the delay check, so a deferred config is still found
                // by initDelayedPlugins.
                pluginConfigs.put(pluginConfig.getName(), pluginConfig);
                int imputeFlag = SDKManager.getInstance().getImputeFlag(context);
                if (pluginConfig.getParams() != null && pluginConfig.getParams().has("is_init_delay")) {
                    Log.d("Impute initPlugin ===================== index:" + imputeFlag);
                    // Deferral applies only when params contain is_init_delay. Flag 2 always
                    // defers, and flag 0 defers when is_init_delay is true. For example, flag 1
                    // with is_init_delay true still initializes now.
                    if (imputeFlag == 2 || (imputeFlag == 0 && pluginConfig.getParams().optBoolean("is_init_delay"))) {
                        Log.d("Impute initPlugin ===================== limit");
                        return;
                    }
                }
                ImputePlugin imputePlugin = (ImputePlugin) pluginConfig.getPlugin();
                imputePlugins.add(imputePlugin);
                imputePlugin.init(context,
                        pluginConfig.getParams());
                initialized = true;
                // Only a flag of 0 leads to storing 1 under IMPUTE_INIT_FLAG, and only after an
                // immediate init that did not throw.
                if (imputeFlag == 0) {
                    StoreUtils.putInt(context, "IMPUTE_INIT_FLAG", 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Impute initPlugin error:" + e.getMessage());
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initDelayedPlugins(Context context) {
        Log.d("Impute initPlugin ===================== initDelay");
        // Once initialized is true, from either path, this returns without touching the stored
        // configs.
        if (initialized) {
            return;
        }
        for (Map.Entry<String, PluginConfig> entry : pluginConfigs.entrySet()) {
            ImputePlugin imputePlugin = (ImputePlugin) entry.getValue().getPlugin();
            // The contains check keeps a plugin that is already in the list, for example one whose
            // init threw earlier, from being added twice.
            if (!imputePlugins.contains(imputePlugin)) {
                imputePlugins.add(imputePlugin);
            }
            // No try/catch here, so an exception from one plugin's init leaves this method before
            // the remaining configs are reached.
            imputePlugin.init(context,
                    entry.getValue().getParams());
        }
        initialized = true;
    }

    public void reportDataToPlugins(String key, Object revenue, Object currency) {
        for (ImputePlugin imputePlugin : imputePlugins) {
            // Each plugin's exception is caught separately, so one failure does not stop reports
            // to the plugins after it.
            try {
                imputePlugin.onDataReport(key, revenue, currency);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("impute plugin onRevenueReport failed." + imputePlugin.getClass().getName());
            }
        }
    }
}
