package com.ey.sdk.base.ad.control;

import android.util.Log;

/**
 * 默认日志实现 - 将日志输出到 Android Logcat
 *
 * 日志级别说明：
 * - debug:  调试信息
 * - info:   一般信息
 * - warn:   警告信息
 * - error:  错误信息
 */
public class AndroidLogger implements AdLogger {

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Logcat receives each line as it is logged, so nothing is buffered to flush here.
     */
    @Override
    public void flush() {}
}
