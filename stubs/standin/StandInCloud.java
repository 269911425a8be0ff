// Stand-in for a remote-config service, which can't be had here: it answers with the "config"
// object of its own plug-in params.
package standin;

import android.content.Context;

import com.ey.sdk.base.ad.control.CloudPlugin;
import com.ey.sdk.base.listener.ICloudListener;

import org.json.JSONObject;

public class StandInCloud implements CloudPlugin {
    private JSONObject config = new JSONObject();

    @Override
    public void init(Context context, JSONObject params) {
        if (params.optJSONObject("config") != null) {
            config = params.optJSONObject("config");
        }
    }

    @Override
    public void reqCloudConfig(ICloudListener listener) {
        listener.onCloudConfig(config);
    }

    @Override
    public String getCloudConfig(String key) {
        return config.optString(key);
    }
}
