/*
 * Drives the ad controllers end to end under Robolectric. Each test starts the SDK through the
 * base class with test ad params and, where needed, recording report, impute and cloud plug-ins,
 * then calls AdManager as the game would. Results are read from the shared events list of
 * "action:type" entries, the tracked analytics events, stored counters and the controllers' public
 * fields. Loads complete asynchronously, so tests poll with waitFor under a timeout or advance
 * time with pump before asserting.
 */
package com.ey.sdk.base;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.ey.sdk.ad.max.R;
import com.ey.sdk.base.ad.control.*;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdJobsTest extends SdkTestBase {

    private void startWithConfig(JSONObject config) throws Exception {
        // Set before start because the cloud plug-in answers with this object, which is how these
        // tests feed remote config. The recording plug-ins log their calls into
        // RecordingPlugin.calls.
        RecordingPlugin.cloudConfig = config;
        start(adParams(), recording("report"), recording("impute"), recording("cloud"));
    }

    private static boolean ready(AdType type) {
        return waitFor(() -> AdManager.getInstance().isReady(type), 8000);
    }

    /** Inters report ready with a native alone, so wait for the interstitial itself. */
    private static boolean interstitialLoaded() {
        // The result is discarded, and the call is made only for its effect. Readiness is then
        // read from the first IntersVideo controller itself, polled for up to 8000 ms.
        AdManager.getInstance().isReady(AdType.Inters);
        return waitFor(() -> ad(AdInstType.IntersVideo, 0).isReady(), 8000);
    }

    @Test
    public void interstitialShowsAndReportsItsEventsAndRevenue() throws Exception {
        startWithConfig(new JSONObject());
        assertTrue(interstitialLoaded());
        AdManager.getInstance().show(AdType.Inters, "level_end");
        assertTrue(waitFor(() -> events.contains("close:inters"), 2000));
        assertTrue(events.indexOf("show:inters") < events.indexOf("close:inters"));
        // The store key is the slot name plus "_count", so one shown interstitial leaves
        // inters_video_count at 1.
        assertEquals(1, StoreUtils.getInt(app, "inters_video_count", 0));
        String actions = tracked("sdk_ad").toString();
        assertTrue(actions.contains("\"ad_action\":\"revenue\""));
        assertTrue(actions.contains("\"ad_action\":\"hide\",\"ad_type\":\"inters\""));
        assertTrue(actions.contains("\"ad_scene\":\"level_end\""));
        // The tracked sdk_ad actions carry a revenue, a hide for inters and the scene passed to
        // show, but no play action.
        assertFalse(actions.contains("\"ad_action\":\"play\""));
        assertTrue(RecordingPlugin.calls.contains("impute:max"));
    }

    @Test
    public void aNativeFollowsAnInterstitialClose() throws Exception {
        startWithConfig(new JSONObject().put("nativeinters_adx", "1;0;0;5"));
        assertTrue(interstitialLoaded() && ready(AdType.Native));
        AdManager.getInstance().show(AdType.Inters, "s");
        assertTrue(waitFor(() -> events.contains("close:inters"), 2000));
        // Right after the close no native has shown yet. After 1200 ms of pumped time exactly one
        // has, so the follow-up native comes later but within that window.
        assertEquals(0, NativeAdManager.getInstance().showNum);
        pump(1200);
        assertEquals(1, NativeAdManager.getInstance().showNum);
        assertNotNull(activity.findViewById(R.id.native_ad_title));
    }

    @Test
    public void rewardedShowGrantsTheRewardBeforeTheClose() throws Exception {
        startWithConfig(new JSONObject());
        AdManager.getInstance().isReady(AdType.Reward);
        assertTrue(waitFor(() -> ad(AdInstType.Reward, 0).isReady(), 8000));
        AdManager.getInstance().show(AdType.Reward, "coins");
        assertTrue(waitFor(() -> events.contains("close:reward"), 2000));
        assertTrue(events.contains("show:reward"));
        // The reward is recorded before the close, and the interstitial manager stores the reward
        // time, which its pacing rules use to hold back the next interstitial.
        assertTrue(events.indexOf("reward:reward") < events.indexOf("close:reward"));
        assertTrue(InterstitialManager.getInstance().lastRewardTime > 0);
    }

    @Test
    public void nativeShowsFullScreenAndClosesByItsButton() throws Exception {
        startWithConfig(new JSONObject());
        assertTrue(ready(AdType.Native));
        AdManager.getInstance().show(AdType.Native, "pause");
        pump(100);
        TextView title = activity.findViewById(R.id.native_ad_title);
        assertEquals("Stand-in native ad", title.getText().toString());
        // A full-screen native reports its show and close under the inters type, not native.
        assertTrue(events.contains("show:inters"));
        // 3300 ms outlasts the default three-second countdown, after which the close button is
        // visible and can be clicked.
        pump(3300);
        activity.findViewById(R.id.native_ad_close).performClick();
        assertTrue(events.contains("close:inters"));
        assertNull(activity.findViewById(R.id.native_ad_title));
    }

    @Test
    public void bannerStepsAsideWhileAFullScreenNativeIsUp() throws Exception {
        startWithConfig(new JSONObject());
        AdManager.getInstance().show(AdType.Banner, "home");
        assertTrue(waitFor(() -> events.contains("show:banner"), 3000));
        AdStateController state = AdStateController.getInstance();
        // Passing false hides the shown banner: its view is dropped and close:banner is emitted.
        state.setAdClosed(false);
        assertNull(ad(AdInstType.Banner, 0).getAdView());
        assertTrue(events.contains("close:banner"));
        // The native banner loaded beside the banner comes back in its place.
        state.setAdClosed(true);
        assertSame(ad(AdInstType.NativeBanner, 0), state.shownBanner);
        assertNotNull(state.shownBanner.getAdView());
    }

    @Test
    public void inOutShowsANativeFromTheSecondCall() throws Exception {
        startWithConfig(new JSONObject().put("nativeinters_adx", "1;0;0;5"));
        assertTrue(ready(AdType.Native));
        AdManager.getInstance().onInOut();
        // The first in-out call tracks nothing. The second tracks inout_state true and shows one
        // native, which is reported as inters.
        assertTrue(tracked("inout_event").isEmpty());
        AdManager.getInstance().onInOut();
        assertEquals("[track:inout_event:{\"inout_state\":true}]", tracked("inout_event").toString());
        assertTrue(waitFor(() -> events.contains("show:inters"), 2000));
        assertEquals(1, NativeAdManager.getInstance().showNum);
    }

    @Test
    public void clickClosesTheAdActivityWhenTheFlagIsOn() throws Exception {
        startWithConfig(new JSONObject().put("ad_click_close", "reward"));
        Activity adActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The freshly built activity is now the top of ActivityStack, so it is the one a click
        // close acts on.
        assertSame(adActivity, ActivityStack.getTopActivity());
        target(ad(AdInstType.Reward, 0)).onAdClick();
        assertTrue(events.contains("click:reward"));
        pump(700);
        // 700 ms after a click on a reward ad, the top activity is finishing while the main
        // activity keeps running.
        assertTrue(adActivity.isFinishing());
        assertFalse(activity.isFinishing());

        // inters_video is not in the ad_click_close list, so after the same delay the activity on
        // top is not finishing.
        target(ad(AdInstType.IntersVideo, 0)).onAdClick();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        pump(700);
        assertFalse(second.isFinishing());
    }

    @Test
    public void lifecyclePausesResumesAndStopsTheLoaders() throws Exception {
        startWithConfig(new JSONObject());
        AdManager.getInstance().isReady(AdType.Reward);
        AdManager.getInstance().onPause();
        assertTrue(NativeAdManager.getInstance().paused);
        AdManager.getInstance().onResume();
        assertFalse(NativeAdManager.getInstance().paused);
        AdManager.getInstance().onDestroy();
        // onDestroy shuts down the schedulers of the interstitial, native and reward controllers.
        assertTrue(InterstitialManager.getInstance().scheduler.isShutdown());
        assertTrue(NativeAdManager.getInstance().scheduler.isShutdown());
        assertTrue(RewardControl.getInstance().scheduler.isShutdown());
    }

    @Test
    public void remoteConfigIsAppliedOnceTheControllersExist() throws Exception {
        startWithConfig(new JSONObject().put("num_intersshow_olduser", 2).put("num_rewardshow_user", 1)
                .put("ad_native_inters_style", "5;0;0;1").put("unknown_key", 1));
        assertEquals(2, InterstitialManager.getInstance().numIntersShowOldUser);
        assertEquals(1, RewardControl.getInstance().rewardShowUser);
        assertEquals("5;0;0;1", SDKManager.getInstance().getAdNativeInterStyle());
        assertFalse(SDKManager.getInstance().remoteConfig.has("unknown_key"));
        // A later answer is applied straight away and overwrites the earlier value.
        SDKManager.getInstance().onCloudConfig(new JSONObject().put("num_intersshow_olduser", 4));
        assertEquals(4, InterstitialManager.getInstance().numIntersShowOldUser);
    }

    @Test
    public void autoModeTakesTheAutoIdsAtTheNextStart() throws Exception {
        start(adParams().put("ad_error_limit", 1).put("INTER_VIDEO_POS_ID", ";inter-1")
                .put("AUTO_INTER_VIDEO_POS_ID", "auto-1"));
        // The id list starts with an empty entry, so the first controller gets an empty id. With
        // ad_error_limit 1, the error reporter then reaches auto mode.
        assertEquals("", ad(AdInstType.IntersVideo, 0).getPosId());
        AdManager.getInstance().isReady(AdType.Inters);
        assertTrue(waitFor(() -> AdErrorReporter.getInstance().isAutoMode(), 8000));

        // Auto mode lasts past the reset: the next start gives that controller
        // AUTO_INTER_VIDEO_POS_ID, and it then loads.
        resetSdk();
        start(adParams().put("ad_error_limit", 1).put("INTER_VIDEO_POS_ID", ";inter-1")
                .put("AUTO_INTER_VIDEO_POS_ID", "auto-1"));
        assertEquals("auto-1", ad(AdInstType.IntersVideo, 0).getPosId());
        assertTrue(waitFor(() -> ad(AdInstType.IntersVideo, 0).isReady(), 8000));
    }
}
