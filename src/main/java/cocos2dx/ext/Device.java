/*
 * Turns a telephony network type number into a name; any number outside the table, negative or too
 * large, falls back to the first entry. For example 13 gives "LTE", while 21 and -1 give
 * "UNKNOWN".
 */
package cocos2dx.ext;

public class Device {
    // Indexed by TelephonyManager.NETWORK_TYPE_* values.
    private static final String[] NETWORK_TYPE_NAMES = { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0",
            "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM",
            "TD_SCDMA", "IWLAN", "LTE_CA", "NR" };

    public static String getNetworkTypeName(int networkType) {
        if (networkType < 0 || networkType >= NETWORK_TYPE_NAMES.length) {
            return NETWORK_TYPE_NAMES[0];
        }
        return NETWORK_TYPE_NAMES[networkType];
    }
}
