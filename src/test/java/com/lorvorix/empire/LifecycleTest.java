/*
 * Drives the game activity through pause, resume, two new intents and teardown, and checks from
 * the log lines written under WGPlatform and UnipayPlugAPI that each step reached those classes.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvorix.empire.main.EmpireActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class LifecycleTest extends GameTestBase {

    @Test
    public void lifecycleReachesMsdkAndUnipay() {
        ActivityController<EmpireActivity> controller = startGame();
        // Drops the lines logged during start-up, so the onPause and onResume checks see only this
        // test's calls.
        ShadowLog.clear();
        controller.pause();
        assertTrue(logged("WGPlatform", "onPause"));
        controller.resume();
        assertTrue(logged("WGPlatform", "onResume"));

        controller.newIntent(new Intent().putExtra("platformId", "hall"));
        assertTrue(logged("WGPlatform", "wakeUpFromHall:true"));
        // An intent marked as coming from the hall is answered by wakeUpFromHall alone; only the
        // plain intent after it goes on to handleCallback.
        assertFalse(logged("WGPlatform", "handleCallback"));
        controller.newIntent(new Intent());
        assertTrue(logged("WGPlatform", "handleCallback"));

        controller.pause().stop().destroy();
        assertTrue(logged("WGPlatform", "onDestory"));
        assertTrue(logged("UnipayPlugAPI", "unbindUnipayService"));
    }
}
