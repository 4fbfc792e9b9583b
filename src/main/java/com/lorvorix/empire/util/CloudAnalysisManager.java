package com.lorvorix.empire.util;

import com.lorvorix.empire.Main;
import com.umeng.analytics.MobclickAgent;

public class CloudAnalysisManager {
    /**
     * Flushes the analytics before the process ends.
     */
    public static void onFinished() {
        MobclickAgent.onKillProcess(Main.getInstance());
    }
}
