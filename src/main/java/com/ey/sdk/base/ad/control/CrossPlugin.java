/*
 * getCrossList returns the promoted apps for a page and count as one string; crossAction acts on a
 * chosen app id.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import org.json.JSONObject;

/**
 * A cross-promotion plug-in.
 */
public interface CrossPlugin {
    void init(Context context, JSONObject params);

    String getCrossList(String page, int num);

    void crossAction(String appId, String param1, String param2, String param3);
}
