/*
 * Receives a plug-in's result as a code and message.
 */
package com.elravik.framework.java;

public interface ElraVikListener {
    void onCallBack(int code, String msg);
}
