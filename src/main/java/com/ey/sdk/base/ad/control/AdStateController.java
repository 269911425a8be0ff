package com.ey.sdk.base.ad.control;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.util.ArrayList;
import java.util.List;

/**
 * Which banner is on screen. A banner the game wants is shown when one is ready, or as soon as one
 * becomes ready; while a full-screen native is up no banner is shown, and a wanted banner comes
 * back when it closes.
 */
public class AdStateController {
    public static volatile AdStateController instance;
    public boolean bannerWanted = false;
    /**
     * False while a full-screen native is on screen.
     */
    public boolean adClosed = true;
    public String scene = "";
    public BaseAdController shownBanner;

    public static AdStateController getInstance() {
        if (instance == null) {
            synchronized (AdStateController.class) {
                if (instance == null) {
                    instance = new AdStateController();
                }
            }
        }
        return instance;
    }

    /**
     * Banners first, then native banners, in their configured order.
     */
    public final List<BaseAdController> getBanners() {
        List<BaseAdController> banners = new ArrayList<>(AdManager.getInstance().getAds(AdInstType.Banner));
        banners.addAll(AdManager.getInstance().getAds(AdInstType.NativeBanner));
        return banners;
    }

    public void showBanner(String scene) {
        Log.d("banner show ==================== scene:" + scene + ", ad closed:" + adClosed);
        bannerWanted = true;
        this.scene = scene;
        if (!adClosed || isBannerUp()) {
            return;
        }
        for (BaseAdController banner : getBanners()) {
            if (banner.shouldLoad()) {
                showOne(banner);
                return;
            }
        }
        // None is ready: load them all, and onBannerReady shows the first that is.
        for (BaseAdController banner : getBanners()) {
            if (!banner.isBusy()) {
                banner.reload();
            }
        }
    }

    /**
     * Told by a banner controller when its ad has loaded.
     */
    public void onBannerReady(BaseAdController banner) {
        if (bannerWanted && adClosed && !isBannerUp()) {
            showOne(banner);
        }
    }

    /**
     * A banner whose ad took itself down (a failed show hides it) no longer counts as shown.
     */
    public final boolean isBannerUp() {
        return shownBanner != null && shownBanner.getAdView() != null;
    }

    public final void showOne(BaseAdController banner) {
        Log.d("banner show ==================== type:" + banner.getAdInstType() + ", posId:" + banner.getPosId());
        shownBanner = banner;
        banner.setScene(scene);
        banner.show();
    }

    public void hideBanner() {
        bannerWanted = false;
        takeDown();
    }

    public final void takeDown() {
        if (shownBanner != null) {
            BaseAdController banner = shownBanner;
            shownBanner = null;
            banner.hide();
        }
    }

    /**
     * False when a full-screen native shows, true when it closes.
     */
    public void setAdClosed(boolean flag) {
        adClosed = flag;
        if (!flag) {
            takeDown();
        } else if (bannerWanted) {
            showBanner(scene);
        }
    }

    public void destroy() {
        bannerWanted = false;
        shownBanner = null;
    }
}
