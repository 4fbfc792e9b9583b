package com.elravik.framework.java;

import android.util.Log;

/**
 * The game's side of analytics; no analytics plug-in ships, so a session start is only logged.
 */
public class ElraVikAnalytics {
    private static ElraVikAnalytics mInstance = null;

    public static ElraVikAnalytics getInstance() {
        if (mInstance == null) {
            mInstance = new ElraVikAnalytics();
        }
        return mInstance;
    }

    public void startSession() {
        Log.d("ElraVikAnalytics", "startSession: no analytics plug-in");
    }
}
