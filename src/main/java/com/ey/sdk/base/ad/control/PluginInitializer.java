/*
 * Reads the plugin list from an asset and starts the plugins in two phases chosen by type.
 * init(Application) loads the configuration, gives SDKManager a copy of the list, and starts the
 * application-level types impute, report, ad, cloud, ump and push. initPlugins(Activity) later
 * starts the activity-level types pad, pay, cross and snapshot, then clears the list and sets it
 * to null. After that point both phases return immediately on this instance, so the application
 * phase has to run before the activity phase.
 */
package com.ey.sdk.base.ad.control;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PluginInitializer {
    /**
     * Filled by loadPluginConfig; clearPlugins empties it and sets it to null.
     */
    public List<PluginConfig> plugins = new ArrayList<>();

    public volatile static PluginInitializer instance;

    public PluginInitializer() {
    }

    /**
     * 单例模式，获取PluginInitializer实例
     *
     * @return PluginInitializer实例
     */
    public static PluginInitializer getInstance() {
        if (instance == null) {
            synchronized (PluginInitializer.class) {
                if (instance == null) {
                    instance = new PluginInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化Activity相关的插件，完成后清除插件列表
     *
     * @param activity 当前Activity
     */
    public final void initActivityPlugins(Activity activity) {
        // The null check covers the state left by clearPlugins.
        if (plugins == null || plugins.size() == 0) {
            return;
        }
        for (PluginConfig cfg : plugins) {
            // This phase skips entries that have no class name, while the application phase skips
            // entries whose plugin instance is null.
            if (TextUtils.isEmpty(cfg.getClassName())) {
                Log.e("plugin instance failed, class is null.");
                continue;
            }
            try {
                // 根据插件类型初始化相应插件
                if ("pad".equals(cfg.getType())) {
                    PadManager.getInstance().initPadPlugin(activity, cfg);
                } else if ("pay".equals(cfg.getType())) {
                    PayPluginManager.getInstance().initPayPlugin(activity, cfg);
                } else if ("cross".equals(cfg.getType())) {
                    CrossManager.getInstance().initCrossPlugin(activity, cfg);
                } else if ("snapshot".equals(cfg.getType())) {
                    SnapshotManager.getInstance().initSnapshotPlugin(activity, cfg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("initPlugin error:" + e.getMessage());
            }
        }
         // Runs after the loop, so every activity-level type has been tried before the
         // configuration is discarded.
         clearPlugins();
    }

    /**
     * 初始化插件
     *
     * @param application 应用对象
     */
    public void init(Application application) {
        // 加载插件配置文件
        loadPluginConfig(application);
        // 初始化依赖Application的插件
        initFirstPlugins(application);
    }

    public final void initFirstPlugins(Application application) {
        if (plugins == null || plugins.size() == 0) {
            return;
        }

        // SDKManager receives a separate copy, so clearing this list later does not empty the
        // copy.
        SDKManager.getInstance().addPlugins(new ArrayList<>(plugins));

        for (PluginConfig cfg : plugins) {
            if (cfg.getPlugin() == null) {
                Log.e("plugin instance failed." + cfg.getClassName());
                continue;
            }
            try {
                // 根据插件类型初始化相应插件
                if ("impute".equals(cfg.getType())) {
                    ImputeManager.getInstance().initImputePlugin(application, cfg);
                } else if ("report".equals(cfg.getType())) {
                    ReportPluginManager.getInstance().initReportPlugin(application, cfg);
                } else if ("ad".equals(cfg.getType())) {
                    AdManager.getInstance().initPlugin(application, cfg);
                } else if ("cloud".equals(cfg.getType())) {
                    CloudPluginManager.getInstance().initCloudPlugin(application, cfg);
                } else if ("ump".equals(cfg.getType())) {
                    GdprManager.getInstance().initGdprPlugin(application, cfg);
                } else if ("push".equals(cfg.getType())) {
                    PushPluginManager.getInstance().initPushPlugin(application, cfg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("first initPlugin error:" + e.getMessage());
            }
        }
    }

    /**
     * 加载并解析插件配置文件
     *
     * @param context 上下文对象
     */
    public final void loadPluginConfig(Application context) {
        //取插件配置
        String pluginFile = new String(Base64.decode("c2RrX3BsdWdpbnMuanNvbg==", Base64.DEFAULT));
        // The asset name is Base64-decoded at run time and read with BaseUtils.loadAssetFile;
        // empty content leaves the list empty, so both init phases then do nothing.
        String filesCfg = BaseUtils.loadAssetFile(context, pluginFile);
        if (TextUtils.isEmpty(filesCfg)) {
            Log.w("there is no file in plugins.json");
            return;
        }

        try {
            // Content that starts with neither "{" nor "[" is treated as encrypted and passed to
            // BaseUtils.decrypt with a key that is also Base64-decoded.
            if (!filesCfg.trim().startsWith("{") && !filesCfg.trim().startsWith("[")) {
                filesCfg = BaseUtils.decrypt(filesCfg, new String(Base64.decode("YTRiZDA0NzhmZmUwZGQyMDc0NWMzYjY3OGIyMjZkZjg=", Base64.DEFAULT)));
            }
            // 解析插件配置列表
            JSONArray array = new JSONArray(filesCfg);
            // Each element is parsed by PluginConfig.parse, and null results are skipped. A
            // JSONException stops the loop but keeps the entries already added; for example, if
            // element 2 is not an object, elements 0 and 1 remain.
            for (int i = 0; i < array.length(); i++) {
                PluginConfig config = PluginConfig.parse(array.getJSONObject(i));
                if (config != null) {
                    plugins.add(config);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 初始化Activity相关的插件
    public void initPlugins(Activity activity) {
        initActivityPlugins(activity);
    }

    /**
     * 清除插件列表
     */
    public void clearPlugins() {
        // Afterwards plugins is null, and both init phases check for null before using it.
        if (null != plugins) {
            plugins.clear();
            plugins = null;
        }
    }

}
