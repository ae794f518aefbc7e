/*
 * Builds intents for the menu: an app's page link on one of four stores, and an email draft for
 * bug reports that carries the app version and the device.
 */
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.meteocommon.R;

/**
 * Store pages and the bug report.
 */
public class MenuUtil {

    /**
     * An app's page on a store: 0 Google, 1 Amazon, 2 Samsung, 4 Huawei.
     */
    public static Intent getStoreIntent(int store, String packageName) {
        switch (store) {
            case 1:
                return AppUtil.getUrlIntent("amzn://apps/android?p=" + packageName);
            case 2:
                return AppUtil.getUrlIntent("samsungapps://ProductDetail/" + packageName);
            case 4:
                return AppUtil.getUrlIntent("appmarket://details?id=" + packageName);
            default:
                return AppUtil.getUrlIntent("market://details?id=" + packageName);
        }
    }

    /**
     * An email to the developers with the app's version and the device.
     */
    public static void bugReport(Activity activity) {
        // ACTION_SENDTO with a mailto URI offers only email apps, addressed to the bug-report
        // string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.bug_report_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + AppUtil.getVersionName(activity));
        // The body starts with two blank lines for the user's text, followed by the maker, model,
        // Android release, package name and version name.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + ", " + activity.getPackageName() + " " + AppUtil.getVersionName(activity));
        activity.startActivity(intent);
    }
}
