// Stand-in for the AppLovin MAX SDK (see AppLovinSdk).
package com.applovin.sdk;

public class AppLovinSdkSettings {
    /**
     * The stand-in logs nothing of its own.
     */
    public void setVerboseLogging(boolean verboseLogging) {
    }
}
