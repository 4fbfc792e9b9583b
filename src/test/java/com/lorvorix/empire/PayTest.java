/*
 * Drives purchases through the IAP plugin against the local server and the UnipayPlugAPI and
 * WGPlatform classes. A pay needs a QQ or WeChat login checked by the server; after that, the
 * third request the server receives is a pay notice. Tests steer each branch through the server
 * balance, UnipayPlugAPI's static answer codes and WGPlatform's stored login record, then check
 * the IAP callback codes, toasts and requests.
 */
package com.lorvorix.empire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravik.framework.IAPOnlineTXMSDK;
import com.elravik.framework.PluginHelper;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.java.AnySDKIAP;
import com.lorvorix.empire.main.EmpireActivity;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.FrameworkServer;

public class PayTest extends GameTestBase {

    /**
     * Builds the product table handed to payForProduct; only the price varies, given as a string
     * such as "6".
     */
    private static Hashtable<String, String> product(String price) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("Product_Id", "gold_60");
        info.put("Product_Name", "60 gold");
        info.put("Product_Price", price);
        info.put("Product_Count", "1");
        return info;
    }

    @Test
    public void paidPurchaseLogsInOrdersPaysAndNotifies() throws Exception {
        server = new FrameworkServer(SERVER_PORT, 5);
        // Switches UnipayPlugAPI from its cancelled default to a paid answer, with resultCode 0
        // and payState 0.
        ReflectionHelpers.setStaticField(UnipayPlugAPI.class, "sResultCode", 0);
        ReflectionHelpers.setStaticField(UnipayPlugAPI.class, "sPayState", 0);
        EmpireActivity game = startGame().get();
        AnySDKIAP.getInstance().payForProduct(product("6"));
        idle();
        choose(game, R.id.txmsdk_login_qq);
        waitFor(() -> logged("IAPTXMSDK", "sendToElraVik response:"));
        // Paid in full, the notice is answered SUCCESS, the IAP callback reports code 0, and a
        // toast is shown.
        assertTrue(logged("IAPTXMSDK", "sendToElraVik response:SUCCESS"));
        assertTrue(logged("ELRAVIK", "IAP Callback code:0"));
        assertEquals("提交成功，请稍后", ShadowToast.getTextOfLatestToast());
        // 10 (TCMSDKRate) x 6 less the balance of 5, with the coin icon's PNG bytes
        assertTrue(logged("UnipayPlugAPI", "sessionType=kp_actoken zoneId=1 saveValue=55 icon="));
        assertFalse(logged("UnipayPlugAPI", "icon=0 bytes"));
        // Request index 2 is the pay notice; txmsdk_money is 60, which is the price 6 times the
        // rate 10.
        Map<String, String> notice = server.received.get(2);
        assertEquals("/v5/TXMSDKPayNotice/payNotice/", notice.get("path"));
        assertEquals("60", notice.get("txmsdk_money"));
        assertEquals("true", notice.get("txmsdk_is_payment"));
    }

    @Test
    public void unipayAnswersUnpaidByDefault() throws Exception {
        // With balance 0 and UnipayPlugAPI's default answer (resultCode 2), the pay ends with code
        // 2 and shows no toast.
        payLoggedIn(0);
        waitFor(() -> logged("ELRAVIK", "IAP Callback code:2"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void balanceCoveringThePriceIsSpentWithoutUnipay() throws Exception {
        // A balance of 100 covers the 60, so Unipay is never called and the notice reports no
        // payment.
        payLoggedIn(100);
        waitFor(() -> logged("ELRAVIK", "IAP Callback code:0"));
        assertFalse(logged("UnipayPlugAPI", "SaveGameCoins"));
        assertEquals("false", server.received.get(2).get("txmsdk_is_payment"));

        // The balance is gone by the time the notice arrives: the server answers FAIL.
        AnySDKIAP.getInstance().payForProduct(product("6"));
        idle();
        // The balance is dropped only after the fourth request is in, so the drop falls between
        // the second pay's earlier requests and its notice.
        waitForRequests(4);
        server.balance = 0;
        waitFor(() -> logged("ELRAVIK", "IAP Callback code:1 msg:FAIL"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payMistakesAreReported() throws Exception {
        server = new FrameworkServer(SERVER_PORT, 0);
        EmpireActivity game = startGame().get();
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the pay stops at once with code 3 and a NetworkError toast; the
        // saved network info is put back afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AnySDKIAP.getInstance().payForProduct(product("6"));
        idle();
        assertTrue(logged("ELRAVIK", "IAP Callback code:3"));
        assertEquals("支付失败NetworkError", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        loginWithQQ(game);
        Hashtable<String, String> noPrice = product("6");
        noPrice.remove("Product_Price");
        AnySDKIAP.getInstance().payForProduct(noPrice);
        idle();
        assertTrue(logged("ELRAVIK", "IAP Callback code:4"));

        AnySDKIAP.getInstance().payForProduct(product("6"));
        // A second pay while the first is still under way is refused with code 7 at once, before
        // idle runs the queued work.
        AnySDKIAP.getInstance().payForProduct(product("6"));
        assertTrue(logged("ELRAVIK", "IAP Callback code:7"));
        idle();
        assertEquals("支付正在回调中，请稍后", ShadowToast.getTextOfLatestToast());
        // The code 7 count stays at one, so this third pay, made after idle, was not refused as a
        // duplicate.
        AnySDKIAP.getInstance().payForProduct(product("6"));
        assertEquals(1, logCount("ELRAVIK", "IAP Callback code:7"));
    }

    @Test
    public void unipayCodesMapToPayResults() throws Exception {
        startGame();
        List<Integer> codes = new ArrayList<Integer>();
        AnySDKIAP.getInstance().setListener((code, msg) -> codes.add(code));
        // Takes the plugin's Unipay callback from AnySDKIAP's mPlugin field, so answers can be fed
        // in without paying; the listener collects each reported code.
        IAPOnlineTXMSDK plugin = ReflectionHelpers.getField(AnySDKIAP.getInstance(), "mPlugin");
        IUnipayServiceCallBack callBack = plugin.getSDKIAPCallback();
        // Pairs of resultCode and payState. With resultCode 0, payState -1 or 0 gives 0, 1 gives
        // 2, and 2 or 3 gives 1; resultCode -1, -2 or 3 gives 1, and 2 gives 2.
        int[][] resultCodeAndPayState = { { 0, -1 }, { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { -1, 0 }, { -2, 0 },
                { 2, 0 }, { 3, 0 } };
        for (int[] answer : resultCodeAndPayState) {
            callBack.UnipayCallBack(answer[0], 0, answer[1], 0, 0, "msg", "");
        }
        assertEquals(List.of(0, 0, 2, 1, 1, 1, 1, 2, 1), codes);
    }

    @Test
    public void payWithoutInitEndsAtInitFail() throws Exception {
        // Without TCMSDKAppId in the settings, the plugin is not initialised, so a pay ends once
        // with init fail and never reaches login.
        settingsWithout("TCMSDKAppId");
        startGame();
        AnySDKIAP.getInstance().payForProduct(product("6"));
        idle();
        assertEquals(1, logCount("ELRAVIK", "IAP Callback code:1 msg:init fail"));
        assertFalse(logged("WGPlatform", "OnLoginNotify"));
    }

    @Test
    public void payWithoutPayModeLeavesTheAmountToUnipay() throws Exception {
        // Without TCMSDKPayMode, Unipay is called without an amount, and UnipayPlugAPI answers
        // that with its cancelled default.
        settingsWithout("TCMSDKPayMode");
        payLoggedIn(0);
        waitFor(() -> logged("ELRAVIK", "IAP Callback code:2") || logged("ELRAVIK", "IAP Callback code:1"));
        assertTrue(logged("UnipayPlugAPI", "SaveGameCoinsWithoutNum"));
        assertTrue(logged("ELRAVIK", "IAP Callback code:2"));
    }

    @Test
    public void lostLoginRecordEndsThePayOnce() throws Exception {
        // The record is lost while the pay's own login is being checked by the server.
        server = new FrameworkServer(SERVER_PORT, 0);
        EmpireActivity game = startGame().get();
        AnySDKIAP.getInstance().payForProduct(product("6"));
        idle();
        choose(game, R.id.txmsdk_login_qq);
        // Flag 2002 on WGPlatform's stored record, set while the server checks the pay's login,
        // ends the pay with a single code 1 and no order info logged.
        loginRecord().flag = 2002;
        waitFor(() -> logged("ELRAVIK", "IAP Callback code:1"));
        assertEquals(1, logCount("ELRAVIK", "IAP Callback code:1 msg:getExtParams is false"));
        assertFalse(logged("IAPTXMSDK", "orderInfo:"));

        // The record is lost while the order of a pay that the balance covers is on its way.
        loginRecord().flag = 0;
        server.balance = 100;
        AnySDKIAP.getInstance().payForProduct(product("6"));
        idle();
        loginRecord().flag = 2002;
        waitFor(() -> logged("ELRAVIK", "IAP Callback code:1 msg:sendToElraVik onError"));
    }

    private static LoginRet loginRecord() {
        return ReflectionHelpers.getStaticField(WGPlatform.class, "sRecord");
    }

    /** The settings file's entries less the given one, read before the game starts. */
    private static void settingsWithout(String key) {
        // PluginWrapper's static context is set first, since getParamsInfo runs here before the
        // game has started.
        ReflectionHelpers.setStaticField(PluginWrapper.class, "sContext", RuntimeEnvironment.getApplication());
        PluginHelper.getParamsInfo().remove(key);
    }

    /** Starts the server with the player's balance and the game, logs in with QQ and pays 6. */
    private void payLoggedIn(int balance) throws Exception {
        server = new FrameworkServer(SERVER_PORT, balance);
        loginWithQQ(startGame().get());
        AnySDKIAP.getInstance().payForProduct(product("6"));
    }

    private void waitForRequests(int count) throws InterruptedException {
        // Polls every 10 ms for up to about 10 s, then asserts the exact count, so an extra
        // request fails the test as well.
        for (int i = 0; i < 1000 && server.received.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, server.received.size());
    }
}
