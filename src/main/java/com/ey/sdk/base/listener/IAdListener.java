package com.ey.sdk.base.listener;

/**
 * The game's ad callbacks. Each carries the name of the AdType it is about.
 */
public interface IAdListener {
    void onAdReady(String adType);

    void onAdFailed(String adType, String msg);

    void onAdShow(String adType);

    void onAdClick(String adType);

    void onAdReward(String adType);

    void onAdClose(String adType);
}
