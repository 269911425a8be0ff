/*
 * Checks which placement id AdManager hands out per slot type as a user turns from new to old, and
 * when auto mode is on. The cloud rule and the extra NEW_ and AUTO_ ids go in at start. The test
 * then changes login day, the stored reward count, the params map and the auto flag one at a time,
 * and asks getPosId again after each change.
 */
package com.ey.sdk.base;

import static org.junit.Assert.*;

import com.ey.sdk.base.ad.control.AdErrorReporter;
import com.ey.sdk.base.ad.control.AdManager;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import org.junit.Test;

public class PosIdTest extends SdkTestBase {

    @Test
    public void posIdsForOldNewAndAutoUsers() throws Exception {
        // New by login day for interstitials (2 days), by shows for rewarded (1 show): the rule
        // comes with the cloud config at the start, before the controllers are created.
        RecordingPlugin.cloudConfig.put("ad_user_change_control", "2;2;1;1;0;0");
        start(adParams().put("NEW_REWARD_POS_ID", "new-reward").put("NEW_INTER_VIDEO_POS_ID", "new-inter")
                .put("AUTO_NATIVE_INTERS_POS_ID", "auto-native"), recording("cloud"));
        AdManager ads = AdManager.getInstance();
        // Right after start both slots count the user as new, so their first controllers carry the
        // NEW_ ids.
        assertEquals("new-inter", ad(AdInstType.IntersVideo, 0).posId);
        assertEquals("new-reward", ad(AdInstType.Reward, 0).posId);
        assertEquals("native-inter-1", ads.getPosId(AdInstType.NativeInters));
        assertEquals("", ads.getPosId(AdInstType.Banner));
        SDKManager.getInstance().loginDay = 2;
        assertEquals("inter-1", ads.getPosId(AdInstType.IntersVideo));
        StoreUtils.putInt(app, "reward_count", 1);
        assertEquals("reward-1", ads.getPosId(AdInstType.Reward));

        // An emptied old-user id falls back to the new-user one.
        ads.params.put("REWARD_POS_ID", "");
        assertEquals("new-reward", ads.getPosId(AdInstType.Reward));

        AdErrorReporter.getInstance().autoMode = true;
        assertEquals("auto-native", ads.getPosId(AdInstType.NativeInters));
        assertEquals("new-inter", ads.getPosId(AdInstType.IntersVideo));
        // An emptied new id sends auto mode back to the normal id.
        ads.params.put("NEW_INTER_VIDEO_POS_ID", "");
        assertEquals("inter-1", ads.getPosId(AdInstType.IntersVideo));
    }
}
