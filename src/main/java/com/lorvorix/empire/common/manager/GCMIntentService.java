/*
 * Supplies the sender id for GCM registration and passes each new registration id to native code.
 */
package com.lorvorix.empire.common.manager;

import android.content.Context;
import android.util.Log;

import cocos2dx.ext.Native;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives the GCM registration that GCMAsyncTask starts and hands its id to native code.
 */
public class GCMIntentService extends GCMBaseIntentService {
    /**
     * safeSetSenderId replaces this default only with a non-null, non-empty id, so a missing value
     * keeps the default.
     */
    private static String sSenderId = "YOUR_GCM_SENDER_ID";

    public static void safeSetSenderId(String senderId) {
        if (senderId != null && !senderId.isEmpty()) {
            sSenderId = senderId;
        }
    }

    @Override
    protected String[] getSenderIds(Context context) {
        return new String[] { sSenderId };
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d("GCMIntentService", "onRegistered:" + registrationId);
        Native.nativeSetGcmRegisterId(registrationId);
    }
}
