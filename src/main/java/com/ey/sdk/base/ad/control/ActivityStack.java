/*
 * Adds each activity when it is created and removes it when it is destroyed, so the last entry is
 * the newest activity still alive. That is not always the one in front, since start, resume, pause
 * and stop change nothing.
 */
package com.ey.sdk.base.ad.control;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in the order they were created, kept by the lifecycle callbacks that
 * SDKManager registers.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    /**
     * Set once by getInstance; volatile so the double-checked lock hands other threads a fully
     * built object.
     */
    public static volatile ActivityStack instance;
    public final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * The newest live activity, or null when there is none.
     */
    public static Activity getTopActivity() {
        List<Activity> activities = getInstance().activities;
        // Removal never reorders the list: with A then B created and B destroyed, A is the top
        // again.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static int getActivityCount() {
        return getInstance().activities.size();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // An activity that is not in the list leaves it unchanged.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
