/*
 * Runs the SDK end to end the way a game would. Robolectric builds GameApp from the @Config before
 * run starts, so the plug-in list and SDKManager.init are in place when run creates the activity
 * and it reaches SDKManager.onCreate. run then shows each ad kind and calls every pay, report,
 * consent, cross, snapshot and push method. It ends the activity's lifecycle last. The SDK's
 * answers come back through the listener, and pass lets loaders and countdowns finish between
 * steps.
 */
package com.ey.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ey.sdk.base.ad.control.AdManager;
import com.ey.sdk.base.ad.control.CloudPluginManager;
import com.ey.sdk.base.ad.control.CrossManager;
import com.ey.sdk.base.ad.control.GdprManager;
import com.ey.sdk.base.ad.control.PayPluginManager;
import com.ey.sdk.base.ad.control.PluginConfig;
import com.ey.sdk.base.ad.control.PluginInitializer;
import com.ey.sdk.base.ad.control.PushPluginManager;
import com.ey.sdk.base.ad.control.ReportPluginManager;
import com.ey.sdk.base.ad.control.SnapshotManager;
import com.ey.sdk.base.listener.ISDKListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugins.ad.cons.AdType;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * An app's part, under Robolectric: the application starts the SDK with its plug-in list, the
 * activity hands the SDK its lifecycle, and run() drives every job, printing one line for each
 * answer. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Example.GameApp.class)
public class Example {

    /**
     * Every printed line carries the example> prefix, so the output is easy to pick out of the
     * test log.
     */
    static void say(String line) {
        System.out.println("example> " + line);
    }

    public static class GameApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            try {
                // Two interstitial ids give two interstitial controllers. The reward value uses
                // the JSON form with one maxIds and one toponIds id.
                JSONObject max = new JSONObject()
                        .put("applovin.sdk.key", "example-sdk-key")
                        .put("BANNER_POS_ID", "banner-1")
                        .put("NATIVE_BANNER_POS_ID", "native-banner-1")
                        .put("INTER_VIDEO_POS_ID", "inter-1;inter-2")
                        .put("NATIVE_INTERS_POS_ID", "native-inter-1")
                        .put("REWARD_POS_ID", "{\"maxIds\":[\"reward-max-1\"],\"toponIds\":[\"reward-topon-1\"]}");
                // Travels as the config param of the cloud entry; run prints
                // ad_native_inters_style back through CloudPluginManager.
                JSONObject config = new JSONObject()
                        .put("nativeinters_adx", "1;0;0;5")
                        .put("ad_native_inters_style", "3;1;1;0");
                // Ten entries, one per plug-in type. The name is free text, while type picks the
                // manager that receives the plug-in.
                JSONArray list = new JSONArray()
                        .put(plugin("max", "ad", "com.ey.sdk.ad.max.MaxAd", max))
                        .put(plugin("billing", "pay", "standin.StandInPay", new JSONObject()))
                        .put(plugin("remote-config", "cloud", "standin.StandInCloud", new JSONObject().put("config", config)))
                        .put(plugin("analytics", "report", "standin.StandInLogger", new JSONObject()))
                        .put(plugin("attribution", "impute", "standin.StandInLogger", new JSONObject()))
                        .put(plugin("consent", "ump", "standin.StandInLogger", new JSONObject().put("eu_region", true)))
                        .put(plugin("cross", "cross", "standin.StandInCross", new JSONObject()
                                .put("apps", new JSONArray().put("app.one").put("app.two").put("app.three"))))
                        .put(plugin("games", "snapshot", "standin.StandInSnapshot", new JSONObject()))
                        .put(plugin("push", "push", "standin.StandInLogger", new JSONObject()))
                        .put(plugin("pad", "pad", "standin.StandInLogger", new JSONObject()));
                for (int i = 0; i < list.length(); i++) {
                    // Entries that parse turns into null are skipped.
                    PluginConfig plugin = PluginConfig.parse(list.getJSONObject(i));
                    if (plugin != null) {
                        PluginInitializer.getInstance().plugins.add(plugin);
                    }
                }
            } catch (Exception e) {
                // onCreate cannot throw a checked exception, so a JSON error is wrapped and fails
                // the application's start.
                throw new IllegalStateException(e);
            }
            // Each callback only prints; pay failures also print the order's code and message.
            SDKManager.getInstance().init(this, new ISDKListener() {
                public void onAdReady(String type) {
                    say("ad ready: " + type);
                }

                public void onAdFailed(String type, String msg) {
                    say("ad failed: " + type + " " + msg);
                }

                public void onAdShow(String type) {
                    say("ad shown: " + type);
                }

                public void onAdClick(String type) {
                    say("ad clicked: " + type);
                }

                public void onAdReward(String type) {
                    say("ad reward: " + type);
                }

                public void onAdClose(String type) {
                    say("ad closed: " + type);
                }

                public void onLoginResult(UserInfo user) {
                    say("login result: " + (user == null ? "refused" : "signed in"));
                }

                public void onPayFailed(EasyOrder order) {
                    say("pay failed: " + order.getProductID() + " code " + order.getCode() + " (" + order.getMsg() + ")");
                }

                public void onPaySuccess(EasyOrder order) {
                    say("pay success: " + order.getProductID());
                }

                public void onQueryResult(String type, boolean flag) {
                    say("query result: " + type + " " + flag);
                }
            });
        }

        private static JSONObject plugin(String name, String type, String className, JSONObject params) throws Exception {
            // Same shape as one entry of the plug-in list: name, type, class and params.
            return new JSONObject().put("name", name).put("type", type).put("class", className).put("params", params);
        }
    }

    /**
     * Unlike the test base's activity, this one also forwards resume, pause and destroy to
     * AdManager.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            SDKManager.getInstance().onCreate(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            AdManager.getInstance().onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            AdManager.getInstance().onPause();
        }

        @Override
        protected void onDestroy() {
            // AdManager.onDestroy runs before super.onDestroy, while the activity is still alive.
            AdManager.getInstance().onDestroy();
            super.onDestroy();
        }
    }

    /** Lets real time and the main looper's time pass together. */
    static void pass(long millis) {
        // Steps of 50 ms, so pass(5000) makes 100 steps, and pass(30) still makes one because the
        // loop runs while t is below millis.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once.
                return;
            }
        }
    }

    static boolean waitReady(AdType type) {
        // At most 200 passes of 50 ms, about 10 s. The final isReady check lets a slot that turned
        // ready on the last pass still count.
        for (int i = 0; i < 200 && !AdManager.getInstance().isReady(type); i++) {
            pass(50);
        }
        return AdManager.getInstance().isReady(type);
    }

    /** Waits out the close button's countdown, then taps it. */
    static void closeNative(Activity activity) {
        // Waits 3500 ms before looking for the button. It prints false if the view is missing or
        // not yet shown.
        pass(3500);
        View close = activity.findViewById(com.ey.sdk.ad.max.R.id.native_ad_close);
        say("native close button shown after its countdown: " + (close != null && close.isShown()));
        // A missing button is only reported, so run carries on.
        if (close != null) {
            close.performClick();
        }
        pass(300);
    }

    @Test
    public void run() {
        // setup creates, starts and resumes the activity, so SDKManager.onCreate and
        // AdManager.onResume have both run before the first show.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        AdManager ads = AdManager.getInstance();

        say("mistake: a native shown before any is loaded");
        // Shown before any native is loaded, to print how the SDK answers such a call.
        ads.show(AdType.Native, "too-early");

        say("inters ready at start: " + ads.isReady(AdType.Inters) + ", reward: " + ads.isReady(AdType.Reward)
                + ", native: " + ads.isReady(AdType.Native) + " (each first call starts its loader)");
        // Five seconds of looper and real time for the loaders just started.
        pass(5000);

        say("banner: show");
        ads.show(AdType.Banner, "home");
        pass(500);
        say("banner: hide");
        ads.hide(AdType.Banner);

        // waitReady is evaluated while the string is built, so the wait ends before show is
        // called.
        say("inters ready: " + waitReady(AdType.Inters) + "; show");
        ads.show(AdType.Inters, "level-end");
        say("a native follows the interstitial's close one second later");
        // 1.5 s covers the one-second delay before the native appears; closeNative then waits out
        // its countdown.
        pass(1500);
        closeNative(activity);

        say("reward ready: " + waitReady(AdType.Reward) + "; show");
        ads.show(AdType.Reward, "double-coins");
        pass(300);

        say("native ready: " + waitReady(AdType.Native) + "; show");
        ads.show(AdType.Native, "pause-menu");
        pass(300);
        closeNative(activity);

        say("in-out: back from the background twice (the first is not counted)");
        // Called only for its wait; the result is not printed.
        waitReady(AdType.Native);
        ads.onInOut();
        ads.onInOut();
        pass(1500);
        closeNative(activity);

        // These calls go to the pay entry of the list, and the answers come back through the
        // listener's login, pay and query callbacks.
        PayPluginManager pay = PayPluginManager.getInstance();
        EasyOrder order = new EasyOrder();
        order.setProductID("coins_100");
        order.setCpOrderID("game-order-1001");
        order.setProductType("inapp");
        pay.pay(order);
        pay.login();
        pay.queryProducts();
        pay.querySubStatus();
        pay.showReviewAlert();
        pay.startAppStore("coins_100");
        say("product info: " + pay.getProductInfo() + ", subscriptions: " + pay.getAllSubInfo());

        say("remote config applied: " + SDKManager.getInstance().remoteConfig);
        say("cloud config ad_native_inters_style = " + CloudPluginManager.getInstance().getCloudConfig("ad_native_inters_style"));

        ReportPluginManager report = ReportPluginManager.getInstance();
        // JSONObject.put declares the checked JSONException, so these two calls are wrapped.
        try {
            report.track(10, "level_up", new JSONObject().put("level", 2));
            report.setSuperProperties(new JSONObject().put("channel", "example"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        report.trackUserSet("{\"vip\":1}");
        report.trackUserAdd("coins", 100);

        say("consent: EU region " + GdprManager.getInstance().isEuRegion());
        GdprManager.getInstance().showPrivacyOptions();

        say("cross list page 0: " + CrossManager.getInstance().fetchCrossList("0", 2));
        CrossManager.getInstance().performCrossAction("app.two", "home", "icon", "");

        SnapshotManager snapshot = SnapshotManager.getInstance();
        say("snapshot initialized: " + snapshot.isInitialized());
        snapshot.startGoogleLogin();
        snapshot.saveSnapshotData("{\"level\":2}");
        snapshot.loadSnapshot();

        PushPluginManager.getInstance().openPush();
        PushPluginManager.getInstance().sendPushMessage("come back");

        say("lifecycle: pause, resume, destroy");
        // The activity is already resumed by setup, so these steps call AdManager.onPause,
        // onResume, onPause and then onDestroy through the activity's overrides.
        controller.pause().resume().pause().stop().destroy();
        say("done");
    }
}
