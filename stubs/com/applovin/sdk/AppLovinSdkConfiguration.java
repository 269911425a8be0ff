// Stand-in for the AppLovin MAX SDK (see AppLovinSdk): what initialization hands back.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final AppLovinSdkInitializationConfiguration config;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration config) {
        this.config = config;
    }

    @Override
    public String toString() {
        return "{sdkKey=" + config.sdkKey + ", mediationProvider=" + config.mediationProvider + "}";
    }
}
