package com.ey.sdk.base.common.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Containers that ads are put in, laid over the activity's content.
 */
public class AdUtils {
    public static final String POS_TOP = "top";
    public static final String POS_BOTTOM = "bottom";

    /**
     * A full-width container at the top edge for POS_TOP, at the bottom edge otherwise.
     */
    public static FrameLayout generateBannerViewContainer(Activity activity, String pos) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, POS_TOP.equals(pos) ? Gravity.TOP : Gravity.BOTTOM);
        return addContainer(activity, params);
    }

    public static FrameLayout generateFullViewContainer(Activity activity) {
        return addContainer(activity, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static FrameLayout addContainer(Activity activity, FrameLayout.LayoutParams params) {
        FrameLayout container = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, params);
        return container;
    }

    /**
     * Takes the view out of its parent.
     */
    public static void destroySelf(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
