/*
 * Keeps two values in the app's private preferences file named after the package, with defaults
 * false and 0, and opens the file again on each call.
 */
package com.ixdalio.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the help was seen, and how many sessions have counted towards the rating prompt.
 */
public class RatingDao {

    private Context context;

    public RatingDao(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        // PrivacyDao uses the same file name, so keys share one namespace.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean getHelpViewed() {
        return getPreferences().getBoolean("help_viewed", false);
    }

    public void saveHelpViewed(boolean viewed) {
        // commit writes to disk before returning, so the call blocks its caller for that time.
        getPreferences().edit().putBoolean("help_viewed", viewed).commit();
    }

    public int getRatingCount() {
        return getPreferences().getInt("rating_count", 0);
    }

    public void saveRatingCount(int count) {
        getPreferences().edit().putInt("rating_count", count).commit();
    }
}
