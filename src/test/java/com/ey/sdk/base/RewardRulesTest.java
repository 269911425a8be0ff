/*
 * Covers two reward rules. The first is a per-user cap from the reward config that refuses a
 * user's first rewarded shows. The second is the fallback that plays a ready interstitial as a
 * rewarded ad when no reward or native interstitial id is set.
 */
package com.ey.sdk.base;

import static org.junit.Assert.*;

import com.ey.sdk.base.ad.control.*;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.plugins.ad.cons.AdType;

import org.json.JSONObject;
import org.junit.Test;

public class RewardRulesTest extends SdkTestBase {

    @Test
    public void rewardShowUserCapRefusesTheFirstShows() throws Exception {
        start(adParams());
        RewardControl reward = RewardControl.getInstance();
        reward.parseRewardConfig(new JSONObject().put("num_rewardshow_user", 2), new JSONObject());
        AdManager.getInstance().show(AdType.Reward, "s");
        assertEquals("[close:reward]", events.toString());
        // After the refused show, shouldSkipReward answers true once more and then false, and the
        // stored count is left at 2.
        assertTrue(reward.shouldSkipReward());
        assertFalse(reward.shouldSkipReward());
        assertEquals(2, StoreUtils.getInt(app, "NUM_REWARD_FLAG", 0));
    }

    @Test
    public void withNoRewardReadyAnInterstitialShowsAsRewarded() throws Exception {
        start(adParams().put("REWARD_POS_ID", "").put("NATIVE_INTERS_POS_ID", ""));
        assertTrue(waitFor(() -> AdManager.getInstance().isReady(AdType.Reward), 8000));
        AdManager.getInstance().show(AdType.Reward, "coins");
        assertTrue(waitFor(() -> events.contains("close:reward"), 2000));
        assertTrue(events.contains("show:reward"));
        // The reward callback must reach the app before the close, while the interstitial
        // controller's own rewarded flag stays false.
        assertTrue(events.indexOf("reward:reward") < events.indexOf("close:reward"));
        assertFalse(ad(AdInstType.IntersVideo, 0).rewarded);
        assertTrue(InterstitialManager.getInstance().lastRewardTime > 0);
    }
}
