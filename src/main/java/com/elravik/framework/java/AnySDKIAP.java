/*
 * Holds one IAP plug-in, created with PluginWrapper's context on the first getInstance, and one
 * listener for results. payForProduct sets the paying flag before handing the product to the
 * plug-in. onPayResult clears the flag and passes the code and message on, while resetPayState
 * clears it without reporting anything.
 */
package com.elravik.framework.java;

import com.elravik.framework.IAPOnlineTXMSDK;
import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.PluginWrapper;

import java.util.Hashtable;

/**
 * The game's side of the IAP plug-in. A pay runs until its result arrives; a pay asked for
 * meanwhile reports 7.
 */
public class AnySDKIAP {
    private static AnySDKIAP mInstance = null;
    private InterfaceIAP mPlugin = null;
    private ElraVikListener mListener = null;
    private boolean mPaying = false;

    private AnySDKIAP() {
        mPlugin = new IAPOnlineTXMSDK(PluginWrapper.getContext());
    }

    public static AnySDKIAP getInstance() {
        if (mInstance == null) {
            mInstance = new AnySDKIAP();
        }
        return mInstance;
    }

    public void setListener(ElraVikListener listener) {
        mListener = listener;
    }

    public void payForProduct(Hashtable<String, String> productInfo) {
        // The busy report goes only to a listener that has been set; without one, the second pay
        // is dropped silently.
        if (mPaying) {
            if (mListener != null) {
                mListener.onCallBack(7, "a pay is running");
            }
            return;
        }
        mPaying = true;
        mPlugin.payForProduct(productInfo);
    }

    public void resetPayState() {
        mPaying = false;
    }

    public void onPayResult(int code, String msg) {
        mPaying = false;
        if (mListener != null) {
            mListener.onCallBack(code, msg);
        }
    }
}
