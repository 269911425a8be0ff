package com.ey.sdk.base.ad.control;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

/**
 * Counts load failures and show requests. After "ad_error_limit" failures (an ad param; 0 or none
 * never switches) with no revenue between them, auto mode goes on and is stored, so the next start
 * creates its ads from the AUTO_ position ids. In auto mode interstitials report available even
 * with none loaded.
 */
public class AdErrorReporter {
    private static final String KEY_AUTO_MODE = "AD_AUTO_MODE";
    public static volatile AdErrorReporter instance;
    public int errorLimit = 0;
    public int errorCount = 0;
    public int showRequestCount = 0;
    public boolean autoMode = false;

    public static AdErrorReporter getInstance() {
        if (instance == null) {
            synchronized (AdErrorReporter.class) {
                if (instance == null) {
                    instance = new AdErrorReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the stored mode and the failure limit. Runs before the ads are created.
     */
    public void init(JSONObject params) {
        autoMode = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), KEY_AUTO_MODE, 0) == 1;
        errorLimit = params == null ? 0 : params.optInt("ad_error_limit", 0);
        Log.d("ad error reporter init ==================== auto:" + autoMode + ", limit:" + errorLimit);
    }

    public synchronized void reportError(String msg) {
        errorCount++;
        Log.d("ad error ==================== count:" + errorCount + ", show requests:" + showRequestCount + ", msg:" + msg);
        if (!autoMode && errorLimit > 0 && errorCount >= errorLimit) {
            autoMode = true;
            StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), KEY_AUTO_MODE, 1);
            Log.w("ad error ==================== auto mode on");
        }
    }

    /**
     * An ad that earned revenue clears the failure count.
     */
    public synchronized void reportRevenue(double revenue) {
        if (revenue > 0) {
            errorCount = 0;
        }
    }

    public synchronized void onShowRequest() {
        showRequestCount++;
    }

    public synchronized void reset() {
        errorCount = 0;
        showRequestCount = 0;
    }

    public boolean isAvailable() {
        return autoMode;
    }

    public boolean isAutoMode() {
        return autoMode;
    }
}
