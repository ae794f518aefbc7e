package com.ixdalio.meteocommon;

import com.ixdalio.android.ad.common.AdNetwork;

/**
 * Build-time switches of the app.
 */
public class Config {

    /** A cascade that replaces the ad server's; NONE first disables ads. Null: not forced. */
    public static AdNetwork[] FORCE_CASCADE = null;

    /** The country whose cities a search lists first. */
    public static String COUNTRY_ISO2 = "CH";

    /** Null: the stored paid flag decides. */
    public static Boolean FORCE_PAID = null;

    public static boolean SHOW_HELP_ITEM = true;

    /** The weather server's URL; the application sets it from R.string.meteo_url at start. */
    public static String METEO_URL = null;
}
