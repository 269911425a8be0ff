// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation;

public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
