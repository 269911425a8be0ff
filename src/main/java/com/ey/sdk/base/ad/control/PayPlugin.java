/*
 * Covers login, purchases, product and subscription queries and store actions. The outcomes of
 * login, pay and queries come back through the IChannelListener given to setChannelListener.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;

import org.json.JSONObject;

/**
 * A billing plug-in. Its results come back through the channel listener.
 */
public interface PayPlugin {
    void init(Context context, JSONObject params);

    void setChannelListener(IChannelListener listener);

    void login();

    void pay(EasyOrder order);

    void queryProducts();

    void querySubStatus();

    void showReviewAlert();

    void startAppStore(String productId);

    /**
     * Product and subscription details come back as plain strings, not as objects.
     */
    String getProductInfo();

    String getAllSubInfo();
}
