/*
 * Reads and writes the user's settings: most go into the package-named preferences file, the menu
 * language into the default preferences, and the privacy answers through PrivacyDao. The static
 * formatters turn raw °C, km/h and hPa values into display strings for the unit codes stored here.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixdalio.android.util.PrivacyDao;

/**
 * The user's options, and the units every shown value goes through: temperature 0 °C, 1 °F;
 * speed 0 km/h, 1 mph, 2 m/s, 3 kts, 4 Bft; pressure 0 hPa, 1 mmHg. Values come in °C, km/h and
 * hPa.
 */
public class OptionDao extends Dao {

    private static final String[] SPEED_UNITS = {"km/h", "mph", "m/s", "kts", "Bft"};
    /**
     * Multipliers from km/h for speed units 0 to 3, matched to SPEED_UNITS by index; Bft has no
     * factor because formatSpeed computes it from BEAUFORT instead.
     */
    private static final double[] SPEED_FACTORS = {1, 0.621371, 1 / 3.6, 0.539957};
    /** Lowest km/h of Beaufort forces 1 to 12. */
    private static final int[] BEAUFORT = {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118};

    public OptionDao(Context context) {
        super(context);
    }

    public boolean getAcceptPrivacy() {
        return new PrivacyDao(context).getAcceptPrivacy();
    }

    /** No to device identifiers; the old opt-out flag while that answer is not given. */
    public boolean getOptOut() {
        PrivacyDao privacyDao = new PrivacyDao(context);
        // A null answer means the identifier question is unanswered, so the old opt-out flag
        // decides; otherwise opt-out is the negation of the answer.
        return privacyDao.getUseIdentifiers() == null ? privacyDao.getOptOut() : !privacyDao.getUseIdentifiers();
    }

    public boolean getAutolocation() {
        return getPreferences().getBoolean("autolocation", false);
    }

    public void saveAutoLocation(boolean autolocation) {
        getPreferences().edit().putBoolean("autolocation", autolocation).commit();
    }

    public String getLastLaunchedVersion() {
        return getString("last_launched_version");
    }

    public void setLastLaunchedVersion(String version) {
        putString("last_launched_version", version);
    }

    public int getTemperatureUnit() {
        return getPreferences().getInt("temperature_unit", 0);
    }

    public void saveTemperatureUnit(int unit) {
        getPreferences().edit().putInt("temperature_unit", unit).commit();
    }

    public int getSpeedUnit() {
        return getPreferences().getInt("speed_unit", 0);
    }

    public void saveSpeedUnit(int unit) {
        getPreferences().edit().putInt("speed_unit", unit).commit();
    }

    public int getPressureUnit() {
        return getPreferences().getInt("pressure_unit", 0);
    }

    public void savePressureUnit(int unit) {
        getPreferences().edit().putInt("pressure_unit", unit).commit();
    }

    /** The language chosen in the menu (AppUtils' "APP_LANG"), null while none is. */
    public String getLocale() {
        // Uses the default preferences, not the package-named file the other options use.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("APP_LANG", null);
    }

    public void saveLocale(String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("APP_LANG", language).commit();
    }

    public boolean getDisplayBlock(int blockId) {
        // Defaults to true, so a block is shown until the user hides it.
        return getPreferences().getBoolean("display_block_" + blockId, true);
    }

    public void setDisplayBlock(int blockId, boolean display) {
        getPreferences().edit().putBoolean("display_block_" + blockId, display).commit();
    }

    public static String formatTemperature(double celsius, int unit) {
        // Any unit other than 1 gives Celsius; for example, 20 °C with unit 1 gives 20*9/5+32 =
        // 68, so "68°F".
        return unit == 1 ? Math.round(celsius * 9 / 5 + 32) + "°F" : Math.round(celsius) + "°C";
    }

    public static String formatSpeed(int kmh, int unit) {
        if (unit == 4) {
            int force = 0;
            // Counts the thresholds at or below the speed; for example, 25 km/h passes 1, 6, 12
            // and 20 and stops at 29, giving force 4; under 1 km/h gives 0, and 118 or more gives
            // 12.
            while (force < BEAUFORT.length && kmh >= BEAUFORT[force]) {
                force++;
            }
            return force + " " + SPEED_UNITS[4];
        }
        // For example, 36 km/h with unit 2 gives 36/3.6 = 10, so "10 m/s".
        return Math.round(kmh * SPEED_FACTORS[unit]) + " " + SPEED_UNITS[unit];
    }

    public static String formatPressure(int hpa, int unit) {
        // For example, 1013 hPa with unit 1 gives 759.81, rounded to "760 mmHg"; any other unit
        // keeps hPa.
        return unit == 1 ? Math.round(hpa * 0.750062) + " mmHg" : hpa + " hPa";
    }
}
