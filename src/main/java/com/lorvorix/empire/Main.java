package com.lorvorix.empire;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity; the one created last is the running one.
 */
public class Main extends Activity {
    private static Main sInstance = null;

    public static Main getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }
}
