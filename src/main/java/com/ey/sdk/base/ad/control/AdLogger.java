package com.ey.sdk.base.ad.control;

/**
 * Where the SDK's log lines go; AndroidLogger is the default.
 */
public interface AdLogger {
    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);

    void flush();
}
