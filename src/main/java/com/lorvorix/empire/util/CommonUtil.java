/*
 * True only when the running package name equals the one literal name.
 */
package com.lorvorix.empire.util;

import com.lorvorix.empire.Main;

public class CommonUtil {
    public static boolean isVersion_AOE2() {
        return "com.tencent.tmgp.aoe2.cn".equals(Main.getInstance().getPackageName());
    }
}
