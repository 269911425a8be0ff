package com.ey.sdk.base.listener;

/**
 * Events that one ad of a plug-in reports to the controller that owns it.
 */
public interface ITargetListener {
    void onAdReady();

    void onAdFailed(String msg);

    void onAdShow();

    void onAdClick();

    void onAdReward();

    void onAdClose();

    void onAdRevenue(Object revenue, Object currency);
}
