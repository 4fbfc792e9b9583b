/*
 * Keeps the game activity's context in a static field for the plug-ins, and holds at most one
 * lifecycle callback to which the activity's lifecycle calls are passed. init must run before any
 * plug-in reads getContext, which returns null until then. Setting a callback replaces the
 * previous one, and each lifecycle call does nothing while none is set.
 */
package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the game activity for the plug-ins and hands its lifecycle on to the plug-in that asked
 * for it.
 */
public class PluginWrapper {
    private static Context sContext = null;
    private static IActivityCallback sActivityCallback = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void runOnMainThread(Runnable r) {
        // Always posts, even when called from the main thread, so the runnable runs later rather
        // than inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setActivityCallback(IActivityCallback callback) {
        sActivityCallback = callback;
    }

    public static void onResume() {
        if (sActivityCallback != null) {
            sActivityCallback.onResume();
        }
    }

    public static void onRestart() {
        if (sActivityCallback != null) {
            sActivityCallback.onRestart();
        }
    }

    public static void onStop() {
        if (sActivityCallback != null) {
            sActivityCallback.onStop();
        }
    }

    public static void onPause() {
        if (sActivityCallback != null) {
            sActivityCallback.onPause();
        }
    }

    public static void onNewIntent(Intent intent) {
        if (sActivityCallback != null) {
            sActivityCallback.onNewIntent(intent);
        }
    }

    public static void onDestroy() {
        if (sActivityCallback != null) {
            sActivityCallback.onDestroy();
        }
    }
}
