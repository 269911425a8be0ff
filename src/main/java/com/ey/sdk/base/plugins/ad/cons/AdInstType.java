package com.ey.sdk.base.plugins.ad.cons;

/**
 * The kinds of ad slot. The name is used in store keys ("<name>_count") and events.
 */
public enum AdInstType {
    Banner("banner"),
    NativeBanner("native_banner"),
    Native("native"),
    NativeInters("native_inters"),
    IntersVideo("inters_video"),
    Reward("reward");

    private final String adInstType;

    AdInstType(String adInstType) {
        this.adInstType = adInstType;
    }

    public String getAdInstType() {
        return adInstType;
    }
}
