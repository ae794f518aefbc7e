package com.ixdalio.meteocommon.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Texts and dates shown or stored by the app.
 */
public class MeteoTextUtil {

    /**
     * The day's name in the app's language, for example "Monday".
     */
    public static String getDayString(Context context, Calendar calendar) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String day = new SimpleDateFormat("EEEE", locale).format(calendar.getTime());
        return day.substring(0, 1).toUpperCase(locale) + day.substring(1);
    }

    /**
     * Parses a stored or received date (Locale.US); a null zone is the device's.
     */
    public static Date parse(String pattern, String value, TimeZone timeZone) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.parse(value);
    }

    public static String format(String pattern, Date date, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }
}
