// Stand-in for a billing service, which can't be had here: no purchase is ever paid and sign-in is
// refused; every call answers through the SDK's channel listener.
package standin;

import android.content.Context;

import com.ey.sdk.base.ad.control.PayPlugin;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;

import org.json.JSONObject;

public class StandInPay implements PayPlugin {
    private IChannelListener listener;

    @Override
    public void init(Context context, JSONObject params) {
        System.out.println("[stand-in pay] init " + params);
    }

    @Override
    public void setChannelListener(IChannelListener listener) {
        this.listener = listener;
    }

    @Override
    public void login() {
        listener.onLoginResult(null);
    }

    @Override
    public void pay(EasyOrder order) {
        order.setState(false);
        order.setCode(-1);
        order.setMsg("unpaid: the billing stand-in takes no payment");
        listener.onPayFailed(order, order.getMsg());
    }

    @Override
    public void queryProducts() {
        listener.onQueryResult("products", false);
    }

    @Override
    public void querySubStatus() {
        listener.onQueryResult("subs", false);
    }

    @Override
    public void showReviewAlert() {
        System.out.println("[stand-in pay] review alert: nothing to show");
    }

    @Override
    public void startAppStore(String productId) {
        System.out.println("[stand-in pay] no app store for " + productId);
    }

    @Override
    public String getProductInfo() {
        return "[]";
    }

    @Override
    public String getAllSubInfo() {
        return "[]";
    }
}
