/*
 * Checks, from Parse's log lines, which keys the application gives Parse at startup: the default
 * pair for the default package, and the Tencent pair once the package name is changed.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertTrue;

import com.lorvorix.empire.main.EmpireActivity;
import com.lorvorix.empire.main.EmpireApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppStartTest extends GameTestBase {

    @Test
    public void defaultPackageGivesParseTheDefaultKeys() {
        assertTrue(logged("Parse", "applicationId=YOUR_PARSE_APPLICATION_ID clientKey=YOUR_PARSE_CLIENT_KEY"));
        assertTrue(logged("Parse", "setDefaultPushCallback " + EmpireActivity.class.getName()));
        assertTrue(logged("Parse", "saveInBackground"));
    }

    @Test
    public void tencentPackageGivesParseTheTencentKeys() {
        EmpireApplication app = (EmpireApplication) RuntimeEnvironment.getApplication();
        setPackageName(app, "com.tencent.tmgp.aoe.cn");
        // The log is cleared and onCreate is run again, so the assertion sees only the start under
        // the changed package name.
        ShadowLog.clear();
        app.onCreate();
        assertTrue(logged("Parse",
                "applicationId=YOUR_TENCENT_PARSE_APPLICATION_ID clientKey=YOUR_TENCENT_PARSE_CLIENT_KEY"));
    }
}
