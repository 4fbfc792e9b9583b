package com.elravik.framework;

import android.content.Context;

import com.tencent.msdk.api.WGPlatform;

/**
 * The user plug-in on MSDK. Codes to the game: 0/1 init, 2 login success, 5 login fail,
 * 6 login cancel, 7 logout success.
 */
public class UserTXMSDK implements InterfaceUser {
    private static final String LOG_TAG = "UserTXMSDK";
    private Context mContext = null;

    /**
     * Passed on every login, so login results reach the game even after a payment's login has
     * replaced the wrapper's callback.
     */
    private ILoginCallback mLoginCallback = new ILoginCallback() {
        @Override
        public void onSuccessed(int code, String msg) {
            actionResult(code, msg);
        }

        @Override
        public void onFailed(int code, String msg) {
            actionResult(code, msg);
        }
    };

    public UserTXMSDK(Context context) {
        mContext = context;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (TXMSDKWrapper.getInstance().initSDK(mContext, PluginHelper.getParamsInfo(), UserTXMSDK.this)) {
                    actionResult(0, "initSDK true");
                } else {
                    actionResult(1, "initSDK false");
                }
            }
        });
    }

    @Override
    public void login() {
        PluginHelper.LogD(LOG_TAG, "login() invoked!");
        TXMSDKWrapper.getInstance().userLogin(mLoginCallback);
    }

    @Override
    public void logout() {
        PluginHelper.LogD(LOG_TAG, "logout() invoked!");
        WGPlatform.WGLogout();
        TXMSDKWrapper.getInstance().setLogined(false);
        actionResult(7, "logout success");
    }

    public void actionResult(int code, String msg) {
        PluginHelper.LogD(LOG_TAG, "actionResult(" + code + ", " + msg + ")");
        UserWrapper.onActionResult(this, code, msg);
    }
}
