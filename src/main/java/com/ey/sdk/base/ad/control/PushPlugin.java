/*
 * Turns on push delivery and sends a message string through the plug-in.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import org.json.JSONObject;

/**
 * A push plug-in.
 */
public interface PushPlugin {
    void init(Context context, JSONObject params);

    void openPush();

    void pushMessage(String msg);
}
