package com.ey.sdk.base;

import static org.junit.Assert.*;

import com.ey.sdk.base.ad.control.AdManager;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import org.junit.Test;

public class BannerTest extends SdkTestBase {

    @Test
    public void bannerShowsOnceLoadedAndHides() throws Exception {
        start(adParams(), recording("report"));
        AdManager.getInstance().show(AdType.Banner, "home");
        assertTrue(waitFor(() -> events.contains("show:banner"), 3000));
        AdManager.getInstance().hide(AdType.Banner);
        assertTrue(events.contains("close:banner"));
    }
}
