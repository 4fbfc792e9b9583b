/*
 * Handles only registration intents that carry an id; the GCM client library's service also
 * handles messages, errors and unregistration.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the GCM client's service: a registration intent stores the id and calls
 * onRegistered.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract String[] getSenderIds(Context context);

    protected abstract void onRegistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction()) && registrationId != null) {
            Log.d("GCMBaseIntentService", "registered for " + String.join(",", getSenderIds(this)));
            getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(GCMRegistrar.PROPERTY_REG_ID, registrationId).commit();
            onRegistered(this, registrationId);
        }
    }
}
