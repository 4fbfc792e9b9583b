/*
 * Hosts the game on the ElraVik plugin layer: lifecycle callbacks are forwarded to PluginWrapper,
 * and two listeners turn SDK result codes into tips or login state. An account switch takes two
 * steps: doSwitchAccount asks the SDK to switch or log out, the user listener sets
 * MainActivity.isSwitchAccount on code 7, and the next onStart or onResume clears the native
 * account store and notifies the game of login again. finishGame schedules a next-day reminder
 * alarm, reports to analytics and ends the process through EmpireApplication.
 */
package com.lorvorix.empire.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cocos2dx.ext.CppCallJava;
import cocos2dx.ext.Device;
import cocos2dx.ext.Native;

import com.elravik.framework.PluginWrapper;
import com.elravik.framework.java.ElraVikAnalytics;
import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVikListener;
import com.elravik.framework.java.ElraVikUser;
import com.parse.ParseAnalytics;
import com.lorvorix.empire.Main;
import com.lorvorix.empire.common.activity.CommonActivity;
import com.lorvorix.empire.common.manager.NotificationReceiver;
import com.lorvorix.empire.publish.AbstractPublishImpl;
import com.lorvorix.empire.publish.CNPublishImpl;
import com.lorvorix.empire.publish.IPublishChannel;
import com.lorvorix.empire.publish.TencentPublishImpl;
import com.lorvorix.empire.util.CloudAnalysisManager;
import com.lorvorix.empire.util.UMLogger;

import java.util.Calendar;

/**
 * ElraVik-based activity. It routes login to account switching, reports IAP results as toasts and
 * picks the publish channel from the package name.
 */
public class EmpireActivity extends CommonActivity {

    private static final String TAG_STRING = "ELRAVIK";
    /**
     * Runs on whatever thread the SDK calls back on; each tip goes through showTipWithToast, which
     * posts to the UI thread. Only codes 0, 1, 3, 4, 7 and 8 show a tip, and any other code is
     * just logged. Code 7 also resets the pay state before its tip.
     */
    private ElraVikListener mIAPElraVikListener = new ElraVikListener() {
        @Override
        public void onCallBack(int code, String msg) {
            Log.d(TAG_STRING, "IAP Callback code:" + code + " msg:" + msg);
            switch (code) {
                case 0:
                    showTipWithToast("提交成功，请稍后");
                    break;
                case 1:
                    showTipWithToast("支付失败");
                    break;
                case 7:
                    AnySDKIAP.getInstance().resetPayState();
                    showTipWithToast("支付正在回调中，请稍后");
                    break;
                case 8:
                    showTipWithToast("充值成功");
                    break;
                case 4:
                    showTipWithToast("支付超时...");
                    break;
                case 3:
                    showTipWithToast("支付失败" + "NetworkError");
                    break;
            }
        }
    };

    /**
     * Login success tells the game; logout success marks an account switch for the next start.
     */
    private ElraVikListener mUserElraVikListener = new ElraVikListener() {
        @Override
        public void onCallBack(int code, String msg) {
            Log.d(TAG_STRING, "User Callback code:" + code + " msg:" + msg);
            switch (code) {
                case 2:
                    setLoginedGame(true);
                    break;
                case 7:
                    MainActivity.isSwitchAccount = true;
                    break;
            }
        }
    };

    public EmpireActivity() {
    }

    /**
     * Overrides with no body, so whatever the base class does in this step is skipped for this
     * activity.
     */
    @Override
    public void checkGoogleGCM() {
    }

    @Override
    public void login_Platform() {
        doSwitchAccount();
    }

    /**
     * Callable without an instance; it posts to Main's UI thread, prefers accountSwitch, falls
     * back to logout and does nothing when the SDK supports neither.
     */
    public static void doSwitchAccount() {
        Log.d(TAG_STRING, "call doSwitchAccount:" + ElraVikUser.getInstance().isFunctionSupported("accountSwitch"));
        Main.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                if (ElraVikUser.getInstance().isFunctionSupported("accountSwitch")) {
                    Log.d(TAG_STRING, "do call doSwitchAccount");
                    ElraVikUser.getInstance().callFunction("accountSwitch");
                } else if (ElraVikUser.getInstance().isFunctionSupported("logout")) {
                    ElraVikUser.getInstance().callFunction("logout");
                }
            }
        });
    }

    public static void doLogin() {
    }

    @Override
    public void onResume() {
        PluginWrapper.onResume();
        Log.d(TAG_STRING, "onResume");
        super.onResume();
        // A missing native library throws UnsatisfiedLinkError here; it is printed and resume
        // carries on without an analytics session.
        try {
            ElraVikAnalytics.getInstance().startSession();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        // onStart and onResume both test and clear this flag, so whichever runs first after a
        // switch handles it, and the account store is cleared and login re-sent only once.
        if (MainActivity.isSwitchAccount) {
            MainActivity.isSwitchAccount = false;

            Log.d(TAG_STRING, "onStart..isSwitchAccount...");
            Native.nativerClearAccountDB();
            notifyLoginToGame();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG_STRING, "onStart...");
        super.onStart();
        PluginWrapper.onRestart();
        // onStart precedes onResume when the activity returns from the stopped state, so it
        // usually consumes the flag; the copy in onResume covers returns where the activity was
        // only paused.
        if (MainActivity.isSwitchAccount) {
            MainActivity.isSwitchAccount = false;

            Log.d(TAG_STRING, "onStart..isSwitchAccount...");
            Native.nativerClearAccountDB();
            notifyLoginToGame();
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG_STRING, "onStop...");
        super.onStop();
        PluginWrapper.onStop();

    }

    @Override
    public void onPause() {
        Log.d(TAG_STRING, "onPause...");
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG_STRING, "onNewIntent...");
        super.onNewIntent(intent);
        PluginWrapper.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG_STRING, "onDestroy...");
        PluginWrapper.onDestroy();
        // Untracks this activity so the list used by EmpireApplication.exit holds only activities
        // that have not been destroyed.
        EmpireApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginWrapper.init(this);
        EmpireApplication.getInstance().addActivity(this);

        Log.d(TAG_STRING, "onCreate :" + this);
        ParseAnalytics.trackAppOpened(getIntent());

        // If the native library is missing, the error is printed and the activity runs with
        // neither listener, so no payment tips or login state updates arrive.
        try {
            ElraVikUser.getInstance().setListener(mUserElraVikListener);
            AnySDKIAP.getInstance().setListener(mIAPElraVikListener);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canSwitch3rdAccount_ElraVik() {
        Log.d(TAG_STRING, "call canSwitch3rdAccount_ElraVik:" + ElraVikUser.getInstance().isFunctionSupported("accountSwitch"));
        // Support for accountSwitch shows only in the log; the answer is true whether or not it is
        // available.
        return true;
    }

    /**
     * Builds a dot-joined string of model and network status, plus operator name and network type
     * name when on mobile, for example "<model>.mobile.<operator>.<type>". A telephony failure
     * keeps the part built so far, any other failure yields "no", and the result is never null.
     */
    private String getDeviceInfoLog() {
        String info = null;
        try {
            StringBuffer infoBuffer = new StringBuffer();
            infoBuffer.append(Build.MODEL);
            String networkStatus = CppCallJava.getNetworkStatus();
            infoBuffer.append("." + networkStatus);
            if ("mobile".equals(networkStatus)) {
                try {
                    TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    infoBuffer.append("." + manager.getNetworkOperatorName());
                    int networkType = manager.getNetworkType();
                    infoBuffer.append("." + Device.getNetworkTypeName(networkType));
                } catch (Exception e) {

                }
            }
            info = infoBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            info = "no";
        }

        return info;
    }

    @Override
    public void setLoginedGame(boolean isLoginedGame) {
        super.setLoginedGame(isLoginedGame);

        // Logged for either value of isLoginedGame, after the base class has received it.
        UMLogger.logEvent_UM("tencent_loginSucess", getDeviceInfoLog());
    }

    @Override
    public void finishGame() {
        Intent alarmIntent = new Intent(Main.getInstance(), NotificationReceiver.class);
        alarmIntent.putExtra("afk", true);
        alarmIntent.putExtra("afk_day", 1);
        // The fixed request code 9999 yields the same PendingIntent each time, so AlarmManager.set
        // replaces an earlier reminder instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.getInstance(), 9999,
                alarmIntent, 0);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // Schedule the away reminder for 22:00 on the following day
        int now_hour = now.get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 21 give 46 minus the hour (10 gives 36, split below into one day plus 12
        // hours). Hour 22 gives 24, which is one day plus 0 hours, and hour 23 gives 23, added as
        // hours only. Each case lands at hour 22 of the next day, with the current minutes and
        // seconds kept.
        int intervalHour = now_hour >= 22 && now_hour <= 24 ? 24 - (now_hour - 22)
                : 22 - now_hour + 24;
        if (intervalHour < 24) {
            now.add(Calendar.HOUR_OF_DAY, intervalHour);
        } else {
            now.add(Calendar.DAY_OF_MONTH, 1);
            now.add(Calendar.HOUR_OF_DAY, intervalHour - 24);
        }

        ((AlarmManager) Main.getInstance().getSystemService(Context.ALARM_SERVICE)).set(
                AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), pendingIntent);

        // Both this and the alarm must come before exit, which calls System.exit and ends the
        // process.
        CloudAnalysisManager.onFinished();

        EmpireApplication.getInstance().exit();

    }

    private boolean isPublishTencent() {
        String appPkgName = getPackageName();
        Log.d(TAG_STRING, "Application pacage name:" + appPkgName);

        // Exact match on two package names; every other package, including variants of these, goes
        // to the CN channel in getPublishImpl.
        if ("com.tencent.tmgp.aoe.cn".equals(appPkgName) || "com.tencent.tmgp.aoe2.cn".equals(appPkgName)) {
            return true;
        }

        return false;
    }

    /**
     * Callable from any thread because the toast is posted to the UI thread; the text is also
     * logged.
     */
    public void showTipWithToast(final String text) {
        Log.d(TAG_STRING, text);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EmpireActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Overrides with no body, so the base class's Umeng setup for this step is skipped here.
     */
    @Override
    public void initUmengSDK() {

    }

    /**
     * Creates a new channel object on every call; packages not matched by isPublishTencent get
     * CNPublishImpl.
     */
    @Override
    public IPublishChannel getPublishImpl() {
        AbstractPublishImpl publishImpl = null;
        if (isPublishTencent()) {
            Log.d(TAG_STRING, "TencentPublishImpl");

            publishImpl = new TencentPublishImpl();

        } else {
            Log.d(TAG_STRING, "CNPublishImpl");
            publishImpl = new CNPublishImpl();
        }

        return publishImpl;
    }
}
