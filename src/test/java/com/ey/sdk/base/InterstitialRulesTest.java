/*
 * Checks InterstitialManager's pacing rules directly, without showing ads. Each test starts the
 * SDK, sets rules through applyConfig or setInterShowInterval, and steps shouldSkipInters as if
 * the game were asking for interstitials. New and old users, told apart by loginDay, take separate
 * counts and intervals, and an interstitial or reward show restarts the wait. The last two tests
 * cover loads handed to the main thread and how selectAd picks among ready controllers.
 */
package com.ey.sdk.base;

import static org.junit.Assert.*;

import com.ey.sdk.base.ad.control.*;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;
import org.junit.Test;

public class InterstitialRulesTest extends SdkTestBase {

    @Test
    public void newUserSkipsItsFirstRequestsThenWaitsTheInterval() throws Exception {
        start(adParams());
        InterstitialManager inters = InterstitialManager.getInstance();
        assertTrue(SDKManager.getInstance().isNewUser());
        // With num_intersshow_newuser 2, the first two requests are skipped and the third passes.
        // The stored NUM_INTERS_FLAG then reads 2.
        inters.applyConfig(new JSONObject().put("num_intersshow_newuser", 2), new JSONObject());
        assertTrue(inters.shouldSkipInters());
        assertTrue(inters.shouldSkipInters());
        assertFalse(inters.shouldSkipInters());
        assertEquals(2, StoreUtils.getInt(app, "NUM_INTERS_FLAG", 0));
        // After a show, the next request waits out the new-user interval. Zeroing that interval
        // lets a request pass at once, and a reward show blocks the next one again.
        inters.onInterShown();
        assertTrue(inters.shouldSkipInters());
        inters.timeIntersShowAfterNewUser = 0;
        assertFalse(inters.shouldSkipInters());
        inters.markRewardShown();
        assertTrue(inters.shouldSkipInters());
    }

    @Test
    public void oldUserSkipsItsFirstRequestsAndSomeAfterEachShow() throws Exception {
        start(adParams());
        // Login day 2 makes this an old user, so the olduser keys apply.
        SDKManager.getInstance().loginDay = 2;
        InterstitialManager inters = InterstitialManager.getInstance();
        inters.applyConfig(new JSONObject().put("num_intersshow_olduser", 1)
                .put("num_intersshow_after_inters_olduser", 2).put("time_intersshow_after_inters_olduser", 0), new JSONObject());
        // One request is skipped at the start. After each show, two more are skipped before one
        // passes, with no extra wait because the time key is 0.
        assertTrue(inters.shouldSkipInters());
        assertFalse(inters.shouldSkipInters());
        inters.onInterShown();
        assertTrue(inters.shouldSkipInters());
        assertTrue(inters.shouldSkipInters());
        assertFalse(inters.shouldSkipInters());
    }

    @Test
    public void showIntervalByLoginDay() throws Exception {
        start(adParams());
        InterstitialManager inters = InterstitialManager.getInstance();
        // Entries are "days,seconds", where days is a single day or a range, and seconds become
        // ms. Day 1 matches 1,30 and sets the new-user interval to 30000.
        inters.setInterShowInterval("1,30;2-7,60");
        assertEquals(30000, inters.timeIntersShowAfterNewUser);
        SDKManager.getInstance().loginDay = 3;
        // Day 3 falls in 2-7, so the old-user interval becomes 60000.
        inters.setInterShowInterval("1,30;2-7,60");
        assertEquals(60000, inters.timeIntersShowAfterOldUser);
        inters.setInterShowInterval("3,90");
        assertEquals(90000, inters.timeIntersShowAfterOldUser);
        // The first entry matching day 3 gives 15000. The malformed entry and the later 3,99 leave
        // it unchanged.
        inters.setInterShowInterval("3,15;x,1;3,99");
        assertEquals(15000, inters.timeIntersShowAfterOldUser);
    }

    @Test
    public void applyConfigMatchesKeysThatContainAName() throws Exception {
        start(adParams());
        SDKManager.getInstance().loginDay = 2;
        InterstitialManager inters = InterstitialManager.getInstance();
        JSONObject kept = new JSONObject();
        // Keys match when they contain a rule name, so the prefixed key sets the old-user count to
        // 3. At day 2, the 2,40 entry of inter_time_active_interval gives 40000, which wins over
        // the 20 s key. Matched keys are kept as strings, and other keys are not kept.
        inters.applyConfig(new JSONObject().put("ab_num_intersshow_olduser_v2", 3)
                .put("time_intersshow_after_inters_olduser", 20).put("inter_time_active_interval", "1,5;2,40")
                .put("other", 1), kept);
        assertEquals(3, inters.numIntersShowOldUser);
        assertEquals(40000, inters.timeIntersShowAfterOldUser);
        assertEquals("3", kept.getString("ab_num_intersshow_olduser_v2"));
        assertFalse(kept.has("other"));
    }

    @Test
    public void aLoadHandedToTheMainThreadIsBusyBeforeItRuns() throws Exception {
        start(adParams().put("ad_main_thread", true));
        // Shutting the scheduler down leaves the controller's state to this test alone.
        InterstitialManager.getInstance().shutdown();
        BaseAdController inter = ad(AdInstType.IntersVideo, 0);
        assertTrue(waitFor(() -> !inter.isBusy(), 8000));
        // reload runs off the main thread and hands the load to it. The controller already reports
        // busy when the thread ends, before the handed-off load has run.
        Thread loader = new Thread(inter::reload);
        loader.start();
        loader.join();
        assertTrue(inter.isBusy());
    }

    @Test
    public void selectionByOrderNativeFirstAndBidding() throws Exception {
        start(adParams().put("INTER_VIDEO_POS_ID", "i1;i2"));
        AdManager.getInstance().isReady(AdType.Inters);
        assertTrue(waitFor(() -> ad(AdInstType.IntersVideo, 0).isReady() && ad(AdInstType.IntersVideo, 1).isReady()
                && ad(AdInstType.NativeInters, 0).isReady(), 8000));
        InterstitialManager inters = InterstitialManager.getInstance();
        // With all three ready, the first interstitial wins by order.
        assertSame(ad(AdInstType.IntersVideo, 0), inters.selectAd());
        AdManager.getInstance().params.put("ad_native_first", true);
        // ad_native_first puts the native interstitial ahead of the interstitials.
        assertSame(ad(AdInstType.NativeInters, 0), inters.selectAd());
        AdManager.getInstance().params.put("ad_native_first", false);
        // With bidding on, the highest revenue wins: 0.5 beats the unset revenues, then the
        // native's 0.6 beats 0.5.
        AdManager.getInstance().bidding = true;
        setRevenue(ad(AdInstType.IntersVideo, 1), 0.5);
        assertSame(ad(AdInstType.IntersVideo, 1), inters.selectAd());
        setRevenue(ad(AdInstType.NativeInters, 0), 0.6);
        assertSame(ad(AdInstType.NativeInters, 0), inters.selectAd());
        // A tie keeps the ad visited first: index by index, interstitials before natives.
        setRevenue(ad(AdInstType.IntersVideo, 0), 0.6);
        assertSame(ad(AdInstType.IntersVideo, 0), inters.selectAd());
    }
}
