// Stand-in for the AppLovin MAX SDK, which no registry here serves: just the members the MAX
// plug-in calls. Initialization succeeds on the main looper; there is no network behind it.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration(config)));
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * The stand-in has no debugger screen.
     */
    public void showMediationDebugger() {
    }
}
