/*
 * Shared base for the Robolectric tests of the game. Each test starts from fresh singletons, and
 * helpers start EmpireActivity, log in through the QQ button, drive the main looper and search the
 * log. The @Before reset matters because static fields outlive a test in the sandbox. A server set
 * by a test is stopped after it.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elravik.framework.LoginChangeActivity;
import com.elravik.framework.PluginHelper;
import com.elravik.framework.TXMSDKWrapper;
import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVikUser;
import com.lorvorix.empire.main.EmpireActivity;
import com.lorvorix.empire.main.EmpireApplication;
import com.lorvorix.empire.main.MainActivity;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.FrameworkServer;

/**
 * Starts the game as Android does and undoes the singletons that outlive a test in the sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /** The port of ElraVikServerUrl in assets/developerInfo.properties. */
    protected static final int SERVER_PORT = 18080;
    /**
     * Set only by tests that need the framework server; otherwise it stays null and stopServer
     * skips it.
     */
    protected FrameworkServer server;

    @Before
    public void resetSingletons() {
        // Nulling the lazy singletons makes the next getInstance build them again against this
        // test's context and settings.
        ReflectionHelpers.setStaticField(TXMSDKWrapper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ElraVikUser.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AnySDKIAP.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EmpireApplication.class, "instance", null);
        ReflectionHelpers.setStaticField(WGPlatform.class, "sRecord", null);
        // Forces PluginHelper to reread developerInfo.properties on its next use.
        ReflectionHelpers.setStaticField(PluginHelper.class, "sParamsInfo", null);
        // The two payment fields go back to the values each test expects to start from.
        ReflectionHelpers.setStaticField(UnipayPlugAPI.class, "sResultCode", 2);
        ReflectionHelpers.setStaticField(UnipayPlugAPI.class, "sPayState", -1);
        MainActivity.isSwitchAccount = false;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected ActivityController<EmpireActivity> startGame() {
        // setup() takes the activity through create, start and resume; idle then runs whatever
        // those steps posted to the main looper.
        ActivityController<EmpireActivity> controller = Robolectric.buildActivity(EmpireActivity.class).setup();
        idle();
        return controller;
    }

    /** Clicks the chooser's button that EmpireActivity opened last. */
    protected static LoginChangeActivity choose(EmpireActivity game, int buttonId) {
        // getNextStartedActivity also takes the intent out of the started list, so a later call
        // sees a different one.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        LoginChangeActivity activity = Robolectric.buildActivity(LoginChangeActivity.class, chooser).setup().get();
        // The click calls WGLogin with the button's platform and finishes the chooser.
        activity.findViewById(buttonId).performClick();
        return activity;
    }

    protected static void loginWithQQ(EmpireActivity game) {
        // Goes through ElraVikUser's by-name lookup to UserTXMSDK.login, as the game would.
        ElraVikUser.getInstance().callFunction("login");
        // Runs what the login posted to the main looper before the chooser's intent is read.
        idle();
        choose(game, R.id.txmsdk_login_qq);
        // Keeps running the looper until the wrapper reports a completed login.
        waitFor(() -> TXMSDKWrapper.getInstance().isLogined());
    }

    protected static void setPackageName(Context app, String packageName) {
        // Rewrites the package name held in the base context's package info, so later package-name
        // reads on the app return the new name.
        Object packageInfo = ReflectionHelpers.getField(((android.app.Application) app).getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(packageInfo, "mPackageName", packageName);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, for answers from other threads; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier done) {
        // The deadline is ten seconds, given in nanoseconds.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < deadline) {
            idle();
            try {
                // The short sleep gives other threads time to post their answers between looper
                // runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more, so a condition met just at the deadline still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static int logCount(String tag, String text) {
        // Matches any entry under the tag whose message contains the text, and counts every match.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    protected static boolean logged(String tag, String text) {
        return logCount(tag, text) > 0;
    }
}
