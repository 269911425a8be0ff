package com.ey.sdk.base.plugins.ad;

import com.ey.sdk.base.ad.control.AdPlugin;
import com.ey.sdk.base.listener.IAdInitListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

/**
 * Base of an ad plug-in. A plug-in serves one network, so every channel gets the same ads.
 */
public abstract class IBAd implements AdPlugin {
    protected IAdInitListener adInitListener;

    @Override
    public void setInitListener(IAdInitListener listener) {
        adInitListener = listener;
    }

    @Override
    public IBBaseAd getBaseAd(AdInstType type, String channel) {
        return getBaseAd(type);
    }
}
