package com.ixdalio.android.util;

import android.os.Looper;

/**
 * Checks of the threads code runs on.
 */
public class DebugUtil {

    /**
     * Disk and network work must not block the UI thread.
     */
    public static void assertBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }
}
