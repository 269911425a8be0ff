package com.ey.sdk.base.plugins.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ey.sdk.base.listener.ITargetListener;

import org.json.JSONObject;

/**
 * One ad of a plug-in, driven by its controller. The state fields are the plug-in's to set.
 */
public abstract class IBBaseAd {
    protected Activity mActivity;
    protected ViewGroup mContainer;
    protected final JSONObject adInfoJson = new JSONObject();
    protected String adPosId;
    protected boolean loading = false;
    protected boolean ready = false;
    protected double revenue = 0.0;
    protected ITargetListener targetListener;

    public void init(Context context, JSONObject params) {
    }

    public void setAdListener(ITargetListener listener) {
        targetListener = listener;
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public abstract void load(String posId);

    public abstract void show();

    public void hide() {
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * The container the ad is shown in, null while it is not on screen.
     */
    public ViewGroup getContainer() {
        return mContainer;
    }

    public String getAdInfo() {
        return adInfoJson.toString();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
