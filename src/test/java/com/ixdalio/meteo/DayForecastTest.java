/*
 * Drives StreamActivity under Robolectric against the stub weather server: paging, animations,
 * period choice, units, cache age, failed and cancelled fetches, recreation, and a day title past
 * a month end. start() accepts privacy, places the device in Lausanne and waits for the forecast
 * title. store() rewrites the held forecast with a chosen age and a temperature of 99 across day
 * 0, so a test can tell a cached forecast from a fetched one. pager, shown and area reach views by
 * child index, so they depend on the pager's and the ForecastView's layout.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteo.view.ForecastView;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.views.Pager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DayForecastTest extends AppTestCase {

    private ActivityController<StreamActivity> start() throws Exception {
        acceptPrivacy();
        setLocation(46.52, 6.63);
        ActivityController<StreamActivity> controller = Robolectric.buildActivity(StreamActivity.class).setup();
        // The title ends with the city only once a forecast is displayed.
        waitFor(() -> controller.get().getTitle().toString().endsWith(", Lausanne"));
        // Gives posted work 200 ms to run, so the first page's animations have started before the
        // tests check isAnimated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller;
    }

    private static Pager pager(StreamActivity activity) {
        // The pager is the first child of mainlayout.
        return (Pager) ((ViewGroup) activity.findViewById(R.id.mainlayout)).getChildAt(0);
    }

    /** The ForecastView of the page shown. */
    private static ForecastView shown(StreamActivity activity) {
        Pager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Relies on the pager leaving only the current page VISIBLE and setting the others
                // GONE. The ForecastView is the page view's first child.
                return (ForecastView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    /** 0 main informations, 1 periods, 2 details. */
    private static ViewGroup area(ForecastView view, int i) {
        return (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(i);
    }

    private void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // The finger moves dx pixels in 40 ms with no vertical movement. For dx = -150 that is
        // about 3750 px/s to the left, a horizontal fling to the next page.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 200, 0));
        // Lets the page change, title update and animation posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String title(Calendar start, int day) {
        Calendar calendar = (Calendar) start.clone();
        calendar.add(Calendar.DATE, day);
        // Formats the date in the default locale, as the day titles are compared with it.
        return new SimpleDateFormat("EEEE d").format(calendar.getTime()) + ", Lausanne";
    }

    private static String ago(int minutes, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(zone);
        // The long literal keeps minutes × 60000 from overflowing an int. The date is written in
        // the address's time zone.
        return format.format(System.currentTimeMillis() - minutes * 60000L);
    }

    private Forecasts stored() {
        return new CumulationForecastDao(context).getBestForecast(new AddressDao(context).getCurrentCity());
    }

    /** Stores the forecast dated minutes ago, 99° all day 0, and start if given. */
    private void store(int minutesAgo, String start) throws Exception {
        JSONObject json = stored().getJson();
        json.put("date", ago(minutesAgo, stored().getAddress().getTimeZone()));
        // Keeps the stored start day unless a test gives one.
        json.put("start", start == null ? json.getString("start") : start);
        JSONArray periods = json.getJSONArray("days").getJSONObject(0).getJSONArray("periods");
        for (int i = 0; i < periods.length(); i++) {
            // Every period of day 0 gets 99, so "99°C" shows only when this stored copy is
            // displayed.
            periods.getJSONObject(i).put("temp", 99);
        }
        new CumulationForecastDao(context).saveForecast(Forecasts.fromJson(json));
    }

    @Test
    public void pagerPagesThroughDaysAndAdPage() throws Exception {
        StreamActivity activity = start().get();
        Pager pager = pager(activity);
        Calendar startDay = stored().getStartCalendar();
        // 10 days plus the ad page give 11 pages. With the ad at position 2, day 2 sits at
        // position 3.
        assertEquals(11, pager.getCount());
        assertEquals(3, Pager.getPositionForId(2));
        ForecastView first = shown(activity);
        assertTrue(first.isAnimated());

        swipe(pager, -150);
        assertEquals(title(startDay, 1), activity.getTitle().toString());
        // Leaving a page must stop its animations and start those of the new page.
        assertFalse(first.isAnimated());
        assertTrue(shown(activity).isAnimated());
        swipe(pager, -150);
        // The second swipe lands on position 2, the ad page. The third lands on position 3, which
        // is day 2.
        assertEquals("Advertisement", activity.getTitle().toString());
        assertEquals(View.INVISIBLE, ((ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0).getVisibility());
        swipe(pager, -150);
        assertEquals(title(startDay, 2), activity.getTitle().toString());
    }

    @Test
    public void aNewSymbolAtTheSameAddressRestartsTheAnimations() throws Exception {
        StreamActivity activity = start().get();
        ForecastView first = shown(activity);
        JSONObject json = stored().getJson();
        JSONArray periods = json.getJSONArray("days").getJSONObject(0).getJSONArray("periods");
        for (int i = 0; i < periods.length(); i++) {
            // Bumping every symbol makes the forecast differ at the same address. The old page's
            // animations must stop, then restart within 200 ms.
            periods.getJSONObject(i).put("symbol", periods.getJSONObject(i).optInt("symbol") + 1);
        }
        activity.displayForecasts(Forecasts.fromJson(json));
        assertFalse(first.isAnimated());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(first.isAnimated());
    }

    @Test
    public void choosingAPeriodMovesEveryPage() throws Exception {
        StreamActivity activity = start().get();
        PeriodForecast period = stored().getDayForecast(0).getPeriodForecast(5);
        ForecastView first = shown(activity);
        area(first, 1).getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Period 5 maps to hour 15, three hours per period, the same mapping that hour / 3
        // reverses in aUnitChangeReachesThePages.
        assertEquals(15, first.getHour());
        assertEquals(period.getSymbol(), first.getCode());
        List<String> texts = texts(first);
        // In the text order, the period's description follows its temperature.
        assertEquals(period.getText(), texts.get(texts.indexOf(period.getTemperature() + "°C") + 1));
        assertTrue(texts.contains(period.getWindGusts() + " km/h"));
        assertTrue(texts.contains(period.getPressure() + " hPa"));
        assertEquals(8, area(first, 1).getChildCount());
        swipe(pager(activity), -150);
        // The chosen hour carries over to the next day's page.
        assertEquals(15, shown(activity).getHour());

        // Drains any earlier started activity, so the next read sees only the share chooser.
        shadowOf(activity).getNextStartedActivity();
        area(shown(activity), 0).getChildAt(2).performClick();
        // Child 2 of the main area opens a chooser; child 0 switches to the ten-day view.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        area(shown(activity), 0).getChildAt(0).performClick();
        assertNotNull(activity.findViewById(R.id.ten_days_root));
    }

    @Test
    public void aUnitChangeReachesThePages() throws Exception {
        StreamActivity activity = start().get();
        PeriodForecast period = stored().getDayForecast(0).getPeriodForecast(shown(activity).getHour() / 3);
        OptionDao options = new OptionDao(context);
        options.saveTemperatureUnit(1);
        options.saveSpeedUnit(3);
        options.savePressureUnit(1);
        activity.onTemperatureChanged();
        // The pages are checked after the side menu is opened and closed.
        activity.getSlideHolder().toggleLeft();
        activity.getSlideHolder().close();
        List<String> texts = texts(shown(activity));
        assertTrue(texts.contains(OptionDao.formatTemperature(period.getTemperature(), 1)));
        assertTrue(texts.contains(OptionDao.formatSpeed(period.getWindSpeed(), 3)));
        assertTrue(texts.contains(OptionDao.formatPressure(period.getPressure(), 1)));
    }

    @Test
    public void aStartFetchesOnlyAnOutOfDateForecast() throws Exception {
        start().get().finish();
        // After a fetch, both DAOs must hold the same forecast.
        assertEquals(stored().getJson().toString(), new ForecastDao(context).getForecasts().getJson().toString());
        store(50, null);
        StreamActivity cached = startMain(StreamActivity.class, null);
        // A forecast 50 minutes old is shown from the cache without a fetch, so the 99° marker
        // stays. At 70 minutes the forecast is refetched and the marker disappears. The refetch
        // limit therefore lies between 50 and 70 minutes.
        assertTrue(texts(shown(cached)).contains("99°C"));
        cached.finish();

        store(70, null);
        startMain(StreamActivity.class, null);
        waitFor(() -> stored().getDayForecast(0).getPeriodForecast(0).getTemperature() != 99);
    }

    @Test
    public void aFailedFetchWarnsAndKeepsTheHeldForecast() throws Exception {
        start().get().finish();
        store(70, null);
        // Points at a local port where the fetch fails. With background data on, the app tries the
        // fetch, then warns with the failed_page toast but keeps showing the held forecast.
        Config.METEO_URL = "http://127.0.0.1:1/meteo";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setBackgroundDataSetting(true);
        StreamActivity held = startMain(StreamActivity.class, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.failed_page), ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(held));

        // Switches to another city, so no held forecast applies. With background data off, the
        // not_connected alert appears, and its OK button finishes the activity.
        new AddressDao(context).saveCurrentCity(MeteoAddress.fromJson(new JSONObject("{'geonameid':'1','city':'Nowhere'}")));
        shadowOf(manager).setBackgroundDataSetting(false);
        StreamActivity none = Robolectric.buildActivity(StreamActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.not_connected), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());
    }

    /** Starts with a silent server and cancels. */
    private StreamActivity startAndCancel() throws Exception {
        // The socket listens but never replies, so the fetch stays pending and its dialog can be
        // cancelled. try-with-resources closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0)) {
            Config.METEO_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/meteo";
            StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
            ShadowDialog.getLatestDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        }
    }

    @Test
    public void cancellingTheFetchFinishesOrRedraws() throws Exception {
        String url = Config.METEO_URL;
        acceptPrivacy();
        setLocation(46.52, 6.63);
        // With no forecast held, cancelling finishes the activity. Once a forecast is stored,
        // cancelling keeps the activity and shows that forecast.
        assertTrue(startAndCancel().isFinishing());
        // Restores the stub server URL that startAndCancel replaced.
        Config.METEO_URL = url;
        start().get().finish();
        store(70, null);
        StreamActivity held = startAndCancel();
        assertFalse(held.isFinishing());
        assertNotNull(shown(held));
    }

    @Test
    public void recreationRestoresDayHourAndViewMode() throws Exception {
        ActivityController<StreamActivity> controller = start();
        swipe(pager(controller.get()), -150);
        // On day 1, choosing period 2 sets hour 6. After recreation, both the day title and the
        // hour must come back.
        area(shown(controller.get()), 1).getChildAt(2).performClick();
        StreamActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title(stored().getStartCalendar(), 1), activity.getTitle().toString());
        assertEquals(6, shown(activity).getHour());

        area(shown(activity), 0).getChildAt(0).performClick();
        // The ten-day view mode must also survive recreation.
        assertNotNull(controller.recreate().get().findViewById(R.id.ten_days_root));
    }

    @Test
    public void dayTitleRunsAcrossAMonthEnd() throws Exception {
        // Paid mode shows no ad page, so the 10 days give 10 pages.
        Config.FORCE_PAID = true;
        start().get().finish();
        store(0, "2025-01-30");
        StreamActivity activity = startMain(StreamActivity.class, null);
        assertEquals(10, pager(activity).getCount());
        for (int i = 0; i < 3; i++) {
            swipe(pager(activity), -150);
        }
        // Three swipes reach the fourth day. It falls in the next month, so the title's day number
        // wraps to 2.
        assertTrue(activity.getTitle().toString().endsWith(" 2, Lausanne"));
    }
}
