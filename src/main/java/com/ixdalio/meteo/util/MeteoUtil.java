package com.ixdalio.meteo.util;

import com.ixdalio.meteo.model.Astronomy;

import java.util.Arrays;

/**
 * The countries the app's own data exists for, and daylight.
 */
public class MeteoUtil {

    public static boolean hasWatersForCountry(String iso2) {
        return "CH".equals(iso2);
    }

    public static boolean hasSlopesForCountry(String iso2) {
        return Arrays.asList("CH", "FR").contains(iso2);
    }

    public static boolean hasScalesForCountry(String iso2) {
        return "CH".equals(iso2);
    }

    /**
     * Whether the middle of a period (index of cumulation hours) is between sunrise and sunset;
     * without astronomy, between 6:00 and 20:00.
     */
    public static boolean isDaylight(int index, int cumulation, Astronomy astronomy) {
        int middle = index * cumulation * 60 + cumulation * 30;
        int sunrise = astronomy == null ? 6 * 60 : getMinutes(astronomy.getSunrise());
        int sunset = astronomy == null ? 20 * 60 : getMinutes(astronomy.getSunset());
        return middle >= sunrise && middle < sunset;
    }

    /** "HH:mm" as minutes of the day. */
    private static int getMinutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
