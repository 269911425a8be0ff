package com.ey.sdk.base.common.log;

import com.ey.sdk.base.ad.control.AdLogger;
import com.ey.sdk.base.ad.control.AndroidLogger;

/**
 * The SDK's log: every line goes to one AdLogger under one tag.
 */
public class Log {
    private static final String TAG = "EySDK";
    private static final AdLogger logger = new AndroidLogger();

    public static void d(String msg) {
        logger.debug(TAG, msg);
    }

    public static void i(String msg) {
        logger.info(TAG, msg);
    }

    public static void w(String msg) {
        logger.warn(TAG, msg);
    }

    public static void e(String msg) {
        logger.error(TAG, msg);
    }
}
