/*
 * Refreshes home-screen widgets: onUpdate runs update for the ids the system passes, and
 * refreshAppwidgets runs it for every placed instance. update looks up the widget's saved city, or
 * falls back to the current city and saves it for that widget. It reads the stored forecast and
 * picks today's day and the current period from the city's time zone. It then fills the
 * RemoteViews, adds a tap intent tied to the widget id, and pushes the views to the manager.
 */
package com.ixdalio.meteo.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixdalio.meteo.R;
import com.ixdalio.meteo.StreamActivity;
import com.ixdalio.meteo.TabletActivity;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;

import java.util.Calendar;

/**
 * The home-screen widget: its city, the current symbol and temperature from the stored forecast.
 * A widget placed without a city takes the current one. A tap opens the app on the widget's city.
 */
public class MeteoWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            update(context, manager, appWidgetId);
        }
    }

    /** Updates every placed widget. */
    public static void refreshAppwidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Asks the manager for the ids of all placed instances of this provider.
        for (int appWidgetId : manager.getAppWidgetIds(new ComponentName(context, MeteoWidgetProvider.class))) {
            update(context, manager, appWidgetId);
        }
    }

    private static void update(Context context, AppWidgetManager manager, int appWidgetId) {
        LiveDao liveDao = new LiveDao(context);
        MeteoAddress address = liveDao.getAppwidgetAddress(appWidgetId);
        if (address == null) {
            address = new AddressDao(context).getCurrentCity();
            if (address != null) {
                // Saved so the widget keeps this city even if the current city changes later.
                liveDao.saveAppwidgetAddress(appWidgetId, address);
            }
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
        Forecasts forecasts = new ForecastDao(context).getForecast(address);
        if (address != null) {
            views.setTextViewText(R.id.city, address.getCity());
        }
        PeriodForecast period = null;
        if (forecasts != null) {
            // Today is the city's date, counted in days from the forecast's start date
            Calendar now = Calendar.getInstance(address.getTimeZone());
            Calendar today = forecasts.getStartCalendar();
            // Keeps the start's time of day and zone but takes the city's date, so the difference
            // is whole days.
            today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // Rounding absorbs a daylight-saving shift: a 23-hour gap gives 0.958, which rounds to
            // 1, and a start two days back gives 172800000 / 86400000 = 2.
            DayForecast day = forecasts.getDayForecast(Math.round((today.getTimeInMillis() - forecasts.getStartCalendar().getTimeInMillis()) / 86400000f));
            // Integer division picks the period: with a cumulation of 3, hour 14 gives period 4.
            period = day == null ? null : day.getPeriodForecast(now.get(Calendar.HOUR_OF_DAY) / forecasts.getCumulation());
        }
        if (period != null) {
            // The image is always sy1; the period's symbol code goes only into the content
            // description.
            views.setImageViewResource(R.id.symbol, R.drawable.sy1);
            views.setContentDescription(R.id.symbol, String.valueOf(period.getSymbol()));
            views.setTextViewText(R.id.temperature, OptionDao.formatTemperature(period.getTemperature(), new OptionDao(context).getTemperatureUnit()));
        } else {
            // The city only: a placed widget keeps what an earlier update showed otherwise
            views.setImageViewResource(R.id.symbol, 0);
            // Clearing the temperature keeps stale values from showing.
            views.setTextViewText(R.id.temperature, "");
        }
        // mode_country opens TabletActivity on a tap, otherwise StreamActivity.
        boolean countryMode = context.getResources().getBoolean(R.bool.mode_country);
        // The widget id in the data URI and in the request code makes each widget's PendingIntent
        // distinct, so taps open the right city.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getPackageName() + "://widget/id/" + appWidgetId),
                context, countryMode ? TabletActivity.class : StreamActivity.class);
        // FLAG_UPDATE_CURRENT refreshes an existing intent in place; FLAG_IMMUTABLE is required
        // for PendingIntents on newer Android versions.
        views.setOnClickPendingIntent(R.id.appwidget, PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Replaces the whole layout the widget showed before.
        manager.updateAppWidget(appWidgetId, views);
    }
}
