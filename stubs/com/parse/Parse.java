package com.parse;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Parse push client (its served versions lack these members): logs the keys.
 */
public class Parse {
    public static void initialize(Context context, String applicationId, String clientKey) {
        Log.d("Parse", "initialize applicationId=" + applicationId + " clientKey=" + clientKey);
    }
}
