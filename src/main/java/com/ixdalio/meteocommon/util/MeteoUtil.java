/*
 * Static helpers with no state of their own. They check the edition by package name, give the data
 * language, list the countries with bulletins and videos, share today's forecast, and build server
 * request URIs and their common parameters. Each call reads what it needs from the DAOs or from
 * AppUtils.
 */
package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdalio.common.utils.AppUtils;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

/**
 * Server requests, languages and the countries each kind of data exists for.
 */
public class MeteoUtil {

    public static boolean isProVersion(String packageName) {
        // For example, a name ending in "pro" is true. The check is case-sensitive, so one ending
        // in "Pro" is false.
        return packageName.endsWith("pro");
    }

    /**
     * The language of the data: the one chosen in the menu, else the device's, among those the
     * server has (AppUtils' "APP_LANG").
     */
    public static String getLanguage(Context context) {
        return AppUtils.getInstance(context.getApplicationContext()).getIsoLanguageForData();
    }

    public static boolean hasBulletinForCountry(String iso2) {
        // Codes must be uppercase: "CH" is true, "ch" is false.
        return Arrays.asList("CH", "FR").contains(iso2);
    }

    public static boolean hasVideosForCountry(String iso2) {
        return Arrays.asList("CH", "FR").contains(iso2);
    }

    /**
     * Shares today's forecast of the current city.
     */
    public static void share(Activity activity, String appName) {
        MeteoAddress city = new AddressDao(activity).getCurrentCity();
        Forecasts forecasts = new ForecastDao(activity).getForecasts();
        String text = appName;
        // Without a current city or a stored forecast, the shared text is only the app name.
        if (city != null && forecasts != null) {
            // Day 0 is the first day of the stored forecast.
            DayForecast day = forecasts.getDayForecast(0);
            int unit = new OptionDao(activity).getTemperatureUnit();
            // The text reads "city: day text, min / max - app name", with both temperatures
            // formatted in the unit chosen in the options.
            text = city.getCity() + ": " + day.getText() + ", " + OptionDao.formatTemperature(day.getTemperatureMin(), unit)
                    + " / " + OptionDao.formatTemperature(day.getTemperatureMax(), unit) + " - " + appName;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser titled with the app name is shown rather than a default app.
        activity.startActivity(Intent.createChooser(intent, appName));
    }

    /**
     * The request URI for a query such as "cmd=map&id=3" (its values already encoded), or null.
     */
    public static URI getMeteoURI(String query) {
        try {
            // A query holding characters a URI does not allow, such as an unencoded space, throws
            // URISyntaxException, so null is returned and callers must handle it.
            return new URI(Config.METEO_URL + "?" + query);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    public static String getChecksumAppVersionLangParams(Context context, String lang) {
        AppUtils appUtils = AppUtils.getInstance(context.getApplicationContext());
        String params = "uid=" + appUtils.getUID() + "&version=" + appUtils.getVersionCode() + "&lang=" + lang;
        // The checksum is the hex of String.hashCode over the exact params text, so changing the
        // order or spelling of any parameter changes it. For example, a hash of -1 gives
        // "ffffffff".
        return params + "&checksum=" + Integer.toHexString(params.hashCode());
    }
}
