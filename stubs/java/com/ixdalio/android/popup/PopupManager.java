package com.ixdalio.android.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.android.TaskListener;

/**
 * Stand-in for the popup service: its server is not reached, so each load fails and no popup is
 * shown at start.
 */
public class PopupManager {

    public static boolean LOG_POPUPS = false;

    private int popupCount = 0;
    private boolean aborted = false;

    public PopupManager(Activity activity, int place, String language, boolean test) {
    }

    /**
     * Reports the failure to the listener on the UI thread; true as a load was started.
     */
    public boolean load(boolean force, final TaskListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!aborted) {
                    listener.onFailed(null);
                }
            }
        });
        return true;
    }

    public void abort() {
        aborted = true;
    }

    public int incrementPopupCount(int place) {
        return ++popupCount;
    }

    public Popup getStartPopup(int count) {
        return null;
    }

    public boolean shouldPopupAtStart(Popup popup, int count) {
        return false;
    }

    public void updateLastPopupTime(int place) {
    }
}
