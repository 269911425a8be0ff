// Stand-in for a cross-promotion service, which can't be had here: the list is the "apps" array of
// its own plug-in params, and an action is only logged.
package standin;

import android.content.Context;

import com.ey.sdk.base.ad.control.CrossPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInCross implements CrossPlugin {
    private JSONArray apps = new JSONArray();

    @Override
    public void init(Context context, JSONObject params) {
        if (params.optJSONArray("apps") != null) {
            apps = params.optJSONArray("apps");
        }
    }

    /**
     * The page-th slice of num apps, pages counted from 0.
     */
    @Override
    public String getCrossList(String page, int num) {
        JSONArray list = new JSONArray();
        int from = Integer.parseInt(page) * num;
        for (int i = from; i < from + num && i < apps.length(); i++) {
            list.put(apps.opt(i));
        }
        return list.toString();
    }

    @Override
    public void crossAction(String appId, String param1, String param2, String param3) {
        System.out.println("[stand-in cross] action " + appId + " " + param1 + " " + param2 + " " + param3);
    }
}
