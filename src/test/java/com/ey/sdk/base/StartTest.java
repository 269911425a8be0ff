/*
 * Checks how the plug-in list given at start is shared out. Each type reaches its manager, and ad
 * ids become controllers. A throwing or unknown plug-in leaves the rest working, a repeated report
 * class is skipped, and an impute plug-in's init can be held back and run later. Each test builds
 * its list with entry or recording and reads the managers' fields directly.
 */
package com.ey.sdk.base;

import static org.junit.Assert.*;

import android.content.Context;

import com.ey.sdk.ad.max.MaxAd;
import com.ey.sdk.base.ad.control.*;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends SdkTestBase {

    /** A report plug-in whose every call throws. */
    public static class ThrowingPlugin implements ReportPlugin {
        public void init(Context context, JSONObject params) {
            throw new IllegalStateException("init");
        }

        public void track(int type, String event, JSONObject data) {
            throw new IllegalStateException("track");
        }

        /**
         * The remaining report calls do nothing, so only init and track throw.
         */
        public void trackUserSet(String data) {
        }

        public void setSuperProperties(JSONObject data) {
        }

        public void trackUserAdd(String key, int value) {
        }
    }

    @Test
    public void pluginListReachesEveryManager() throws Exception {
        // Ten entries: the MaxAd entry from start plus nine recording ones, one per other plug-in
        // type.
        start(adParams(), recording("report"), recording("impute"), recording("cloud"), recording("ump"),
                recording("push"), recording("pay"), recording("cross"), recording("snapshot"), recording("pad"));
        assertTrue(AdManager.getInstance().plugin instanceof MaxAd);
        assertEquals(1, ReportPluginManager.getInstance().reportPlugins.size());
        assertEquals(1, ImputeManager.getInstance().imputePlugins.size());
        assertEquals(1, CloudPluginManager.getInstance().cloudPlugins.size());
        assertNotNull(GdprManager.getInstance().gdprPlugin);
        assertNotNull(PushPluginManager.getInstance().pushPlugin);
        assertNotNull(PayPluginManager.getInstance().payPlugin);
        assertNotNull(CrossManager.getInstance().crossPlugin);
        assertTrue(SnapshotManager.getInstance().isInitialized());
        assertNotNull(PadManager.getInstance().padPlugin);
        // All ten entries end up in SDKManager's list, and PluginInitializer's list is null after
        // start.
        assertEquals(10, SDKManager.getInstance().plugins.size());
        assertNull(PluginInitializer.getInstance().plugins);
        // adParams gives one id per slot type, so each of the five types gets exactly one
        // controller.
        for (AdInstType type : new AdInstType[]{AdInstType.Banner, AdInstType.NativeBanner, AdInstType.IntersVideo,
                AdInstType.NativeInters, AdInstType.Reward}) {
            assertEquals(type.toString(), 1, AdManager.getInstance().getAds(type).size());
        }
        assertSame(activity, ActivityStack.getTopActivity());
    }

    @Test
    public void controllersFromSingleIdListAndCombinedList() throws Exception {
        // A semicolon list gives one controller per id, indexed in order, e.g. i1, i2, i3 at 0, 1,
        // 2. The JSON form interleaves maxIds with toponIds as m1, t1, m2, t2, then appends the
        // rest of the longer list, t3, and the set is marked as combined.
        start(adParams().put("INTER_VIDEO_POS_ID", "i1;i2;i3")
                .put("REWARD_POS_ID", "{\"maxIds\":[\"m1\",\"m2\"],\"toponIds\":[\"t1\",\"t2\",\"t3\"]}"));
        assertEquals("banner-1", ad(AdInstType.Banner, 0).getPosId());
        for (int i = 0; i < 3; i++) {
            assertEquals("i" + (i + 1), ad(AdInstType.IntersVideo, i).getPosId());
            assertEquals(i, ad(AdInstType.IntersVideo, i).index);
        }
        String[] order = {"m1", "t1", "m2", "t2", "t3"};
        String[] channels = {"Max", "Topon", "Max", "Topon", "Topon"};
        assertEquals(5, AdManager.getInstance().getAds(AdInstType.Reward).size());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ad(AdInstType.Reward, i).getPosId());
            assertEquals(channels[i], ad(AdInstType.Reward, i).getChannel());
            assertEquals(i, ad(AdInstType.Reward, i).index);
        }
        assertTrue(AdManager.getInstance().getCombined());
    }

    @Test
    public void throwingOrMissingPluginDoesNotStopTheOthers() throws Exception {
        // The recording plug-in still starts after the throwing one and the unknown class. Push is
        // left null, and a track call is recorded exactly once even though the throwing plug-in's
        // track throws.
        start(adParams(), entry("report", ThrowingPlugin.class.getName(), new JSONObject()),
                entry("push", "no.such.Plugin", new JSONObject()), recording("report"));
        assertTrue(RecordingPlugin.calls.contains("init:report"));
        assertNull(PushPluginManager.getInstance().pushPlugin);
        ReportPluginManager.getInstance().track(10, "level", new JSONObject());
        assertEquals(1, tracked("level").size());
    }

    @Test
    public void secondReportPluginOfTheSameClassIsSkipped() throws Exception {
        // Two report entries of the same class: only the first, tagged a, is started and kept.
        start(adParams(), entry("report", RecordingPlugin.class.getName(), new JSONObject().put("tag", "a")),
                entry("report", RecordingPlugin.class.getName(), new JSONObject().put("tag", "b")));
        assertEquals(1, ReportPluginManager.getInstance().reportPlugins.size());
        assertTrue(RecordingPlugin.calls.contains("init:a"));
        assertFalse(RecordingPlugin.calls.contains("init:b"));
    }

    @Test
    public void imputeDeferralAndDelayedInit() throws Exception {
        // is_init_delay true keeps the impute plug-in from starting until initDelayedPlugins is
        // called.
        start(adParams(), entry("impute", RecordingPlugin.class.getName(),
                new JSONObject().put("tag", "late").put("is_init_delay", true)));
        ImputeManager impute = ImputeManager.getInstance();
        assertFalse(impute.isInitialized());
        assertFalse(RecordingPlugin.calls.contains("init:late"));
        impute.initDelayedPlugins(app);
        assertTrue(impute.isInitialized());
        assertTrue(RecordingPlugin.calls.contains("init:late"));

        // A plug-in without the key starts at once and stores flag 1; under flag 2 a plug-in with
        // the key waits even when it is false.
        resetSdk();
        start(adParams(), entry("impute", RecordingPlugin.class.getName(), new JSONObject().put("tag", "now")));
        assertTrue(ImputeManager.getInstance().isInitialized());
        assertEquals(1, StoreUtils.getInt(app, "IMPUTE_INIT_FLAG", 0));
        resetSdk();
        // resetSdk does not touch the app's storage, so the flag stored here is what the next
        // start reads.
        StoreUtils.putInt(app, "IMPUTE_INIT_FLAG", 2);
        start(adParams(), entry("impute", RecordingPlugin.class.getName(),
                new JSONObject().put("tag", "held").put("is_init_delay", false)));
        assertFalse(ImputeManager.getInstance().isInitialized());
    }
}
