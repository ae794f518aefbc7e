/*
 * Hands out a new view ID through View.generateViewId.
 */
package com.ixdalio.android.util;

import android.view.View;

public class ViewUtil {

    public static int generateViewId() {
        return View.generateViewId();
    }
}
