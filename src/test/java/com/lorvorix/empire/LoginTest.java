/*
 * Walks a login through the platform chooser, then through the stored-login shortcut, then logout
 * and a WeChat relogin, all against the local server. It also checks that a platform account
 * switch logs out of the sign-in service and asks the game to log in exactly once after the
 * activity comes back.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elravik.framework.java.ElraVikUser;
import com.lorvorix.empire.main.EmpireActivity;
import com.lorvorix.empire.main.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.FrameworkServer;

public class LoginTest extends GameTestBase {

    @Test
    public void loginThroughTheChooserReachesTheGame() throws Exception {
        server = new FrameworkServer(SERVER_PORT, 0);
        EmpireActivity game = startGame().get();
        // The operator name and LTE type set here reappear in the analytics event label checked
        // below, after the device model.
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("CMCC");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ElraVikUser.getInstance().callFunction("login");
        idle();
        // The chooser activity is expected to be finishing once QQ is picked in it.
        assertTrue(choose(game, R.id.txmsdk_login_qq).isFinishing());
        waitFor(() -> logged("ELRAVIK", "User Callback code:2"));
        // The first request the server received is the login check; it must name the QQ platform
        // and carry a non-empty openid, openkey and pf.
        Map<String, String> check = server.received.get(0);
        assertEquals("ePlatform_QQ", check.get("type"));
        assertFalse(check.get("openid").isEmpty() || check.get("openkey").isEmpty() || check.get("pf").isEmpty());
        assertTrue(logged("MobclickAgent", "onEvent tencent_loginSucess " + Build.MODEL + ".mobile.CMCC.LTE"));

        // The stored login goes straight to the server check, without the chooser.
        ShadowLog.clear();
        ElraVikUser.getInstance().callFunction("login");
        waitFor(() -> logged("ELRAVIK", "User Callback code:2"));
        // No activity was started, so the second login skipped the chooser.
        assertNull(shadowOf(game).getNextStartedActivity());

        ElraVikUser.getInstance().callFunction("logout");
        ElraVikUser.getInstance().callFunction("login");
        idle();
        choose(game, R.id.txmsdk_login_wx);
        // Three requests in all: two QQ login checks and this WeChat one at index 2.
        waitFor(() -> server.received.size() == 3);
        assertEquals("ePlatform_Weixin", server.received.get(2).get("type"));
    }

    @Test
    public void accountSwitchLogsOutAndAsksTheGameToLogInOnce() {
        ActivityController<EmpireActivity> controller = startGame();
        assertFalse(ElraVikUser.getInstance().isFunctionSupported("accountSwitch"));
        // Calling login_Platform directly is expected to log out of the sign-in service and set
        // MainActivity.isSwitchAccount.
        controller.get().login_Platform();
        idle();
        assertTrue(logged("WGPlatform", "WGLogout"));
        assertTrue(MainActivity.isSwitchAccount);

        // Bringing the activity back through restart clears the switch flag and runs
        // nativerClearAccountDB and nativeNotifyLoginToGame once each.
        controller.pause().stop().restart().start().resume();
        assertFalse(MainActivity.isSwitchAccount);
        assertEquals(1, logCount("Native", "nativerClearAccountDB"));
        assertEquals(1, logCount("Native", "nativeNotifyLoginToGame"));
    }
}
