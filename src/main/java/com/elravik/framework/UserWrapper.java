/*
 * Links the user plug-in to the server and to the game. Token requests go to the login path on the
 * framework server, and plug-in results go to the ElraVikUser singleton whatever the adapter.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.framework.java.ElraVikUser;

import java.util.Hashtable;

public class UserWrapper {
    private static final String LOGIN_PATH = "/v5/login/getAccessToken/";

    public static void getAccessToken(Context context, Hashtable<String, String> codeInfo, SdkHttpListener listener) {
        codeInfo.put("server_url", PluginHelper.getServerUrl(LOGIN_PATH));
        PluginHelper.pluginHttp(context, codeInfo, listener);
    }

    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        ElraVikUser.getInstance().onActionResult(code, msg);
    }
}
