/*
 * Tells whether the user is in the EU region and opens the privacy options.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import org.json.JSONObject;

/**
 * A consent plug-in.
 */
public interface GdprPlugin {
    void init(Context context, JSONObject params);

    boolean isEURegion();

    void showPrivacyOption();
}
