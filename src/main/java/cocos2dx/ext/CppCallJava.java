/*
 * Tells native code how the device is connected by reading the active network from the running
 * Main activity, so Main.getInstance() must already be set. Only a connected Wi-Fi or mobile
 * network is named; no network, a disconnected one or any other type, such as Ethernet, gives
 * "none".
 */
package cocos2dx.ext;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvorix.empire.Main;

/**
 * Calls the native game makes into Java.
 */
public class CppCallJava {
    /**
     * "wifi", "mobile" or "none".
     */
    public static String getNetworkStatus() {
        ConnectivityManager manager = (ConnectivityManager) Main.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "none";
    }
}
