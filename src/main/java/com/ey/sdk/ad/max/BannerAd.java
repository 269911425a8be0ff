/*
 * Shows an AppLovin MAX banner inside a container view that AdUtils places at a configured screen
 * position, and reports load, display, click, revenue and close events to the inherited
 * targetListener. init reads the position and height from JSON. load builds one MaxAdView on its
 * first call and then requests an ad; show creates the container if needed and attaches the view;
 * hide removes and destroys the container. The loading, ready and revenue fields live in IBBaseAd
 * and are shared with the listener callbacks. onPause and onResume stop and restart the view's
 * auto refresh, and onDestroy releases the view.
 */
package com.ey.sdk.ad.max;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.AdUtils;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;

import org.json.JSONObject;

public class BannerAd
    extends IBBaseAd
{

    /**
     * Created on the first load and reused by every later load, show and lifecycle call; it stays
     * null until load runs.
     */
    private MaxAdView adView;
    /**
     * Banner height in dp used only in portrait; it is 60 unless init supplies banner_height.
     */
    private int height;
    /**
     * The most recent ad passed to any callback; getAdInfo reads its fields and load clears it
     * before each request.
     */
    private MaxAd lastAd;
    private String position;

    public BannerAd()
    {
        position = AdUtils.POS_BOTTOM;
        height = 60;
    }

    /**
     * Adds the plugin name and, once an ad has been seen, its revenue, network, unit id, placement
     * and format label to the inherited adInfoJson, then returns that object as a string. Nothing
     * here removes keys written by earlier calls.
     */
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

    /**
     * Does nothing until show has built a container. Otherwise it resets revenue and ready,
     * detaches the ad view, destroys the container and nulls it so the next show builds a new one,
     * while adView is kept for reuse.
     */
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

    /**
     * Absent keys keep the constructor defaults; a banner_height present but not convertible to an
     * int gives optInt's 0.
     */
    public void init(Context context, JSONObject params)
    {
        if(params.has("banner_pos"))
            position = params.optString("banner_pos");
        if(params.has("banner_height"))
            height = params.optInt("banner_height");
    }

    public void load(String posId)
    {
        // A second load while one is pending is dropped, not queued; only onAdLoaded or
        // onAdLoadFailed clears loading.
        if(loading)
        {
            Log.w("BannerAd is already loading. ignored");
            return;
        }
        adPosId = posId;
        Log.d("BannerAd load begin. max posId:" + adPosId);
        loading = true;
        ready = false;
        if(adView == null)
        {
            // The view is bound to the posId of the first load; later calls with another posId
            // update adPosId but reuse this view.
            adView = new MaxAdView(adPosId, mActivity);
            // For example, a height of 60 dp becomes 180 px at a screen density of 3.
            int adHeight = AppLovinSdkUtils.dpToPx(mActivity, height);
            int adWidth;
            // Landscape ignores the configured height and uses a fixed 320x50 dp. In portrait the
            // width matches the parent.
            if(BaseUtils.isLandscape(mActivity))
            {
                adWidth = AppLovinSdkUtils.dpToPx(mActivity, 320);
                adHeight = AppLovinSdkUtils.dpToPx(mActivity, 50);
            } else
            {
                adWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            adView.setLayoutParams(new FrameLayout.LayoutParams(adWidth, adHeight));
            adView.setListener(new MaxAdViewAdListener() {

                public void onAdClicked(MaxAd ad)
                {
                    lastAd = ad;
                    if(targetListener != null)
                        targetListener.onAdClick();
                }

                public void onAdCollapsed(MaxAd ad)
                {
                }

                public void onAdDisplayFailed(MaxAd ad, MaxError error)
                {
                    ready = false;
                    if(targetListener != null)
                        targetListener.onAdFailed("BannerAd ad is display fail msg : " + error.getMessage());
                }

                public void onAdDisplayed(MaxAd ad)
                {
                    lastAd = ad;
                    // ready is cleared once the banner is displayed, so the shown ad is no longer
                    // reported as ready.
                    ready = false;
                    if(targetListener != null)
                        targetListener.onAdShow();
                }

                public void onAdExpanded(MaxAd ad)
                {
                }

                public void onAdHidden(MaxAd ad)
                {
                    lastAd = ad;
                    Log.w("BannerAd ========================== hide");
                }

                public void onAdLoadFailed(String adUnitId, MaxError error)
                {
                    // Clearing loading lets the next load call through the guard.
                    loading = false;
                    ready = false;
                    if(targetListener != null)
                        targetListener.onAdFailed("BannerAd ad is load fail msg : " + error.getMessage());
                }

                public void onAdLoaded(MaxAd ad)
                {
                    loading = false;
                    ready = true;
                    lastAd = ad;
                    if(targetListener != null)
                        targetListener.onAdReady();
                }
            }
);
            // Keeps the latest paid ad and its revenue in the shared fields and forwards the ad to
            // targetListener.
            adView.setRevenueListener(ad-> {

                lastAd = ad;
                revenue = ad.getRevenue();
                Log.d("banner =================================== value: " + String.format("%.10f", revenue));
                if(targetListener != null)
                    targetListener.onAdRevenue(ad, null);
            }
);
        }
        // Cleared before the request so getAdInfo adds no ad fields until a callback supplies the
        // new ad.
        lastAd = null;
        adView.loadAd();
    }


    public void onDestroy()
    {
        if(adView != null)
            adView.destroy();
    }

    public void onPause()
    {
        if(adView != null)
        {
            // The parameter is set before stopAutoRefresh; onResume restarts refresh and asks for
            // a fresh ad.
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        }
    }

    public void onResume()
    {
        if(adView != null)
        {
            adView.startAutoRefresh();
            // This request goes straight to the view, so it does not set loading and is not
            // stopped by the guard in load.
            adView.loadAd();
        }
    }

    /**
     * On the first call builds the container: landscape fixes it at 320x50 dp to match the view
     * size chosen in load, and portrait keeps its width and sets the configured height. If load
     * has not created adView yet, the container is left empty and white.
     */
    public void show()
    {
        if(mContainer == null)
        {
            mContainer = AdUtils.generateBannerViewContainer(mActivity, position);
            mContainer.setBackgroundColor(Color.WHITE);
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
        if(adView != null)
        {
            // Clearing first means repeated show calls never add the same view twice.
            mContainer.removeAllViews();
            mContainer.addView(adView);
        }
    }
}
