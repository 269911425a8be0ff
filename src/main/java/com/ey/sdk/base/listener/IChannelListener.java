package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * What a pay plug-in reports back to the SDK.
 */
public interface IChannelListener {
    void onLoginResult(UserInfo user);

    void onPayFailed(EasyOrder order, String failure);

    void onPaySuccess(EasyOrder order);

    void onQueryResult(String type, boolean flag);
}
