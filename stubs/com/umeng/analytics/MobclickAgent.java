package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng analytics (its served versions lack these members): online parameters come
 * from a local cache (SharedPreferences "umeng_online_params"); events are logged.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences("umeng_online_params", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void onEvent(Context context, String eventId, String value) {
        Log.d(TAG, "onEvent " + eventId + " " + value);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "onKillProcess");
    }
}
