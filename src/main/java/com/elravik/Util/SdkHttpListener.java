package com.elravik.Util;

/**
 * Answer of a plug-in's HTTP request, delivered on the main thread.
 */
public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
