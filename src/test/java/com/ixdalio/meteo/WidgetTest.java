/*
 * Robolectric tests of MeteoWidgetProvider's home-screen widget through ShadowAppWidgetManager.
 * startLausanne stores a Lausanne forecast by launching StreamActivity. createWidget places a
 * widget with appwidget_layout, and getViewFor renders it. The tests compare the widget's city and
 * temperature with ForecastDao data, rewrite the stored forecast and the widget's address before
 * calling refreshAppwidgets, and start StreamActivity with the widget's tap intent and with a URI
 * for an unknown id.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ixdalio.meteo.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetTest extends AppTestCase {

    @Test
    public void placedWidgetShowsTheCurrentCityAndTemperature() throws Exception {
        new OptionDao(context).saveTemperatureUnit(1);
        startLausanne();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        View view = widgets.getViewFor(widgets.createWidget(MeteoWidgetProvider.class, R.layout.appwidget_layout));
        assertEquals("Lausanne", text(view, R.id.city));
        Forecasts forecasts = new ForecastDao(context).getForecasts();
        // The current hour in the city's time zone picks the three-hour period, so 14:00 gives
        // period 4.
        int hour = Calendar.getInstance(forecasts.getAddress().getTimeZone()).get(Calendar.HOUR_OF_DAY);
        assertEquals(OptionDao.formatTemperature(forecasts.getDayForecast(0).getPeriodForecast(hour / 3).getTemperature(), 1),
                text(view, R.id.temperature));
    }

    @Test
    public void theWidgetShowsTodayOfAForecastStartedEarlier() throws Exception {
        startLausanne();
        Forecasts forecasts = new ForecastDao(context).getForecasts();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(MeteoWidgetProvider.class, R.layout.appwidget_layout);
        for (int days : new int[] {1, 20}) {
            Calendar start = forecasts.getStartCalendar();
            start.add(Calendar.DATE, -days);
            // The JSON is copied through a string, so the forecasts read above are left as they
            // were. Only the start date of the stored copy moves back 1 or 20 days.
            new ForecastDao(context).saveForecast(Forecasts.fromJson(new JSONObject(forecasts.getJson().toString())
                    .put("start", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.getTime()))));
            MeteoWidgetProvider.refreshAppwidgets(context);
            View view = widgets.getViewFor(id);
            int hour = Calendar.getInstance(forecasts.getAddress().getTimeZone()).get(Calendar.HOUR_OF_DAY);
            // With the start moved back one day, today is the copy's day 1, whose values match the
            // original's day 1. Twenty days back, today lies past the forecast and the temperature
            // is empty.
            assertEquals(days == 1 ? OptionDao.formatTemperature(forecasts.getDayForecast(1).getPeriodForecast(hour / 3).getTemperature(),
                    new OptionDao(context).getTemperatureUnit()) : "", text(view, R.id.temperature));
            assertEquals("Lausanne", text(view, R.id.city));
        }
    }

    @Test
    public void tapOpensTheWidgetsCityAndAnUnknownIdKeepsTheStoredCity() throws Exception {
        startLausanne();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(MeteoWidgetProvider.class, R.layout.appwidget_layout);
        // The address stored for this widget id overrides the current city once the widgets are
        // refreshed.
        new LiveDao(context).saveAppwidgetAddress(id, MeteoAddress.fromJson(new JSONObject(
                "{\"geonameid\":\"2988507\",\"city\":\"Paris\",\"country\":\"FR\",\"lat\":48.857,\"lon\":2.352,\"utcOffset\":60}")));
        MeteoWidgetProvider.refreshAppwidgets(context);
        assertEquals("Paris", text(widgets.getViewFor(id), R.id.city));
        widgets.getViewFor(id).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap starts StreamActivity with a URI built from the package name and the widget id.
        assertEquals(context.getPackageName() + "://widget/id/" + id, intent.getDataString());
        assertEquals(StreamActivity.class.getName(), intent.getComponent().getClassName());

        // No address is stored for id + 1, so the activity keeps the stored Lausanne.
        StreamActivity kept = startMain(StreamActivity.class, new Intent(null, Uri.parse(context.getPackageName() + "://widget/id/" + (id + 1))));
        waitFor(() -> kept.getTitle().toString().endsWith(", Lausanne"));

        // Even with autolocation on, the widget intent must switch to its Paris and store it as
        // the current city.
        new OptionDao(context).saveAutoLocation(true);
        StreamActivity opened = startMain(StreamActivity.class, intent);
        waitFor(() -> opened.getTitle().toString().endsWith(", Paris"));
        assertEquals("Paris", new AddressDao(context).getCurrentCity().getCity());
    }

    private void startLausanne() throws Exception {
        acceptPrivacy();
        setLocation(46.52, 6.63);
        startMain(StreamActivity.class, null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
