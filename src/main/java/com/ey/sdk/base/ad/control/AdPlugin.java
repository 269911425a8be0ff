package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.listener.IAdInitListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import org.json.JSONObject;

/**
 * An ad network plug-in: it starts its network and makes one ad object per slot.
 */
public interface AdPlugin {
    void init(Context context, JSONObject params);

    void setInitListener(IAdInitListener listener);

    IBBaseAd getBaseAd(AdInstType type);

    IBBaseAd getBaseAd(AdInstType type, String channel);
}
