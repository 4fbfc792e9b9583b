package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

import java.util.UUID;

/**
 * Stand-in for the Tencent MSDK sign-in service (not rebuilt): it keeps one login record and one
 * observer, makes a record on WGLogin and tells the observer; every call is logged.
 */
public class WGPlatform {
    private static final String TAG = "WGPlatform";
    private static LoginRet sRecord = null;
    private static WGPlatformObserver sObserver = null;

    public static void Initialized(Activity activity, MsdkBaseInfo info) {
        Log.d(TAG, "Initialized qqAppId=" + info.qqAppId + " wxAppId=" + info.wxAppId + " offerId=" + info.offerId);
    }

    public static void WGSetObserver(WGPlatformObserver observer) {
        sObserver = observer;
    }

    public static boolean wakeUpFromHall(Intent intent) {
        boolean fromHall = intent != null && "hall".equals(intent.getStringExtra("platformId"));
        Log.d(TAG, "wakeUpFromHall:" + fromHall);
        return fromHall;
    }

    /**
     * Only logs the intent; the MSDK's handleCallback processes the answer that an intent brings
     * back from the QQ or WeChat app.
     */
    public static void handleCallback(Intent intent) {
        Log.d(TAG, "handleCallback:" + intent);
    }

    /**
     * Succeeds at once with a random open id, pf_key and tokens; the MSDK instead hands sign-in to
     * the QQ or WeChat app and reports the result later.
     */
    public static void WGLogin(EPlatform platform) {
        LoginRet ret = new LoginRet();
        ret.flag = 0;
        ret.desc = "login success";
        ret.platform = platform.val();
        ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        ret.pf_key = UUID.randomUUID().toString().replace("-", "");
        if (platform == EPlatform.ePlatform_QQ) {
            ret.pf = "desktop_m_qq";
            ret.token.add(new TokenRet(1, UUID.randomUUID().toString()));
            ret.token.add(new TokenRet(2, UUID.randomUUID().toString()));
        } else {
            ret.pf = "desktop_m_wx";
            ret.token.add(new TokenRet(3, UUID.randomUUID().toString()));
        }
        sRecord = ret;
        Log.d(TAG, "WGLogin " + platform + " open_id=" + ret.open_id);
        notifyLogin(ret);
    }

    /**
     * Answers with the stored record, or flag -2 when no login is stored.
     */
    public static void WGLoginWithLocalInfo() {
        LoginRet ret = new LoginRet();
        if (sRecord != null) {
            sRecord.copyTo(ret);
        } else {
            ret.flag = -2;
            ret.desc = "no local login";
        }
        notifyLogin(ret);
    }

    public static int WGGetLoginRecord(LoginRet out) {
        if (sRecord != null) {
            sRecord.copyTo(out);
        }
        return out.platform;
    }

    public static void WGLogout() {
        Log.d(TAG, "WGLogout");
        sRecord = null;
    }

    public static void WGRefreshWXToken() {
        LoginRet ret = new LoginRet();
        WGGetLoginRecord(ret);
        ret.flag = 2005;
        notifyLogin(ret);
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onDestory(Activity activity) {
        Log.d(TAG, "onDestory");
    }

    private static void notifyLogin(LoginRet ret) {
        Log.d(TAG, "OnLoginNotify flag=" + ret.flag);
        if (sObserver != null) {
            sObserver.OnLoginNotify(ret);
        }
    }
}
