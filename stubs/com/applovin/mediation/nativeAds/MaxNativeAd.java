// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): the assets of a native ad.
// Every native ad of the stand-in has the same ones: an icon, a 16:9 media view and no star rating.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class MaxNativeAd {
    final String title = "Stand-in native ad";
    final String body = "Served by the MAX stand-in";
    final String advertiser = "AppLovin";
    final String callToAction = "Install";
    private final MaxNativeAdImage icon = new MaxNativeAdImage(new ColorDrawable(Color.rgb(0xff, 0x98, 0x00)));
    private final View mediaView;

    public MaxNativeAd(Context context) {
        mediaView = new View(context);
        mediaView.setBackgroundColor(Color.rgb(0x3f, 0x51, 0xb5));
    }

    public MaxNativeAdImage getIcon() {
        return icon;
    }

    public View getMediaView() {
        return mediaView;
    }

    public float getMediaContentAspectRatio() {
        return 16f / 9f;
    }

    public Double getStarRating() {
        return null;
    }

    public static class MaxNativeAdImage {
        private final Drawable drawable;

        public MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
