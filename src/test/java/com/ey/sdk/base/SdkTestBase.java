/*
 * Shared setup for the SDK tests. It clears every singleton before each test and stops schedulers
 * after it, then feeds a plug-in list through PluginInitializer and starts SDKManager with a
 * listener that records each callback into events. It also creates an activity so the SDK sees an
 * app starting. Helpers advance the main looper and real time together, so both looper posts and
 * work timed by the clock can run, and they reach into ad controllers by reflection to play
 * network events. RecordingPlugin keeps its log and switches in static fields, so resetSdk must
 * reset them between tests.
 */
package com.ey.sdk.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ey.sdk.base.ad.control.*;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.listener.ISDKListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as an app does, with the MAX plug-in on the AppLovin stand-in and a recording
 * plug-in, and records what reaches the app's listener and the plug-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /** What the app's listener heard, as "callback:type". */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set in resetSdk to the Robolectric application, which start passes to SDKManager.init and
     * tests pass to StoreUtils.
     */
    protected Application app;
    /**
     * Kept so tests can drive the activity's lifecycle and compare the activity with the top of
     * ActivityStack.
     */
    protected ActivityController<GameActivity> activityController;
    protected GameActivity activity;

    /**
     * Plays the app's main activity: once its content view is set, it hands itself to
     * SDKManager.onCreate.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            SDKManager.getInstance().onCreate(this);
        }
    }

    /**
     * A test double for every plug-in type but ads: it records each call and answers the cloud
     * request with {@link #cloudConfig}. Like a billing service it leaves orders unpaid and refuses
     * sign-in, unless a test sets {@link #paid}.
     */
    public static class RecordingPlugin implements ReportPlugin, ImputePlugin, CloudPlugin, PayPlugin, GdprPlugin,
            CrossPlugin, SnapshotPlugin, PushPlugin, PadPlugin {
        /**
         * Static, so every instance created for the different plug-in types writes to one log, and
         * entries survive a second start inside a test until resetSdk clears them.
         */
        public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Read on every cloud request, so a test must fill it before start for the rule to be in
         * place when the ad controllers are created.
         */
        public static JSONObject cloudConfig = new JSONObject();
        /**
         * When true, init throws after logging its call.
         */
        public static boolean failInit = false;
        /**
         * Chooses success or failure for login, pay and queryProducts; it is read on each call, so
         * a test may set it after start.
         */
        public static boolean paid = false;
        /**
         * Set through setChannelListener; login, pay and queryProducts call it and would throw
         * NullPointerException if it had never been set.
         */
        private IChannelListener channelListener;

        public void init(Context context, JSONObject params) {
            // The tag comes from the entry's params, so recording("report") logs init:report and
            // tests can tell which entries were started.
            calls.add("init:" + params.optString("tag"));
            if (failInit) {
                throw new IllegalStateException("init failed");
            }
        }

        public void track(int type, String event, JSONObject data) {
            calls.add("track:" + event + ":" + data);
        }

        public void trackUserSet(String data) {
            calls.add("userSet:" + data);
        }

        public void setSuperProperties(JSONObject data) {
            calls.add("super:" + data);
        }

        public void trackUserAdd(String key, int value) {
            calls.add("userAdd:" + key + "=" + value);
        }

        public void onDataReport(String key, Object revenue, Object currency) {
            calls.add("impute:" + key);
        }

        /**
         * Answers at once on the caller's thread, so the config is in place before reqCloudConfig
         * returns.
         */
        public void reqCloudConfig(com.ey.sdk.base.listener.ICloudListener listener) {
            listener.onCloudConfig(cloudConfig);
        }

        public String getCloudConfig(String key) {
            return cloudConfig.optString(key);
        }

        public void setChannelListener(IChannelListener listener) {
            channelListener = listener;
        }

        public void login() {
            // A null user stands for a refused sign-in.
            channelListener.onLoginResult(paid ? new UserInfo() : null);
        }

        public void pay(EasyOrder order) {
            // The order's state mirrors paid before either callback is made.
            order.setState(paid);
            if (paid) {
                channelListener.onPaySuccess(order);
            } else {
                channelListener.onPayFailed(order, "unpaid");
            }
        }

        public void queryProducts() {
            channelListener.onQueryResult("products", paid);
        }

        public void querySubStatus() {
            calls.add("querySubStatus");
        }

        public void showReviewAlert() {
            calls.add("showReviewAlert");
        }

        public void startAppStore(String productId) {
            calls.add("startAppStore:" + productId);
        }

        public String getProductInfo() {
            return "products";
        }

        public String getAllSubInfo() {
            return "subs";
        }

        /**
         * Always true; with no consent plug-in, GdprManager answers false, which ServicesTest
         * relies on to tell the two cases apart.
         */
        public boolean isEURegion() {
            return true;
        }

        public void showPrivacyOption() {
            calls.add("privacy");
        }

        /**
         * Echoes its inputs as page:num, e.g. "1" and 4 give 1:4, so a caller can see both
         * arguments arrived unchanged.
         */
        public String getCrossList(String page, int num) {
            return page + ":" + num;
        }

        public void crossAction(String appId, String p1, String p2, String p3) {
            calls.add("cross:" + appId);
        }

        public void loginGoogle() {
            calls.add("loginGoogle");
        }

        public void loadSnapshot() {
            calls.add("loadSnapshot");
        }

        public void saveSnapshot(String data) {
            calls.add("saveSnapshot:" + data);
        }

        public void openPush() {
            calls.add("openPush");
        }

        public void pushMessage(String msg) {
            calls.add("push:" + msg);
        }
    }

    /**
     * Runs before every test, and tests also call it mid-test to start the SDK a second time.
     * Every singleton field is cleared so the next getInstance builds a fresh object, and the
     * recording plug-in's static state is reset.
     */
    @Before
    public void resetSdk() {
        // Must come before the null assignments, since shutdownSchedulers finds the schedulers
        // through those same fields.
        shutdownSchedulers();
        SDKManager.instance = null;
        AdManager.instance = null;
        InterstitialManager.instance = null;
        RewardControl.instance = null;
        NativeAdManager.instance = null;
        AdStateController.instance = null;
        AdErrorReporter.instance = null;
        ActivityStack.instance = null;
        PluginInitializer.instance = null;
        PayPluginManager.instance = null;
        CloudPluginManager.instance = null;
        ReportPluginManager.instance = null;
        ImputeManager.instance = null;
        GdprManager.instance = null;
        CrossManager.instance = null;
        SnapshotManager.instance = null;
        PushPluginManager.instance = null;
        PadManager.instance = null;
        RecordingPlugin.calls.clear();
        RecordingPlugin.cloudConfig = new JSONObject();
        RecordingPlugin.failInit = false;
        RecordingPlugin.paid = false;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Also runs after every test so background loaders stop before the next one. Each field is
     * checked for null because a test may end before start created that manager.
     */
    @After
    public void shutdownSchedulers() {
        if (InterstitialManager.instance != null) {
            InterstitialManager.instance.shutdown();
        }
        if (NativeAdManager.instance != null) {
            NativeAdManager.instance.shutdown();
        }
        if (RewardControl.instance != null) {
            RewardControl.instance.shutdownScheduler();
        }
    }

    /** The MAX plug-in's params with one id for every slot type. */
    protected static JSONObject adParams() throws Exception {
        // Tests add to or overwrite the returned object, e.g. an empty REWARD_POS_ID to leave the
        // reward slot without an id.
        return new JSONObject()
                .put("applovin.sdk.key", "test-key")
                .put("BANNER_POS_ID", "banner-1")
                .put("NATIVE_BANNER_POS_ID", "native-banner-1")
                .put("INTER_VIDEO_POS_ID", "inter-1")
                .put("NATIVE_INTERS_POS_ID", "native-inter-1")
                .put("REWARD_POS_ID", "reward-1");
    }

    /**
     * Builds one plug-in list entry whose name joins type and class, e.g.
     * report:com.ey.sdk.base.SdkTestBase$RecordingPlugin.
     */
    protected static JSONObject entry(String type, String className, JSONObject params) throws Exception {
        return new JSONObject().put("name", type + ":" + className).put("type", type).put("class", className)
                .put("params", params);
    }

    /**
     * The tag param equals the type, so the plug-in's init log shows which entry it was started
     * for.
     */
    protected static JSONObject recording(String type) throws Exception {
        return entry(type, RecordingPlugin.class.getName(), new JSONObject().put("tag", type));
    }

    /**
     * The app's part: the plug-in list into PluginInitializer, SDKManager.init, then the main
     * activity's onCreate; returns once the MAX plug-in has started.
     */
    protected void start(JSONObject adParams, JSONObject... others) throws Exception {
        // The MaxAd entry always comes first; the other entries follow in the order given.
        JSONArray list = new JSONArray().put(entry("ad", "com.ey.sdk.ad.max.MaxAd", adParams));
        for (JSONObject other : others) {
            list.put(other);
        }
        // An entry that PluginConfig.parse turns into null is left out of the list.
        for (int i = 0; i < list.length(); i++) {
            PluginConfig config = PluginConfig.parse(list.getJSONObject(i));
            if (config != null) {
                PluginInitializer.getInstance().plugins.add(config);
            }
        }
        SDKManager.getInstance().init(app, listener);
        // As if the SDK had started long ago, so the idle loaders start without their 3 s timer.
        SDKManager.getInstance().lastLoginTime = 0;
        // setup() runs create, start and resume, so GameActivity.onCreate hands the activity to
        // the SDK here.
        activityController = Robolectric.buildActivity(GameActivity.class).setup();
        activity = activityController.get();
        // The result is ignored, so start returns after at most about 5 s even if loading never
        // starts.
        waitFor(() -> InterstitialManager.instance != null && InterstitialManager.instance.loadStarted, 5000);
    }

    /**
     * Tests often compare events as a whole list, e.g. [payFailed:gem], so any extra callback
     * fails them.
     */
    protected final ISDKListener listener = new ISDKListener() {
        public void onLoginResult(UserInfo user) {
            events.add("login:" + (user != null));
        }

        public void onPayFailed(EasyOrder order) {
            events.add("payFailed:" + order.getProductID());
        }

        public void onPaySuccess(EasyOrder order) {
            events.add("paySuccess:" + order.getProductID());
        }

        public void onQueryResult(String type, boolean flag) {
            events.add("query:" + type + "=" + flag);
        }

        public void onAdReady(String adType) {
            events.add("ready:" + adType);
        }

        public void onAdFailed(String adType, String msg) {
            events.add("failed:" + adType);
        }

        public void onAdShow(String adType) {
            events.add("show:" + adType);
        }

        public void onAdClick(String adType) {
            events.add("click:" + adType);
        }

        public void onAdReward(String adType) {
            events.add("reward:" + adType);
        }

        public void onAdClose(String adType) {
            events.add("close:" + adType);
        }
    };

    /** Lets the looper's time pass by millis, and real time by at least as much. */
    protected static void pump(long millis) {
        // Steps of 20 ms: pump(50) makes three steps, so 60 ms of looper time and at least 60 ms
        // of sleep pass.
        for (long passed = 0; passed < millis; passed += 20) {
            step();
        }
    }

    /**
     * Polls the condition in 20 ms steps and returns false once the deadline passes. The timeout
     * is measured in wall time, so waitFor(c, 5000) makes at most about 250 steps.
     */
    protected static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        // nanoTime is used because it only moves forward, so a change to the system clock cannot
        // stretch or cut the wait.
        long end = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /**
     * Runs every main-looper task due in the next 20 ms of looper time, then sleeps 20 ms so
     * threads waiting on the real clock also move on.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the calling thread still sees the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /** The listener a controller's ad reports to, to play an event the network would send. */
    protected static com.ey.sdk.base.listener.ITargetListener target(BaseAdController controller) throws Exception {
        // The field is declared on IBBaseAd and read from the controller's ad object, so this
        // works for any ad subclass of IBBaseAd.
        java.lang.reflect.Field field = com.ey.sdk.base.plugins.ad.base.IBBaseAd.class.getDeclaredField("targetListener");
        field.setAccessible(true);
        return (com.ey.sdk.base.listener.ITargetListener) field.get(controller.ad);
    }

    protected static void setRevenue(BaseAdController controller, double revenue) throws Exception {
        // Reaches the revenue field of IBBaseAd the same way as target does, and sets the value
        // the ad will report.
        java.lang.reflect.Field field = com.ey.sdk.base.plugins.ad.base.IBBaseAd.class.getDeclaredField("revenue");
        field.setAccessible(true);
        field.set(controller.ad, revenue);
    }

    protected static BaseAdController ad(com.ey.sdk.base.plugins.ad.cons.AdInstType type, int i) {
        // Returns the i-th controller of a slot type, in the order AdManager built them; the
        // controller index checked in StartTest matches this position.
        return (BaseAdController) AdManager.getInstance().getAds(type).get(i);
    }

    /**
     * Collects the recorded track calls for one event, each logged as track:event:json. The prefix
     * ends with a colon, so level does not match level_up.
     */
    protected List<String> tracked(String event) {
        List<String> found = new ArrayList<>();
        // A synchronized list must be locked by hand while it is iterated, since another thread
        // may add a call meanwhile.
        synchronized (RecordingPlugin.calls) {
            for (String call : RecordingPlugin.calls) {
                if (call.startsWith("track:" + event + ":")) {
                    found.add(call);
                }
            }
        }
        return found;
    }
}
