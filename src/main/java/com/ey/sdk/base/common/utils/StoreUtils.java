package com.ey.sdk.base.common.utils;

import android.content.Context;

/**
 * Values the SDK keeps between starts, in the app's own SharedPreferences file.
 */
public class StoreUtils {
    private static final String FILE = "ey_sdk_store";

    public static int getInt(Context context, String key, int def) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
