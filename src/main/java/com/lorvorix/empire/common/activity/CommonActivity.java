/*
 * Base of the channel activities. After Main records the instance, it stores the channel returned
 * by the subclass in GameContext, then runs the subclass's analytics setup and starts the GCM
 * check. Subclasses supply the channel object and the platform login, account switching, game exit
 * and analytics setup.
 */
package com.lorvorix.empire.common.activity;

import android.os.Bundle;

import cocos2dx.ext.Native;

import com.lorvorix.empire.Main;
import com.lorvorix.empire.common.manager.GCMAsyncTask;
import com.lorvorix.empire.publish.IPublishChannel;
import com.lorvorix.empire.util.GameContext;

/**
 * What every publish channel's activity shares; the channel's own parts are left to it.
 */
public abstract class CommonActivity extends Main {
    private boolean mIsLoginedGame = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initUmengSDK, so the subclass's setup can already read the channel from
        // GameContext.
        GameContext.setGamePublisher(getPublishImpl());
        initUmengSDK();
        checkGoogleGCM();
    }

    public void checkGoogleGCM() {
        new GCMAsyncTask().execute();
    }

    public void setLoginedGame(boolean isLoginedGame) {
        mIsLoginedGame = isLoginedGame;
    }

    /**
     * Tells the native game to log in again.
     */
    public void notifyLoginToGame() {
        Native.nativeNotifyLoginToGame();
    }

    public abstract void login_Platform();

    public abstract boolean canSwitch3rdAccount_ElraVik();

    public abstract void finishGame();

    public abstract void initUmengSDK();

    public abstract IPublishChannel getPublishImpl();
}
