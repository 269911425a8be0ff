/*
 * Loads AppLovin MAX native ads into an inflated native_banner layout and shows them as a banner
 * inside a container that AdUtils places at the configured position. load creates one
 * MaxNativeAdLoader with its listeners on first use, releases an ad that is not on screen, and
 * requests a new ad into a freshly built MaxNativeAdView. onNativeAdLoaded stores that view and
 * ad. show attaches the view, hides the icon or rating views when they are missing, applies the
 * media aspect ratio and switches colours by the configured style. hide tears down the container;
 * onDestroy releases the last ad and the loader, while loading, ready, revenue and the container
 * come from IBBaseAd.
 */
package com.ey.sdk.ad.max;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.AdUtils;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.model.NativeStyle;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.service.SDKManager;

import java.util.Objects;

import org.json.JSONObject;

public class BannerNativeAd
    extends IBBaseAd
{

    /**
     * One loader, created on the first load and reused; its listener captures the posId of that
     * first call.
     */
    private MaxNativeAdLoader loader;
    /**
     * The view filled by the latest loaded ad; show attaches it to the container.
     */
    private MaxNativeAdView nativeAdView;
    private MaxAd lastAd;
    /**
     * Refilled by loadCloseStyle on each show that has an ad view; only adSize is read in this
     * class.
     */
    private NativeStyle style;
    private String position;
    /**
     * Portrait container height in dp, 60 unless init supplies banner_height.
     */
    private int height;

    public BannerNativeAd()
    {
        position = AdUtils.POS_BOTTOM;
        height = 60;
    }

    public String getAdInfo()
    {
        try
        {
            adInfoJson.putOpt("ad_plug_name", "max");
            if(lastAd != null)
            {
                adInfoJson.putOpt("ad_revenue", lastAd.getRevenue());
                adInfoJson.putOpt("ad_channel", lastAd.getNetworkName());
                adInfoJson.putOpt("ad_idea", lastAd.getAdUnitId());
                adInfoJson.putOpt("ad_channel_idea_pos", lastAd.getNetworkPlacement());
                adInfoJson.putOpt("ad_display_name", lastAd.getFormat().getLabel());
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return adInfoJson.toString();
    }

    public void hide()
    {
        if(mContainer != null)
        {
            revenue = 0.0D;
            ready = false;
            mContainer.removeAllViews();
            AdUtils.destroySelf(mContainer);
            mContainer = null;
            if(targetListener != null)
                targetListener.onAdClose();
        }
    }

    public void init(Context context, JSONObject params)
    {
        if(params.has("banner_pos"))
            position = params.optString("banner_pos");
        if(params.has("banner_height"))
            height = params.optInt("banner_height");
    }

    public void load(final String posId)
    {
        // Same single-request guard as the other ad classes; only the load callbacks clear
        // loading.
        if(loading)
        {
            Log.w("BannerNativeAd is already loading. ignored");
            return;
        }
        adPosId = posId;
        Log.d("BannerNativeAd load begin. max posId:" + adPosId);
        loading = true;
        ready = false;
        if(loader == null)
        {
            loader = new MaxNativeAdLoader(adPosId, mActivity);
            loader.setNativeAdListener(new MaxNativeAdListener() {

                public void onNativeAdClicked(MaxAd ad)
                {
                    lastAd = ad;
                    if(targetListener != null)
                        targetListener.onAdClick();
                }

                public void onNativeAdExpired(MaxAd ad)
                {
                    // An expired ad starts a fresh load with the posId captured by the first load
                    // call; the guard drops it if a load is already pending.
                    load(posId);
                }

                public void onNativeAdLoadFailed(String adUnitId, MaxError error)
                {
                    loading = false;
                    ready = false;
                    if(targetListener != null)
                        targetListener.onAdFailed("BannerNativeAd ad is load fail msg : " + error.getMessage());
                }

                public void onNativeAdLoaded(MaxNativeAdView adView, MaxAd ad)
                {
                    loading = false;
                    ready = true;
                    // The previous ad is released only once its replacement arrives; the container
                    // keeps showing the old view until show swaps in nativeAdView.
                    if(lastAd != null)
                        loader.destroy(lastAd);
                    revenue = ad.getRevenue();
                    lastAd = ad;
                    nativeAdView = adView;
                    if(targetListener != null)
                        targetListener.onAdReady();
                }
            }
);
            loader.setRevenueListener(ad-> {

                // Unlike onNativeAdLoaded, this callback does not update revenue; it clears ready
                // so the paid ad is no longer reported as ready.
                ready = false;
                lastAd = ad;
                if(targetListener != null)
                {
                    targetListener.onAdRevenue(ad, null);
                }
            }
);
        }
        // An old ad that is not on screen is released with its view before the next request. One
        // on screen keeps its view until onNativeAdLoaded replaces both.
        if(lastAd != null && mContainer == null)
        {
            loader.destroy(lastAd);
            lastAd = null;
            nativeAdView = null;
        }
        // Every request gets a newly inflated layout, because the previous view may still be in
        // the container.
        loader.loadAd(createNativeAdView());

    }

    /**
     * Reads the style string as four semicolon-separated integers: delay, size, position and
     * adSize. For example, "3;1;1;1" splits into four parts and sets adSize to 1. Any other part
     * count falls back to 3, 1, 1 and 0. A part that is not a number throws NumberFormatException,
     * which show's catch turns into a hide.
     */
    public void loadCloseStyle()
    {
        if(style == null)
            style = new NativeStyle();
        String styleConfig = SDKManager.getInstance().getAdNativeInterStyle();
        String[] parts = styleConfig.split(";");
        if(parts.length == 4)
        {
            style.setDelayTime(Integer.parseInt(parts[0]));
            style.setSize(Integer.parseInt(parts[1]));
            style.setPosition(Integer.parseInt(parts[2]));
            style.setAdSize(Integer.parseInt(parts[3]));
        } else
        {
            style.setDelayTime(3);
            style.setPosition(1);
            style.setSize(1);
            style.setAdSize(0);
        }
    }

    public void onDestroy()
    {
        // The last ad is destroyed through the loader before the loader itself is destroyed.
        if(loader != null)
        {
            if(lastAd != null)
                loader.destroy(lastAd);
            loader.destroy();
        }
    }

    /**
     * Builds the container on the first call, sized as in the other banner but with a black
     * background, then fills it only when a native ad view has loaded. onAdShow fires only in that
     * case.
     */
    public void show()
    {
        try
        {
            if(mContainer == null)
            {
                mContainer = AdUtils.generateBannerViewContainer(mActivity, position);
                mContainer.setBackgroundColor(Color.argb(255, 0, 0, 0));
                ViewGroup.LayoutParams layoutParams;
                if(BaseUtils.isLandscape(mActivity))
                {
                    layoutParams = mContainer.getLayoutParams();
                    layoutParams.width = BaseUtils.dp2px(mActivity, 320F);
                    layoutParams.height = BaseUtils.dp2px(mActivity, 50F);
                    mContainer.setLayoutParams(layoutParams);
                } else
                {
                    layoutParams = mContainer.getLayoutParams();
                    layoutParams.height = BaseUtils.dp2px(mActivity, height);
                    mContainer.setLayoutParams(layoutParams);
                }
            }
            if(nativeAdView != null)
            {
                mContainer.removeAllViews();
                mContainer.addView(nativeAdView);
                // When the ad has no icon, the icon view is hidden and the media view, if the ad
                // has one, is shown in its place.
                if(lastAd != null && lastAd.getNativeAd() != null && lastAd.getNativeAd().getIcon() == null)
                {
                    Log.d("Native banner icon ========================= miss");
                    nativeAdView.findViewById(R.id.native_ad_icon).setVisibility(View.GONE);
                    if(lastAd != null && lastAd.getNativeAd() != null && lastAd.getNativeAd().getMediaView() != null)
                    {
                        Log.d("Native banner media ========================= is have");
                        View view = nativeAdView.findViewById(R.id.native_ad_media);
                        view.setVisibility(View.VISIBLE);
                        float aspectRatio = lastAd.getNativeAd().getMediaContentAspectRatio();
                        // For example, 16:9 content gives about 1.7777778, which becomes the ratio
                        // string applied to the media view's constraints; a ratio of 0 or less
                        // leaves the layout unchanged.
                        if(aspectRatio > 0.0F)
                        {
                            ConstraintSet constraintSet = new ConstraintSet();
                            // The cast needs the media view's parent in native_banner to be a
                            // ConstraintLayout.
                            ConstraintLayout constraintLayout = (ConstraintLayout)view.getParent();
                            constraintSet.clone(constraintLayout);
                            constraintSet.setDimensionRatio(view.getId(), "" + aspectRatio);
                            constraintSet.applyTo(constraintLayout);
                        }
                    }
                }
                // requireNonNull throws when the ad has no native ad, and the catch below then
                // hides the banner. A missing or zero star rating hides the rating view.
                if(Objects.requireNonNull(lastAd.getNativeAd()).getStarRating() == null || lastAd.getNativeAd().getStarRating().doubleValue() == 0.0D)
                {
                    Log.d("Native banner star ========================= miss");
                    ((View)Objects.requireNonNull(nativeAdView.findViewById(R.id.native_ad_rating))).setVisibility(View.GONE);
                }
                // The style is read again on every show, so a changed configuration applies at the
                // next show.
                loadCloseStyle();
                // adSize 1 switches from the black background to a white one, with a gray logo and
                // dark text.
                if(style.getAdSize() == 1)
                {
                    mContainer.setBackgroundColor(Color.WHITE);
                    ImageView logoView = nativeAdView.findViewById(R.id.native_ad_logo);
                    if(logoView != null)
                        logoView.setImageResource(R.drawable.ad_logo_gray);
                    TextView titleView = nativeAdView.findViewById(R.id.native_ad_title);
                    if(titleView != null && titleView.getVisibility() == View.VISIBLE)
                        titleView.setTextColor(Color.parseColor("#524c4c"));
                    TextView bodyView = nativeAdView.findViewById(R.id.native_ad_body);
                    if(bodyView != null && bodyView.getVisibility() == View.VISIBLE)
                        bodyView.setTextColor(Color.DKGRAY);
                }
                if(targetListener != null)
                    targetListener.onAdShow();
            }
        }
        catch(Exception exception)
        {
            // Any failure while building or filling the banner is logged, and hide tears it all
            // down, which also sends onAdClose.
            exception.printStackTrace();
            hide();
        }
    }

    /**
     * Case-insensitive check on the network name of lastAd.
     */
    private boolean isYandexNetwork()
    {
        return lastAd != null && !TextUtils.isEmpty(lastAd.getNetworkName()) && lastAd.getNetworkName().toLowerCase().contains("yandex");
    }

    /**
     * Inflates a new native_banner layout and binds its child ids to MAX's native ad fields. The
     * advertiser and options views are bound only when isYandexNetwork is true, and that check
     * sees lastAd from before this request, which is null if load has just released it.
     */
    private MaxNativeAdView createNativeAdView()
    {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.native_banner, null);
        MaxNativeAdViewBinder.Builder builder = new MaxNativeAdViewBinder.Builder(view);
        builder.setTitleTextViewId(R.id.native_ad_title);
        builder.setBodyTextViewId(R.id.native_ad_body);
        builder.setIconImageViewId(R.id.native_ad_icon);
        builder.setMediaContentViewGroupId(R.id.native_ad_media);
        builder.setStarRatingContentViewGroupId(R.id.native_ad_rating);
        builder.setCallToActionButtonId(R.id.native_ad_action);
        if(isYandexNetwork())
        {
            builder.setAdvertiserTextViewId(R.id.native_ad_text);
            builder.setOptionsContentViewGroupId(R.id.native_ad_options);
        }
        return new MaxNativeAdView(builder.build(), mActivity);
    }
}
