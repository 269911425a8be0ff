package com.ey.sdk.base.plugins.ad.cons;

/**
 * The ad types the game asks for. The name is what the game's callbacks and the events carry.
 */
public enum AdType {
    Banner("banner"),
    Inters("inters"),
    Native("native"),
    Reward("reward");

    private final String adType;

    AdType(String adType) {
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }
}
