/*
 * Checks the login failures reported to the game as user callback code 5 or 6: an error answer
 * from the local server, a server that is not running, and each MSDK failure flag fed straight to
 * the login observer.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elravik.framework.TXMSDKWrapper;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.consts.EPlatform;

import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import standin.FrameworkServer;

public class LoginFailureTest extends GameTestBase {

    @Test
    public void serverErrorAnswerReports5WithItsError() throws Exception {
        server = new FrameworkServer(SERVER_PORT, 0);
        startGame();
        // The token request carries only an openid, so the server answers with its error text, and
        // that text becomes the callback message after "code:5 msg:".
        Hashtable<String, String> noOpenKey = new Hashtable<String, String>();
        noOpenKey.put("openid", "A1");
        TXMSDKWrapper.getInstance().getAccessToken(noOpenKey, TXMSDKWrapper.getInstance().getLoginCallback());
        waitFor(() -> logged("ELRAVIK", "User Callback code:5 msg:error_no=10error=openid or openkey missing"));
    }

    @Test
    public void serverNotRunningReports5OnError() {
        // No server is created in this test, so the token request ends in onError and the login is
        // not kept.
        startGame();
        WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
        waitFor(() -> logged("ELRAVIK", "User Callback code:5 msg:getAccessToken onError"));
        assertFalse(TXMSDKWrapper.getInstance().isLogined());
    }

    @Test
    public void msdkFailureFlagsReportCancelOrFail() {
        startGame();
        // Reads the observer that was registered through WGSetObserver, so login records can be
        // handed to it directly.
        WGPlatformObserver observer = ReflectionHelpers.getStaticField(WGPlatform.class, "sObserver");
        // Each pair is a flag and the expected code; for example, flag 2002 with desc "flag2002"
        // must log "User Callback code:6 msg:flag2002".
        int[][] flagsAndCodes = { { 1001, 6 }, { 2002, 6 }, { 2003, 6 }, { -3, 5 }, { 1000, 5 }, { 2008, 5 }, { 3000, 5 } };
        for (int[] flagAndCode : flagsAndCodes) {
            LoginRet ret = new LoginRet();
            ret.flag = flagAndCode[0];
            ret.desc = "flag" + flagAndCode[0];
            observer.OnLoginNotify(ret);
            assertTrue(ret.desc, logged("ELRAVIK", "User Callback code:" + flagAndCode[1] + " msg:" + ret.desc));
        }
    }
}
