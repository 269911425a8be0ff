// Stand-in for the analytics, attribution, consent, push and pad services, which can't be had here:
// it logs what it receives. Consent reads the region from its "eu_region" param.
package standin;

import android.content.Context;

import com.ey.sdk.base.ad.control.GdprPlugin;
import com.ey.sdk.base.ad.control.ImputePlugin;
import com.ey.sdk.base.ad.control.PadPlugin;
import com.ey.sdk.base.ad.control.PushPlugin;
import com.ey.sdk.base.ad.control.ReportPlugin;

import org.json.JSONObject;

public class StandInLogger implements ReportPlugin, ImputePlugin, GdprPlugin, PushPlugin, PadPlugin {
    private JSONObject params = new JSONObject();

    private static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    @Override
    public void init(Context context, JSONObject params) {
        this.params = params;
        log("init " + params);
    }

    @Override
    public void track(int type, String event, JSONObject data) {
        log("track " + type + " " + event + " " + data);
    }

    @Override
    public void trackUserSet(String data) {
        log("user set " + data);
    }

    @Override
    public void setSuperProperties(JSONObject data) {
        log("super properties " + data);
    }

    @Override
    public void trackUserAdd(String key, int value) {
        log("user add " + key + " " + value);
    }

    @Override
    public void onDataReport(String key, Object revenue, Object currency) {
        log("revenue " + key + " " + revenue + " " + currency);
    }

    @Override
    public boolean isEURegion() {
        return params.optBoolean("eu_region");
    }

    @Override
    public void showPrivacyOption() {
        log("privacy options shown");
    }

    @Override
    public void openPush() {
        log("push opened");
    }

    @Override
    public void pushMessage(String msg) {
        log("push message " + msg);
    }
}
