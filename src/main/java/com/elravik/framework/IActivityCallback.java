package com.elravik.framework;

import android.content.Intent;

/**
 * The game activity's lifecycle, handed on to a plug-in by PluginWrapper.
 */
public interface IActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStop();

    void onRestart();

    void onPause();

    void onNewIntent(Intent intent);

    void onResume();

    void onDestroy();
}
