package com.parse;

import android.util.Log;

/**
 * Stand-in for the Parse push client's installation: a save is logged.
 */
public class ParseInstallation {
    private static final ParseInstallation sCurrent = new ParseInstallation();

    public static ParseInstallation getCurrentInstallation() {
        return sCurrent;
    }

    public void saveInBackground() {
        Log.d("Parse", "saveInBackground");
    }
}
