/*
 * Gives the plug-ins their settings, log output, a network check and form posts to the framework
 * server. Settings are loaded once from the properties asset through the context that
 * PluginWrapper holds, and then stay cached in a static table. Server URLs are built from the
 * ElraVikServerUrl setting. pluginHttp sends each request on a new thread and posts the answer
 * back through PluginWrapper's main-thread handler.
 */
package com.elravik.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The plug-ins' settings (assets/developerInfo.properties), logging, network check and HTTP.
 */
public class PluginHelper {
    private static final String SERVER_URL_KEY = "ElraVikServerUrl";
    /**
     * Null until the first getParamsInfo call; setting it back to null makes the next call read
     * the file again.
     */
    private static Hashtable<String, String> sParamsInfo = null;

    /**
     * Read once from the settings file; a file that can't be read gives no entries.
     */
    public static Hashtable<String, String> getParamsInfo() {
        // The table is built only on the first call. A failed read still leaves an empty table
        // cached, so later calls do not retry.
        if (sParamsInfo == null) {
            sParamsInfo = new Hashtable<String, String>();
            Properties properties = new Properties();
            try {
                // If PluginWrapper.init has not run, the context is null and the resulting
                // exception lands in the catch below, leaving the table empty.
                InputStream in = PluginWrapper.getContext().getAssets().open("developerInfo.properties");
                properties.load(in);
                in.close();
            } catch (Exception e) {
                LogE("PluginHelper", "developerInfo.properties can't be read", e);
            }
            for (String name : properties.stringPropertyNames()) {
                // Values are trimmed, so "true " with a trailing space in the file still turns
                // debug mode on.
                sParamsInfo.put(name, properties.getProperty(name).trim());
            }
        }
        return sParamsInfo;
    }

    public static boolean getDebugModeStatus() {
        // Only the exact value true counts; "True" or "yes" give false.
        return "true".equals(getParamsInfo().get("ElraVikDebugMode"));
    }

    /**
     * The path of the given url on the configured framework server.
     */
    public static String getServerUrl(String url) {
        // Keeps only the path of the given url and appends it to the configured base, dropping any
        // host, query or fragment. A bare path such as /v5/login/getAccessToken/ is appended as it
        // is.
        return getParamsInfo().get(SERVER_URL_KEY) + URI.create(url).getPath();
    }

    public static boolean networkReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogE(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }

    /**
     * Posts the params, less server_url, as a form to params' server_url off the main thread; the
     * answer reaches the listener on the main thread.
     */
    public static void pluginHttp(Context context, final Hashtable<String, String> params,
            final SdkHttpListener listener) {
        // Each call starts its own thread, so the answers to several calls can arrive in any
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // server_url names the target and is left out of the body. Hashtable
                        // iteration order is unspecified, so field order can differ between calls;
                        // for example {a=1, b=x y} gives a=1&b=x+y.
                        if (!entry.getKey().equals("server_url")) {
                            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                        }
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(params.get("server_url")).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // For an HTTP error status this throws, so the catch reports onError instead
                    // of a response.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0;) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    final String response = body.toString("UTF-8");
                    // The listener is always called on the main thread, and each request posts one
                    // of onResponse or onError.
                    PluginWrapper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (Exception e) {
                    LogE("PluginHelper", "pluginHttp error", e);
                    PluginWrapper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }
        }).start();
    }
}
