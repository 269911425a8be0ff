package com.ey.sdk.base.ad.control;

import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;

import org.json.JSONObject;

/**
 * One entry of the plug-in list: {"name":..., "type":..., "class":..., "params":{...}}. The
 * plug-in object is made from its class when the entry is parsed.
 */
public class PluginConfig {
    private String name;
    private String type;
    private String className;
    private JSONObject params;
    private Object plugin;

    /**
     * Null for an entry without a type. An entry whose class cannot be made keeps a null plug-in,
     * which the initializer reports and skips.
     */
    public static PluginConfig parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("type"))) {
            return null;
        }
        PluginConfig config = new PluginConfig();
        config.name = json.optString("name");
        config.type = json.optString("type");
        config.className = json.optString("class");
        config.params = json.optJSONObject("params") != null ? json.optJSONObject("params") : new JSONObject();
        try {
            config.plugin = Class.forName(config.className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("plugin class ==================== not created:" + config.className + ", " + e);
        }
        return config;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getClassName() {
        return className;
    }

    public JSONObject getParams() {
        return params;
    }

    public Object getPlugin() {
        return plugin;
    }
}
