// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): a native ad's layout,
// wrapped. The impression of the ad rendered into it counts once the view is on screen.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    final MaxNativeAdViewBinder binder;
    private Runnable impression;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        addView(binder.mainView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void onImpression(Runnable impression) {
        this.impression = impression;
        if (isAttachedToWindow()) {
            post(this::countImpression);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this::countImpression);
    }

    private void countImpression() {
        Runnable run = impression;
        impression = null;
        if (run != null) {
            run.run();
        }
    }
}
