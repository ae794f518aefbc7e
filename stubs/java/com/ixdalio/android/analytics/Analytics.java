package com.ixdalio.android.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service: logs each event instead of sending it.
 */
public class Analytics {

    public enum AnalyticsNetwork {
        GOOGLE, FLURRY, FACEBOOK, IDMOBILE
    }

    private static Analytics instance;
    private static boolean enabled = true;

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static void setAnalyticsCollectionEnabled(Boolean enable) {
        enabled = enable == null || enable;
    }

    public static void setAppStore(int store) {
    }

    public static void addId(AnalyticsNetwork network, String id) {
    }

    private void log(String kind, String name) {
        if (enabled) {
            Log.d("Analytics", kind + ": " + name);
        }
    }

    public void onError(String message) {
        log("error", message);
    }

    public void onStartSession(String source) {
        log("session", source);
    }

    public void onEvent(String name) {
        log("event", name);
    }

    public void onEvent(String name, String label) {
        log("event", name + " " + label);
    }

    public void onPageView(String name) {
        log("page", name);
    }
}
