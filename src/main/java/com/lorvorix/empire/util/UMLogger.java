/*
 * Sends a named analytics event with one value through MobclickAgent, using the running Main
 * activity.
 */
package com.lorvorix.empire.util;

import com.lorvorix.empire.Main;
import com.umeng.analytics.MobclickAgent;

public class UMLogger {
    public static void logEvent_UM(String eventId, String value) {
        MobclickAgent.onEvent(Main.getInstance(), eventId, value);
    }
}
