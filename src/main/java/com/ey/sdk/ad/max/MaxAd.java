/*
 * Connects the AppLovin MAX mediation SDK to the host ad plugin framework. getBaseAd maps each
 * requested ad kind to a MAX-backed ad object. init reads the SDK key and debug flag from the
 * config JSON, starts the SDK on a new thread, and reports completion through adInitListener.
 */
package com.ey.sdk.ad.max;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.IBAd;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import org.json.JSONObject;

public class MaxAd extends IBAd {
    private String sdkKey;
    private boolean debugMode = false;

    @Override
    public IBBaseAd getBaseAd(AdInstType type) {
        // Native and NativeInters share the NativeAd implementation, and any kind not listed
        // returns null, so callers must handle a null result.
        IBBaseAd baseAd = null;
        switch (type) {
            case Banner:
                baseAd = new BannerAd();
                break;
            case NativeBanner:
                baseAd = new BannerNativeAd();
                break;
            case Native:
            case NativeInters:
                baseAd = new NativeAd();
                break;
            case IntersVideo:
                baseAd = new InterstitialAd();
                break;
            case Reward:
                baseAd = new RewardAd();
                break;
            default:
                break;
        }
        return baseAd;
    }

    @Override
    public void init(Context context, JSONObject configJson) {

        // A key absent from the config leaves sdkKey null and debugMode false, and initialization
        // still runs with those values.
        if (configJson!=null&& configJson.has("applovin.sdk.key")){
            sdkKey = configJson.optString("applovin.sdk.key");
        }

        if (configJson!=null&& configJson.has("isDebug")){
            debugMode = configJson.optBoolean("isDebug");
        }

        Log.d("max init ================================== applovin_sdk_key:"+sdkKey+", debug:"+debugMode);

        // startTime is taken before the thread starts, so the logged duration includes thread
        // start-up; integer division truncates it, e.g. 2,900 ms logs as 2.
        long startTime = System.currentTimeMillis();
        new Thread(()->{

            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder( sdkKey, context )
                    .setMediationProvider( "max" )
                    .build();

            // The callback passes true to onInitResult whatever configuration it receives, and the
            // mediation debugger and verbose logging are switched on only after initialization and
            // only when isDebug was set.
            AppLovinSdk.getInstance( context ).initialize( initConfig, (value)->{
                adInitListener.onInitResult(true);

                long sec = (System.currentTimeMillis()-startTime)/1000;
                Log.i("max ==================================== init time:"+sec+", config:"+value);
                if (debugMode){
                    AppLovinSdk.getInstance( context ).showMediationDebugger();
                    AppLovinSdk.getInstance( context ).getSettings().setVerboseLogging( true );
                }
            } );

        }).start();


    }
}
