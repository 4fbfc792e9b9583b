/*
 * Checks the GCM push setup: which sender id the GCM task registers with, that a registration
 * intent passes its id to the native side, and that a stored registration is reused without
 * registering again.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorvorix.empire.common.manager.GCMAsyncTask;
import com.lorvorix.empire.common.manager.GCMIntentService;
import com.lorvorix.empire.main.EmpireActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends GameTestBase {

    /** As CommonActivity.checkGoogleGCM() runs it by default. */
    private static void runGcmTask() throws Exception {
        GCMAsyncTask task = new GCMAsyncTask();
        task.execute();
        // Waits up to 10 s for the task's background part, then idle runs the work it posted to
        // the main thread.
        task.get(10, TimeUnit.SECONDS);
        idle();
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void gcmTaskChoosesTheSenderIdAndRegisters() throws Exception {
        EmpireActivity game = startGame().get();
        runGcmTask();
        // With no online sender id, the default one is registered and nothing is saved to
        // gcm_preference.
        assertFalse(prefs(game, "gcm_preference").contains("gcm_preference_key_senderid"));
        assertTrue(logged("GCMRegistrar", "register YOUR_GCM_SENDER_ID"));

        // A sender id stored under gcm_senderid_global takes over and is saved under
        // gcm_preference_key_senderid.
        prefs(game, "umeng_online_params").edit().putString("gcm_senderid_global", "1234567").commit();
        runGcmTask();
        assertEquals("1234567", prefs(game, "gcm_preference").getString("gcm_preference_key_senderid", null));
        assertTrue(logged("GCMRegistrar", "register 1234567"));

        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "REG-1");
        // A REGISTRATION intent with an id makes the service store REG-1 and pass it to
        // nativeSetGcmRegisterId.
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        assertTrue(logged("GCMBaseIntentService", "registered for 1234567"));
        assertTrue(logged("Native", "nativeSetGcmRegisterId:REG-1"));

        ShadowLog.clear();
        // Once an id is stored, the task hands it straight to the native side and does not call
        // register.
        runGcmTask();
        assertTrue(logged("Native", "nativeSetGcmRegisterId:REG-1"));
        assertFalse(logged("GCMRegistrar", "register"));
    }

    @Test
    public void aoe2UsesItsFixedSenderId() throws Exception {
        // For this package, a fixed sender id wins over the online one set below.
        setPackageName(RuntimeEnvironment.getApplication(), "com.tencent.tmgp.aoe2.cn");
        EmpireActivity game = startGame().get();
        prefs(game, "umeng_online_params").edit().putString("gcm_senderid_global", "1234567").commit();
        runGcmTask();
        assertEquals("YOUR_AOE2_GCM_SENDER_ID", prefs(game, "gcm_preference").getString("gcm_preference_key_senderid", null));
        assertTrue(logged("GCMRegistrar", "register YOUR_AOE2_GCM_SENDER_ID"));
    }
}
