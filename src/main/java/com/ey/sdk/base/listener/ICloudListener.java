package com.ey.sdk.base.listener;

import org.json.JSONObject;

/**
 * How a cloud plug-in hands back the remote config it fetched.
 */
public interface ICloudListener {
    void onCloudConfig(JSONObject config);
}
