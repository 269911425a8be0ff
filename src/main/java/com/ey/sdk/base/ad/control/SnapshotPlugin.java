/*
 * Save data travels as one string in saveSnapshot; loadSnapshot returns nothing, so loaded data
 * arrives some other way.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import org.json.JSONObject;

/**
 * A saved-games and sign-in plug-in.
 */
public interface SnapshotPlugin {
    void init(Context context, JSONObject params);

    void loginGoogle();

    void loadSnapshot();

    void saveSnapshot(String data);
}
