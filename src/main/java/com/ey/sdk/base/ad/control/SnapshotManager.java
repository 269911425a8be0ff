/*
 * Lazily creates one shared manager that holds a snapshot plugin and forwards load, save and
 * Google login calls to it. Until initSnapshotPlugin stores a plugin, these calls return without
 * effect. Exceptions from these forwarded calls are not caught here. The initialized flag becomes
 * true only after the plugin's init returns without throwing.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class SnapshotManager {
    public SnapshotPlugin snapshotPlugin;
    public boolean initialized = false;
    public static volatile SnapshotManager instance;

    public static SnapshotManager getInstance() {
        if (instance == null) {
            synchronized (SnapshotManager.class) {
                if (instance == null) {
                    instance = new SnapshotManager();
                }
            }
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void loadSnapshot(){
        if (snapshotPlugin == null) {
            return;
        }
        snapshotPlugin.loadSnapshot();
    }

    public void startGoogleLogin(){
        if (snapshotPlugin == null) {
            return;
        }
        snapshotPlugin.loginGoogle();
    }

    public void initSnapshotPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof SnapshotPlugin)) {
            Log.w("plugin is not implement snapshot");
            return;
        }
        try {
            // The plugin is stored before init runs. If init throws, later calls still reach the
            // plugin while isInitialized stays false.
            snapshotPlugin = (SnapshotPlugin) pluginConfig.getPlugin();
            snapshotPlugin.init( context,
                    pluginConfig.getParams());
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("snapshot initPlugin error: " + e.getMessage());
        }
    }

    public void saveSnapshotData(String data) {
        if (snapshotPlugin == null) {
            return;
        }
        snapshotPlugin.saveSnapshot(data);
    }
}
