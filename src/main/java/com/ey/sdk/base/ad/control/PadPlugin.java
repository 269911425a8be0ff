package com.ey.sdk.base.ad.control;

import android.content.Context;

import org.json.JSONObject;

/**
 * A "pad" plug-in: the SDK only starts it with the main activity.
 */
public interface PadPlugin {
    void init(Context context, JSONObject params);
}
