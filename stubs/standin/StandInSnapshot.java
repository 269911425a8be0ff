// Stand-in for a saved-games and sign-in service, which can't be had here: sign-in is refused, and a
// saved game is kept in memory only.
package standin;

import android.content.Context;

import com.ey.sdk.base.ad.control.SnapshotPlugin;

import org.json.JSONObject;

public class StandInSnapshot implements SnapshotPlugin {
    private String saved = "";

    @Override
    public void init(Context context, JSONObject params) {
        System.out.println("[stand-in snapshot] init");
    }

    @Override
    public void loginGoogle() {
        System.out.println("[stand-in snapshot] sign-in refused");
    }

    @Override
    public void loadSnapshot() {
        System.out.println("[stand-in snapshot] load: " + saved);
    }

    @Override
    public void saveSnapshot(String data) {
        saved = data;
        System.out.println("[stand-in snapshot] saved: " + data);
    }
}
