package com.parse;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Parse push client: logs the activity a push opens.
 */
public class PushService {
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        Log.d("Parse", "setDefaultPushCallback " + cls.getName());
    }
}
