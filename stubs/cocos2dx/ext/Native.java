package cocos2dx.ext;

import android.util.Log;

/**
 * Stand-in for the game engine's native methods (the C++ side is not rebuilt): each logs what it
 * is given.
 */
public class Native {
    private static final String TAG = "Native";

    public static void nativerClearAccountDB() {
        Log.d(TAG, "nativerClearAccountDB");
    }

    public static void nativeNotifyLoginToGame() {
        Log.d(TAG, "nativeNotifyLoginToGame");
    }

    public static void nativeSetGcmRegisterId(String registerId) {
        Log.d(TAG, "nativeSetGcmRegisterId:" + registerId);
    }
}
