package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * The app's listener, given to SDKManager.init: the ad callbacks and the pay results.
 */
public interface ISDKListener extends IAdListener {
    void onLoginResult(UserInfo user);

    void onPayFailed(EasyOrder order);

    void onPaySuccess(EasyOrder order);

    void onQueryResult(String type, boolean flag);
}
