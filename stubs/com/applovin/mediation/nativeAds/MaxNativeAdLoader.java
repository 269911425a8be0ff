// Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): loads native ads and
// renders them into MaxNativeAdViews. A load succeeds on the main looper unless the ad unit id is
// empty. A click on the rendered call-to-action reports a click.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean destroyed;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * The stand-in reads no local extra parameters.
     */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        loadAd(null);
    }

    /**
     * With a view, the loaded ad is rendered into it before the listener hears of it.
     */
    public void loadAd(MaxNativeAdView view) {
        main.post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError("ad unit id is empty"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE, new MaxNativeAd(context));
            if (view != null) {
                render(view, ad);
            }
            listener.onNativeAdLoaded(view, ad);
        });
    }

    /**
     * This stub always returns true and never reads the star-rating or options ids, while the SDK
     * also fills those views and returns false when it cannot render.
     */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        MaxNativeAdViewBinder binder = view.binder;
        MaxNativeAd assets = ad.getNativeAd();
        setText(view, binder.titleId, assets.title);
        setText(view, binder.bodyId, assets.body);
        setText(view, binder.advertiserId, assets.advertiser);
        setText(view, binder.callToActionId, assets.callToAction);
        ImageView icon = find(view, binder.iconId);
        if (icon != null) {
            icon.setImageDrawable(assets.getIcon().getDrawable());
        }
        ViewGroup media = find(view, binder.mediaId);
        if (media != null) {
            View mediaView = assets.getMediaView();
            if (mediaView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            media.addView(mediaView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Only the call-to-action reports clicks in this stub, while the SDK also counts clicks on
        // the other bound asset views.
        View action = find(view, binder.callToActionId);
        if (action != null) {
            action.setOnClickListener(v -> listener.onNativeAdClicked(ad));
        }
        view.onImpression(() -> {
            if (!destroyed && revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
        return true;
    }

    /**
     * The stand-in's ads hold nothing to release.
     */
    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        destroyed = true;
    }

    private static <T extends View> T find(View view, int id) {
        return id == 0 ? null : view.findViewById(id);
    }

    private static void setText(View view, int id, String text) {
        TextView textView = find(view, id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
