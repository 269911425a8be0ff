/*
 * Routes login, payment and product queries to at most one PayPlugin and passes its results back
 * to the app. The constructor builds one IChannelListener, and initPayPlugin attaches it to the
 * plugin, so plugin callbacks reach SDKManager's listener, and pay results are also sent to
 * ReportPluginManager as "pay_event". With no plugin, queries do nothing and getters return "". In
 * that case login reports an empty UserInfo and pay reports a failure through the same listener,
 * so callers of those two methods still get a callback.
 */
package com.ey.sdk.base.ad.control;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

public class PayPluginManager {
    public volatile static PayPluginManager instance;
    /**
     * Set by initPayPlugin; a later pay config replaces the earlier plugin.
     */
    public PayPlugin payPlugin;
    public IChannelListener channelListener;

    public PayPluginManager() {
        // The listener exists before any plugin can be registered, because initPayPlugin attaches
        // it to the plugin.
        createChannelListener();
    }

    /**
     * 单例模式，获取PayPluginManager实例
     */
    public static PayPluginManager getInstance() {
        if (instance == null) {
            synchronized (PayPluginManager.class) {
                if (instance == null) {
                    instance = new PayPluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取产品信息
     *
     * @return 产品信息的字符串表示
     */
    public String getProductInfo() {
        return payPlugin == null ? "" : payPlugin.getProductInfo();
    }

    /**
     * 创建渠道监听器，用于处理支付相关的回调
     */
    public final void createChannelListener() {
        channelListener = new IChannelListener() {
            @Override
            public void onLoginResult(UserInfo user) {
                Log.d("login =========================== flag:" + user);
                SDKManager.getInstance().getListener().onLoginResult(user);
            }

            @Override
            public void onPayFailed(EasyOrder order, String failure) {
                Log.e("pay ================================== failure msg = " + failure);
                SDKManager.getInstance().getListener().onPayFailed(order);
                // The app is notified first, and the analytics event is sent afterwards.
                reportPayEvent(order, false);
            }

            @Override
            public void onPaySuccess(EasyOrder order) {
                Log.e("pay ================================== success pid = " + order.getProductID());
                SDKManager.getInstance().getListener().onPaySuccess(order);
                reportPayEvent(order, true);
            }

            @Override
            public void onQueryResult(String type, boolean flag) {
                Log.e("pay query ================================== type = " + type + " flag=" + flag);
                SDKManager.getInstance().getListener().onQueryResult(type, flag);
            }
        };
    }

    /**
     * 用户登录，没有支付插件时通过渠道监听器返回空的用户信息
     */
    public void login() {
        if (payPlugin == null) {
            if (channelListener != null) {
                channelListener.onLoginResult(new UserInfo());
            }
            return;
        }
        payPlugin.login();
    }

    // 查询所有商品信息
    public void queryProducts() {
        if (payPlugin == null) {
            return;
        }
        payPlugin.queryProducts();
    }

    // 查询订阅状态
    public void querySubStatus() {
        if (payPlugin == null) {
            return;
        }
        payPlugin.querySubStatus();
    }

    // 显示审核警报
    public void showReviewAlert() {
        if (payPlugin == null) {
            return;
        }
        payPlugin.showReviewAlert();
    }

    // 报告支付事件
    public final void reportPayEvent(EasyOrder order, boolean state) {
        // A null order produces no event.
        if (order != null) {
            try {
                JSONObject object = new JSONObject();
                object.putOpt("pay_product_id", order.getProductID());
                object.putOpt("pay_order_cpid", order.getCpOrderID());
                object.putOpt("pay_order_chid", order.getChOrderID());
                // pay_state comes from the order's own flag. The state argument only chooses the
                // extra fields: failures add code and message, successes add currency and price.
                object.putOpt("pay_state", order.isState() ? "1" : "0");
                object.putOpt("pay_type", order.getProductType());
                if (!state) {
                    object.putOpt("pay_code", order.getCode());
                    object.putOpt("pay_msg", order.getMsg());
                } else {
                    object.putOpt("pay_currency", order.getCurrency());
                    object.putOpt("pay_price", order.getPrice());
                }

                Log.i("pay event ================================== param : " + object);
                // Sent as type 10 to every registered report plugin.
                ReportPluginManager.getInstance().track(10, "pay_event", object);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化支付插件
     *
     * @param context      上下文
     * @param pluginConfig 插件配置
     */
    public void initPayPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof PayPlugin)) {
            Log.w("plugin is not implement IPay");
            return;
        }
        try {
            payPlugin = (PayPlugin) pluginConfig.getPlugin();
            // The listener is attached before init, so any callback the plugin issues during init
            // already has a receiver.
            payPlugin.setChannelListener(channelListener);
            payPlugin.init(context, pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Pay initPlugin error:" + e.getMessage());
        }
    }

    // 执行支付操作
    public void pay(EasyOrder order) {
        if (payPlugin == null) {
            if (channelListener != null) {
                // The order is marked failed before onPayFailed, which notifies the app and
                // reports a pay_event that includes pay_code and pay_msg.
                order.setState(false);
                channelListener.onPayFailed(order, "pay plugin is null");
            }
            return;
        }
        Log.i("pay ================================== pid = " + order.getProductID());
        payPlugin.pay(order);
    }

    // 获取所有订阅信息
    public String getAllSubInfo() {
        return payPlugin == null ? "" : payPlugin.getAllSubInfo();
    }

    public void startAppStore(String productId) {
        if (payPlugin == null) {
            return;
        }
        payPlugin.startAppStore(productId);
    }

}
