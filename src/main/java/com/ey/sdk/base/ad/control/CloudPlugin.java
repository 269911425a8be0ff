/*
 * reqCloudConfig hands the fetched config to the listener, and getCloudConfig answers a single key
 * as text.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.listener.ICloudListener;

import org.json.JSONObject;

/**
 * A remote-config plug-in.
 */
public interface CloudPlugin {
    void init(Context context, JSONObject params);

    void reqCloudConfig(ICloudListener listener);

    String getCloudConfig(String key);
}
