package com.ey.sdk.base;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.ey.sdk.ad.max.R;
import com.ey.sdk.base.ad.control.AdManager;
import com.ey.sdk.base.ad.control.BaseAdController;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import org.junit.Test;

public class BannerTest extends SdkTestBase {

    @Test
    public void bannerShowsOnceLoadedAndHides() throws Exception {
        start(adParams().put("NATIVE_BANNER_POS_ID", ""), recording("report"));
        AdManager.getInstance().show(AdType.Banner, "home");
        assertTrue(waitFor(() -> events.contains("show:banner"), 3000));
        assertFalse(tracked("sdk_ad").isEmpty());
        AdManager.getInstance().hide(AdType.Banner);
        assertTrue(events.contains("close:banner"));
    }

    @Test
    public void nativeBannerInflatesItsLayoutAndHides() throws Exception {
        start(adParams().put("BANNER_POS_ID", ""));
        AdManager.getInstance().show(AdType.Banner, "home");
        assertTrue(waitFor(() -> events.contains("show:banner"), 3000));
        TextView title = activity.findViewById(R.id.native_ad_title);
        assertEquals("Stand-in native ad", title.getText().toString());
        // The layout has no card of its own: the container's style colour shows through.
        assertNull(((View) title.getParent()).getBackground());
        // The stand-in's natives have no star rating, so its view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_rating).getVisibility());
        // A reload while it is up keeps the shown ad, so showing it again leaves the banner up.
        BaseAdController banner = (BaseAdController) AdManager.getInstance().getAds(AdInstType.NativeBanner).get(0);
        banner.reload();
        banner.show();
        assertFalse(events.contains("close:banner"));
        assertNotNull(activity.findViewById(R.id.native_ad_title));
        AdManager.getInstance().hide(AdType.Banner);
        assertNull(activity.findViewById(R.id.native_ad_title));
    }
}
