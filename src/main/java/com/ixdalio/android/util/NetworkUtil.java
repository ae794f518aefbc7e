package com.ixdalio.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdalio.common.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connection state and downloads.
 */
public class NetworkUtil {

    public static String getConnexionTypeName(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static boolean isConnected(Context context) {
        return AppUtils.getInstance(context.getApplicationContext()).checkForValidConnection();
    }

    /**
     * Opens a GET on the URL; a null URL or an HTTP error throws.
     */
    public static InputStream getInputStreamForUrl(String url) throws IOException {
        if (url == null) {
            throw new IOException("No url");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection.getInputStream();
    }
}
