package com.ey.sdk.base.ad.control;

import android.content.Context;

import org.json.JSONObject;

/**
 * An attribution plug-in; it is told the ad revenue.
 */
public interface ImputePlugin {
    void init(Context context, JSONObject params);

    void onDataReport(String key, Object revenue, Object currency);
}
