/*
 * Sends analytics events, each with a numeric type and JSON data, and sets user and super
 * properties.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import org.json.JSONObject;

/**
 * An analytics plug-in.
 */
public interface ReportPlugin {
    void init(Context context, JSONObject params);

    void track(int type, String event, JSONObject data);

    void trackUserSet(String data);

    void setSuperProperties(JSONObject data);

    void trackUserAdd(String key, int value);
}
