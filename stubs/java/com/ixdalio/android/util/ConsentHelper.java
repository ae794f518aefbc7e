package com.ixdalio.android.util;

import android.app.Activity;

/**
 * Stand-in for the consent service: it finds no consent form to show, so the normal start runs.
 * The privacy screen runnable is for the service's form, which this stand-in never has.
 */
public class ConsentHelper {

    private Activity activity;
    private Runnable startRunnable;

    public ConsentHelper(Activity activity, Runnable privacyRunnable, Runnable startRunnable) {
        this.activity = activity;
        this.startRunnable = startRunnable;
    }

    public void checkConsent() {
        activity.runOnUiThread(startRunnable);
    }
}
