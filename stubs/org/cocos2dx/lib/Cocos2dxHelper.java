package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the engine's audio helper (the engine is not rebuilt): each call is logged.
 */
public class Cocos2dxHelper {
    public static void stopBackgroundMusic() {
        Log.d("Cocos2dxHelper", "stopBackgroundMusic");
    }

    public static void stopAllEffects() {
        Log.d("Cocos2dxHelper", "stopAllEffects");
    }
}
