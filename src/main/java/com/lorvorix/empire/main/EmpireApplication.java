/*
 * Keeps a list of open activities so the game can finish them all and end the process in one call,
 * and sets up Parse push at startup with keys chosen by package name. EmpireActivity adds itself
 * to the list in onCreate and removes itself in onDestroy.
 */
package com.lorvorix.empire.main;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class EmpireApplication extends Application {
    private static EmpireApplication instance;
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Returns one shared object, created on the first call; activity tracking and exit go through
     * that object.
     */
    public static EmpireApplication getInstance() {
        if (instance == null) {
            instance = new EmpireApplication();
        }

        return instance;
    }
    // add Activity
    public void addActivity(Activity activity)
    {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity)
    {
        // Removes only the first matching entry; removing an untracked activity does nothing.
        activityList.remove(activity);
    }

    public void exit()
    {
        try
        {
            // Audio is stopped first and any Throwable ignored, so a sound failure cannot keep
            // exit from finishing activities and ending the process.
            Cocos2dxHelper.stopBackgroundMusic();
            Cocos2dxHelper.stopAllEffects();
        }
        catch (Throwable e)
        {
        }

        for (Activity activity:activityList)
        {
            activity.finish();
        }
        // Ends the process at once; code placed after a call to exit never runs.
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Any exception is printed and startup continues without Parse push.
        try {
            Log.d(TAG_STRING, "initialize for tencent");
            if (isPublishTencent()) {
                Parse.initialize(this, "YOUR_TENCENT_PARSE_APPLICATION_ID",
                        "YOUR_TENCENT_PARSE_CLIENT_KEY");
            } else {
                Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID",
                        "YOUR_PARSE_CLIENT_KEY");
            }

            // Push notifications the user opens launch EmpireActivity.
            PushService.setDefaultPushCallback(this, EmpireActivity.class);
            ParseInstallation.getCurrentInstallation().saveInBackground();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String TAG_STRING = "ELRAVIK";

    private boolean isPublishTencent() {
        String appPkgName = getPackageName();
        Log.d(TAG_STRING, "Application pacage name:" + appPkgName);

        if ("com.tencent.tmgp.aoe.cn".equals(appPkgName) || "com.tencent.tmgp.aoe2.cn".equals(appPkgName)) {
            return true;
        }

        return false;
    }
}
