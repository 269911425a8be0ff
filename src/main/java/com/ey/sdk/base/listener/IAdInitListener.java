package com.ey.sdk.base.listener;

/**
 * Told by an ad plug-in when its network has started.
 */
public interface IAdInitListener {
    void onInitResult(boolean flag);
}
