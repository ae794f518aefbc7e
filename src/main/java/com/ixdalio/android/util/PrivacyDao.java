/*
 * Stores the privacy answers in the same package-named preferences file as RatingDao.
 * accept_privacy and opt_out read false when unset. use_identifiers and use_location have three
 * states: null while unanswered, otherwise the stored value.
 */
package com.ixdalio.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The privacy choices. The Boolean getters give null while no choice has been made.
 */
public class PrivacyDao {

    private Context context;

    public PrivacyDao(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private Boolean getBoolean(String key) {
        // contains tells an unset key from a stored false: before setUseLocation getUseLocation
        // gives null, after setUseLocation(false) it gives FALSE.
        return getPreferences().contains(key) ? getPreferences().getBoolean(key, false) : null;
    }

    public boolean getAcceptPrivacy() {
        return getPreferences().getBoolean("accept_privacy", false);
    }

    public void saveAcceptPrivacy(boolean accept) {
        getPreferences().edit().putBoolean("accept_privacy", accept).commit();
    }

    /** The opt-out flag of earlier versions, before the two questions. */
    public boolean getOptOut() {
        // Read only; no setter for this key exists in this class.
        return getPreferences().getBoolean("opt_out", false);
    }

    public Boolean getUseIdentifiers() {
        return getBoolean("use_identifiers");
    }

    public void setUseIdentifiers(boolean use) {
        // commit writes to disk before returning, like the other setters.
        getPreferences().edit().putBoolean("use_identifiers", use).commit();
    }

    public Boolean getUseLocation() {
        return getBoolean("use_location");
    }

    public void setUseLocation(boolean use) {
        getPreferences().edit().putBoolean("use_location", use).commit();
    }
}
