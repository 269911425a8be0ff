/*
 * Checks native-ad rules: the in-out limit read from nativeinters_adx together with its daily
 * count, and the layout and close button chosen from the native style config. The first test steps
 * isInOutLimited and recordLogin directly against the stored counters. The others show a native
 * through a cloud config and read the inflated views' layout params, visibility and countdown
 * text.
 */
package com.ey.sdk.base;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ey.sdk.ad.max.R;
import com.ey.sdk.base.ad.control.*;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;
import org.junit.Test;

public class NativeRulesTest extends SdkTestBase {

    @Test
    public void inOutRuleWarmsUpThenCapsTheDay() throws Exception {
        start(adParams());
        NativeAdManager natives = NativeAdManager.getInstance();
        // The default rule 0;0;0;0 keeps in-out limited, and so does 1;2;0;5 on login day 1.
        assertTrue(natives.isInOutLimited());
        SDKManager.getInstance().remoteConfig.put("nativeinters_adx", "1;2;0;5");
        assertTrue(natives.isInOutLimited());
        // With 1;0;2;1, the first two checks stay limited and the third passes. One recorded show
        // then reaches the cap of 1, limits again and stores nativeShowNum 1.
        SDKManager.getInstance().remoteConfig.put("nativeinters_adx", "1;0;2;1");
        assertTrue(natives.isInOutLimited());
        assertTrue(natives.isInOutLimited());
        assertFalse(natives.isInOutLimited());
        natives.incrementOldShowNum();
        assertTrue(natives.isInOutLimited());
        assertEquals(1, StoreUtils.getInt(app, "nativeShowNum", 0));

        // The count is kept through a start on the same day and cleared on a new one.
        SDKManager.getInstance().recordLogin(app);
        assertEquals(1, StoreUtils.getInt(app, "nativeShowNum", 0));
        // Forcing an old stored date makes the next start a new day, so the login day goes to 2
        // and the show count resets to 0.
        StoreUtils.putInt(app, "UN_LAST_LOGIN_DATE", 20200101);
        SDKManager.getInstance().recordLogin(app);
        assertEquals(0, StoreUtils.getInt(app, "nativeShowNum", 0));
        assertEquals(2, SDKManager.getInstance().getLoginDay());
    }

    private void showNative(JSONObject config) throws Exception {
        // The cloud plug-in answers with the given config, so it is applied before the native is
        // shown. The 100 ms pump lets the view inflate.
        RecordingPlugin.cloudConfig = config;
        start(adParams(), recording("cloud"));
        assertTrue(waitFor(() -> AdManager.getInstance().isReady(AdType.Native), 8000));
        AdManager.getInstance().show(AdType.Native, "s");
        pump(100);
    }

    private ConstraintLayout.LayoutParams params(int id) {
        return (ConstraintLayout.LayoutParams) activity.findViewById(id).getLayoutParams();
    }

    @Test
    public void defaultLayoutAndCountdownToTheRightClose() throws Exception {
        showNative(new JSONObject());
        // native_half_media_top: the media sits below the close row, not on a close view.
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(R.id.native_ad_media).topToTop);
        View close = activity.findViewById(R.id.native_ad_close);
        TextView time = activity.findViewById(R.id.native_dis_time);
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_close_left).getVisibility());
        assertEquals(View.GONE, close.getVisibility());
        // The default style 3;1;1;0 starts the countdown at 3, with the right close hidden and the
        // left close gone. The countdown ticks once a second, and after about 3 s the close
        // appears and the timer hides.
        assertEquals("3", time.getText().toString());
        pump(1100);
        assertEquals("2", time.getText().toString());
        pump(2100);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void otherSameLayoutWithAStyledLeftClose() throws Exception {
        // native_other_same selects the bottom-media layout. Style 5;0;0;1 gives a 5 s countdown
        // and a left close 20 dp wide.
        showNative(new JSONObject().put("native_other_same", true).put("ad_native_inters_style", "5;0;0;1"));
        // native_half_media_bottom: the icon row sits below the close row, which the hidden right
        // close no longer moves.
        assertEquals(R.id.native_ad_rating, params(R.id.native_ad_media).topToBottom);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(R.id.native_ad_icon).topToTop);
        ImageView close = activity.findViewById(R.id.native_ad_close_left);
        // The close image is the view's background, so the white style's dark close is what shows.
        assertNull(close.getDrawable());
        assertNotNull(close.getBackground());
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_close).getVisibility());
        assertEquals(BaseUtils.dp2px(activity, 20), close.getLayoutParams().width);
        assertEquals("5", ((TextView) activity.findViewById(R.id.native_dis_time)).getText().toString());
    }
}
