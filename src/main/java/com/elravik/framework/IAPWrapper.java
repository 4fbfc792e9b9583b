package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.framework.java.AnySDKIAP;

import java.util.Hashtable;

public class IAPWrapper {
    private static final String ORDER_PATH = "/v5/order/getPayOrderId/";

    /**
     * A copy of the product info with the user id; null when the user id or a product field that
     * the order needs is missing or empty.
     */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
        String[] required = { userId, productInfo.get("Product_Id"), productInfo.get("Product_Price"),
                productInfo.get("Product_Count") };
        for (String value : required) {
            if (value == null || value.isEmpty()) {
                return null;
            }
        }
        Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
        orderInfo.put("user_id", userId);
        return orderInfo;
    }

    public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        orderInfo.put("server_url", PluginHelper.getServerUrl(ORDER_PATH));
        PluginHelper.pluginHttp(context, orderInfo, listener);
    }

    public static void onPayResult(InterfaceIAP adapter, int code, String msg) {
        AnySDKIAP.getInstance().onPayResult(code, msg);
    }

    /**
     * The url's path on the configured framework server.
     */
    public static String replaceNotifyURL(Class<?> adapterClass, String url) {
        return PluginHelper.getServerUrl(url);
    }
}
