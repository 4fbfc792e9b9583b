package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GCM client (the push server is not rebuilt): the registration id is kept in
 * SharedPreferences; register is logged, and a registration intent delivered to the app's
 * GCMBaseIntentService completes it.
 */
public class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    public static void checkDevice(Context context) {
        Log.d("GCMRegistrar", "checkDevice");
    }

    public static void checkManifest(Context context, boolean strict) {
        Log.d("GCMRegistrar", "checkManifest");
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Log.d("GCMRegistrar", "register " + String.join(",", senderIds));
    }
}
