/*
 * Runs push registration off the main thread: it picks a sender id, records it in private
 * preferences, hands it to GCMIntentService, then either registers with GCM or passes an already
 * stored registration id to native code. The sender id comes from a remote config parameter, is
 * replaced outright for the AOE2 build and falls back to a fixed value when the parameter is
 * empty. Failures at any step are logged, and the task returns null in every case.
 */
package com.lorvorix.empire.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cocos2dx.ext.Native;

import com.google.android.gcm.GCMRegistrar;
import com.lorvorix.empire.Main;
import com.lorvorix.empire.util.CommonUtil;
import com.lorvorix.empire.util.GameContext;
import com.umeng.analytics.MobclickAgent;

public class GCMAsyncTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object... params) {
        try {
            Context context = Main.getInstance();
            String strGoogleSenderIdString = MobclickAgent.getConfigParams(Main.getInstance(),
                    "gcm_senderid_global");
            GameContext.getGamePublisher().getPublish_Region();
            if (CommonUtil.isVersion_AOE2()) {
                strGoogleSenderIdString = "YOUR_AOE2_GCM_SENDER_ID";
            } else if (TextUtils.isEmpty(strGoogleSenderIdString)) {
                strGoogleSenderIdString = "YOUR_GCM_SENDER_ID";
            }

            SharedPreferences preferences = context.getSharedPreferences("gcm_preference", Context.MODE_PRIVATE);
            // The stored default equals the fallback id, so on a fresh install with no remote
            // value nothing is written; a changed id overwrites the old one.
            if (!TextUtils.equals(strGoogleSenderIdString, preferences.getString("gcm_preference_key_senderid", "YOUR_GCM_SENDER_ID"))) {
                preferences.edit().putString("gcm_preference_key_senderid", strGoogleSenderIdString).commit();
            }

            GCMIntentService.safeSetSenderId(strGoogleSenderIdString);

            try {
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context, true);

                final String regId = GCMRegistrar.getRegistrationId(context);
                // An empty cached id means registration is still needed and the new id arrives
                // later through the GCM service, so only a cached id goes straight to native code
                // here.
                if (TextUtils.isEmpty(regId)) {
                    GCMRegistrar.register(context, strGoogleSenderIdString);
                } else {
                    Native.nativeSetGcmRegisterId(regId);
                }
            } catch (Exception e) {
                Log.e("CommonActivity", e.getMessage());
            }

        } catch (java.lang.UnsupportedOperationException e) {
            Log.e("CommonActivity", e.getMessage());
        } catch (Exception e) {
            Log.e("CommonActivity", e.getMessage());
        }

        return null;
    }
}
