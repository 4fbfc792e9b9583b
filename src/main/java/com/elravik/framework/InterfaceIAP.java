/*
 * What a payment plug-in offers: its identity and versions, paying for a product, and debug
 * output.
 */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void payForProduct(Hashtable<String, String> cpInfo);

    void setDebugMode(boolean debug);
}
