/*
 * Owns one user plug-in, created on the first getInstance with PluginWrapper's context, and passes
 * the plug-in's results to the game's listener. Functions are looked up by name with reflection
 * every time they are checked or called, so any public method without parameters on the plug-in's
 * class qualifies.
 */
package com.elravik.framework.java;

import android.util.Log;

import com.elravik.framework.InterfaceUser;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.UserTXMSDK;

import java.lang.reflect.Method;

/**
 * The game's side of the user plug-in: functions are the plug-in's public methods without
 * arguments, called by name.
 */
public class ElraVikUser {
    private static final String LOG_TAG = "ElraVikUser";
    private static ElraVikUser mInstance = null;
    private InterfaceUser mPlugin = null;
    private ElraVikListener mListener = null;

    private ElraVikUser() {
        mPlugin = new UserTXMSDK(PluginWrapper.getContext());
    }

    public static ElraVikUser getInstance() {
        if (mInstance == null) {
            mInstance = new ElraVikUser();
        }
        return mInstance;
    }

    public void setListener(ElraVikListener listener) {
        mListener = listener;
    }

    public boolean isFunctionSupported(String functionName) {
        return findFunction(functionName) != null;
    }

    public void callFunction(String functionName) {
        Method method = findFunction(functionName);
        if (method == null) {
            Log.e(LOG_TAG, functionName + " is not supported");
            return;
        }
        try {
            // The return value is discarded. An exception thrown by the plug-in arrives wrapped
            // and is only logged.
            method.invoke(mPlugin);
        } catch (Exception e) {
            Log.e(LOG_TAG, "callFunction " + functionName + " error", e);
        }
    }

    public void onActionResult(int code, String msg) {
        if (mListener != null) {
            mListener.onCallBack(code, msg);
        }
    }

    private Method findFunction(String functionName) {
        try {
            // getMethod also finds public methods inherited from superclasses, such as Object's
            // toString.
            return mPlugin.getClass().getMethod(functionName);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
