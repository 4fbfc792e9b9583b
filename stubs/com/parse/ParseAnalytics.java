package com.parse;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Parse push client's analytics: an app open is logged.
 */
public class ParseAnalytics {
    public static void trackAppOpened(Intent intent) {
        Log.d("Parse", "trackAppOpened " + intent);
    }
}
