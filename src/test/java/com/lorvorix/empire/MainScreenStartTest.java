/*
 * Checks what starting the game activity sets up: the Main instance, the publisher chosen from the
 * package name, the sign-in wrapper, and the billing service's bind and environment. It also
 * checks the first user and IAP callbacks and the analytics session.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elravik.framework.TXMSDKWrapper;
import com.lorvorix.empire.main.EmpireActivity;
import com.lorvorix.empire.publish.CNPublishImpl;
import com.lorvorix.empire.publish.TencentPublishImpl;
import com.lorvorix.empire.util.GameContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainScreenStartTest extends GameTestBase {

    @Test
    public void mainScreenStartsThePlugins() {
        EmpireActivity game = startGame().get();
        assertSame(game, Main.getInstance());
        // Under the test's default package name the CN publisher is chosen.
        assertEquals(CNPublishImpl.class, GameContext.getGamePublisher().getClass());
        assertTrue(TXMSDKWrapper.getInstance().isInited());
        assertTrue(logged("WGPlatform", "Initialized qqAppId=YOUR_QQ_APP_ID wxAppId=YOUR_WX_APP_ID"));
        assertTrue(logged("UnipayPlugAPI", "bindUnipayService"));
        assertTrue(logged("UnipayPlugAPI", "setEnv:test"));
        assertTrue(logged("ELRAVIK", "User Callback code:0"));
        assertTrue(logged("ELRAVIK", "IAP Callback code:5"));
        assertTrue(logged("ElraVikAnalytics", "startSession"));
    }

    @Test
    public void tencentPackageGetsTheTencentChannel() {
        // The package name is changed before startGame because the publisher is picked during
        // start-up.
        setPackageName(RuntimeEnvironment.getApplication(), "com.tencent.tmgp.aoe2.cn");
        startGame();
        assertEquals(TencentPublishImpl.class, GameContext.getGamePublisher().getClass());
    }
}
