// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): the reward a rewarded ad
// grants; the plug-in reads nothing from it.
package com.applovin.mediation;

public class MaxReward {
}
