/*
 * Checks the managers that pass app calls to plug-ins other than ads: pay and sign-in with and
 * without a pay plug-in, report, consent, cross, snapshot and push. Each test starts the SDK with
 * the recording plug-in under the matching type, then checks the app's events or the plug-in's
 * log.
 */
package com.ey.sdk.base;

import static org.junit.Assert.*;

import com.ey.sdk.base.ad.control.*;
import com.ey.sdk.base.model.EasyOrder;

import org.json.JSONObject;
import org.junit.Test;

public class ServicesTest extends SdkTestBase {

    private static EasyOrder order(String productId) {
        EasyOrder order = new EasyOrder();
        order.setProductID(productId);
        return order;
    }

    @Test
    public void payWithoutAPluginFailsAndReports() throws Exception {
        start(adParams(), recording("report"));
        PayPluginManager.getInstance().pay(order("gem"));
        assertEquals("[payFailed:gem]", events.toString());
        assertTrue(tracked("pay_event").get(0).contains("\"pay_state\":\"0\""));
        PayPluginManager.getInstance().login();
        assertTrue(events.contains("login:true"));
        assertEquals("", PayPluginManager.getInstance().getProductInfo());
    }

    @Test
    public void paidResultReachesTheAppAndPayEvent() throws Exception {
        start(adParams(), recording("report"), recording("pay"));
        // Set after start, since the plug-in reads paid on each call rather than at init.
        RecordingPlugin.paid = true;
        PayPluginManager pay = PayPluginManager.getInstance();
        pay.pay(order("gem"));
        assertEquals("[paySuccess:gem]", events.toString());
        String event = tracked("pay_event").get(0);
        // A paid order's pay_event carries state 1 and a pay_price key.
        assertTrue(event.contains("\"pay_state\":\"1\"") && event.contains("\"pay_price\""));
        pay.queryProducts();
        assertTrue(events.contains("query:products=true"));
        pay.startAppStore("gem");
        assertTrue(RecordingPlugin.calls.contains("startAppStore:gem"));
        assertEquals("subs", pay.getAllSubInfo());
    }

    @Test
    public void reportCallsReachEveryReportPlugin() throws Exception {
        start(adParams(), recording("report"));
        ReportPluginManager report = ReportPluginManager.getInstance();
        report.trackUserSet("u");
        report.trackUserAdd("coins", 5);
        report.setSuperProperties(new JSONObject().put("a", 1));
        assertTrue(RecordingPlugin.calls.containsAll(java.util.Arrays.asList("userSet:u", "userAdd:coins=5", "super:{\"a\":1}")));
    }

    @Test
    public void consentAsksThePluginAndIsOutsideTheEuWithout() throws Exception {
        start(adParams());
        assertFalse(GdprManager.getInstance().isEuRegion());
        // resetSdk lets one test start the SDK twice, first without and then with a consent
        // plug-in under type ump.
        resetSdk();
        start(adParams(), recording("ump"));
        assertTrue(GdprManager.getInstance().isEuRegion());
        GdprManager.getInstance().showPrivacyOptions();
        assertTrue(RecordingPlugin.calls.contains("privacy"));
    }

    @Test
    public void crossListAndAction() throws Exception {
        start(adParams(), recording("cross"));
        // The plug-in echoes page and count, so 1:4 shows both arguments reached it unchanged.
        assertEquals("1:4", CrossManager.getInstance().fetchCrossList("1", 4));
        CrossManager.getInstance().performCrossAction("app", "", "", "");
        assertTrue(RecordingPlugin.calls.contains("cross:app"));
    }

    @Test
    public void snapshotCalls() throws Exception {
        start(adParams(), recording("snapshot"));
        SnapshotManager snapshot = SnapshotManager.getInstance();
        // Only a snapshot entry in the list is needed for isInitialized to be true right after
        // start.
        assertTrue(snapshot.isInitialized());
        snapshot.startGoogleLogin();
        snapshot.saveSnapshotData("d");
        snapshot.loadSnapshot();
        assertTrue(RecordingPlugin.calls.containsAll(java.util.Arrays.asList("loginGoogle", "saveSnapshot:d", "loadSnapshot")));
    }

    @Test
    public void pushCalls() throws Exception {
        start(adParams(), recording("push"));
        PushPluginManager.getInstance().openPush();
        PushPluginManager.getInstance().sendPushMessage("hi");
        assertTrue(RecordingPlugin.calls.containsAll(java.util.Arrays.asList("openPush", "push:hi")));
    }
}
