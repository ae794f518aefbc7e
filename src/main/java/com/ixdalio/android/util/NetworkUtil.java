/*
 * Reports the active network's type as a short name, delegates the connection check to AppUtils,
 * and opens a stream over a URL connection.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdalio.common.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Connection state and downloads.
 */
public class NetworkUtil {

    public static String getConnexionTypeName(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives "none".
        if (info == null) {
            return "none";
        }
        // Any type other than Wi-Fi or mobile, ethernet for example, gives "other".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static boolean isConnected(Context context) {
        // Passes the application context, not the caller's.
        return AppUtils.getInstance(context.getApplicationContext()).checkForValidConnection();
    }

    /**
     * Opens a GET on the URL.
     */
    public static InputStream getInputStreamForUrl(String url) throws IOException {
        // Blocking network I/O, which Android forbids on the main thread; the caller must close
        // the stream.
        return new URL(url).openConnection().getInputStream();
    }
}
