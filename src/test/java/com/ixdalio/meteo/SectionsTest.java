/*
 * Robolectric tests of the collapsible sections in StreamActivity's main layout: bulletin,
 * astronomy, water temperatures, slopes, pollens and pollutants. startFirst launches once so that
 * the position's forecast is fetched and stored. startAgain then launches a second activity that
 * builds its sections from the stored data and waits for a given text. open clicks section headers
 * and idles the main looper before it reads every shown text. The tests compare shown texts, icons
 * and colors with what the DAOs stored, rewrite request dates to test refetch ages, and call the
 * data callbacks from a worker thread.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.meteo.dao.AstronomyDao;
import com.ixdalio.meteo.dao.ScaleForecastDao;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.dao.SlopeDao;
import com.ixdalio.meteocommon.dao.WaterDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.Pager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SectionsTest extends AppTestCase {

    /** First start: fetches the forecast of the location. */
    private void startFirst(double lat, double lon, String city) throws Exception {
        acceptPrivacy();
        setLocation(lat, lon);
        StreamActivity first = startMain(StreamActivity.class, null);
        // Waiting on the title ensures the first fetch is done before any later start reads the
        // stored data.
        waitFor(() -> first.getTitle().toString().endsWith(", " + city));
    }

    /** A start from the stored forecast, which loads the sections; waits for the last one. */
    private StreamActivity startAgain(String last) throws Exception {
        StreamActivity activity = startMain(StreamActivity.class, null);
        // last is the text of the section expected to be built last, so every earlier section
        // already exists when this returns.
        waitFor(() -> texts(activity.findViewById(R.id.mainlayout)).contains(last));
        return activity;
    }

    private static TextView text(View root, String text) {
        // Matches the whole text exactly, so a header that only contains the label is not found.
        return (TextView) find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * Headers are clicked in the order given. Idling the main looper afterwards runs the work each
     * click posted before the texts are read.
     */
    private static List<String> open(View root, String... headers) {
        for (String header : headers) {
            text(root, header).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return texts(root);
    }

    private static ViewGroup row(View root, String label) {
        // A label's parent is taken as its row, whose later children hold the icon, the value or
        // the level cells.
        return (ViewGroup) text(root, label).getParent();
    }

    private int cellColor(View root, String label, int level) {
        // The cell for a level is child 1 + level, so level 2 is child 3. The cell's background
        // must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) row(root, label).getChildAt(1 + level).getBackground()).getColor();
    }

    @Test
    public void eachSectionFetchedThenShownFromItsDao() throws Exception {
        startFirst(46.52, 6.63, "Lausanne");
        assertSections(startAgain("Pollutants"));
        // Port 1 on the loopback address accepts no request, so the second pass must draw every
        // section from stored data. The changed unit checks that stored temperatures are formatted
        // again in the new unit.
        Config.METEO_URL = "http://127.0.0.1:1/meteo";
        new OptionDao(context).saveTemperatureUnit(1);
        assertSections(startAgain("Pollutants"));
    }

    private void assertSections(StreamActivity activity) {
        View root = activity.findViewById(R.id.mainlayout);
        MeteoAddress city = new AddressDao(context).getCurrentCity();
        String lang = MeteoUtil.getLanguage(context);
        Bulletin bulletin = new BulletinDao(context).getBulletin(city, lang);
        // The bulletin section's header is its stored title, so that title is looked up rather
        // than written out.
        List<String> shown = open(root, bulletin.getTitle(), "Water temperatures", "Slopes", "Pollens", "Pollutants");
        Astronomy astronomy = new AstronomyDao(context).getAstronomies(city).get(0);
        // The eight texts starting at "Sunrise" must be the four labels, each followed by its time
        // for the first day.
        assertEquals(List.of("Sunrise", astronomy.getSunrise(), "Sunset", astronomy.getSunset(), "Moonrise", astronomy.getMoonrise(),
                "Moonset", astronomy.getMoonset()), shown.subList(shown.indexOf("Sunrise"), shown.indexOf("Sunrise") + 8));
        assertTrue(shown.contains(bulletin.getText()));
        int unit = new OptionDao(context).getTemperatureUnit();
        // The text after the lake name is its temperature, 9.5, formatted in the unit saved at
        // that moment.
        assertEquals(OptionDao.formatTemperature(9.5, unit), shown.get(shown.indexOf("Genfersee") + 1));
        assertEquals(com.ixdalio.meteocommon.R.drawable.ico_water_lake, shadowOf(((ImageView) row(root, "Genfersee").getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The slope row shows its value right after the name, and the value's text color is
        // checked for orange.
        assertEquals("22/34", shown.get(shown.indexOf("Villars-Gryon") + 1));
        assertEquals(context.getColor(R.color.slope_orange), text(root, "22/34").getCurrentTextColor());
        assertEquals(com.ixdalio.meteocommon.R.drawable.ic_ski,
                shadowOf(((ImageView) row(root, "Villars-Gryon").getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Hasel is at 2 of 3, Ozon at 2 of 6
        assertEquals(context.getColor(R.color.pollen_2), cellColor(root, "Hasel", 2));
        // Levels above the reached one stay light gray.
        assertEquals(Color.LTGRAY, cellColor(root, "Hasel", 3));
        assertEquals(context.getColor(R.color.pollutant_2), cellColor(root, "Ozon", 2));
        assertEquals(Color.LTGRAY, cellColor(root, "Ozon", 6));
        // Eight children are the label at 0 and the cells for levels 0 through 6 at 1 through 7,
        // as cellColor's 1 + level index assumes.
        assertEquals(1 + 1 + 6, row(root, "Ozon").getChildCount());
        // every day with an entry shows its astronomy
        ((Pager) find(root, v -> v instanceof Pager)).setCurrentItem(1);
        // Idling lets the pager draw the second day before its sunset text is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(root).contains(new AstronomyDao(context).getAstronomies(city).get(1).getSunset()));
    }

    @Test
    public void bulletinIsFetchedAgainAfterThreeHoursAndPollensAfterTenMinutes() throws Exception {
        startFirst(46.52, 6.63, "Lausanne");
        // Ages one minute under the limits (179 and 9 minutes) must keep the stored "Old" entries.
        store(3 * 60 - 1, 10 - 1);
        View root = startAgain("Pollutants").findViewById(R.id.mainlayout);
        List<String> shown = open(root, "Pollens");
        assertTrue(shown.contains("Old bulletin"));
        assertTrue(shown.contains("Old pollen"));

        // One minute over each limit (181 and 11 minutes) must refetch both, so the fetched
        // bulletin and pollens replace the old ones.
        store(3 * 60 + 1, 10 + 1);
        root = startAgain("Pollutants").findViewById(R.id.mainlayout);
        shown = open(root, "Pollens");
        assertTrue(shown.contains("Wetterlage Schweiz"));
        assertTrue(shown.contains("Hasel"));
        assertFalse(shown.contains("Old pollen"));
    }

    /** Stores a bulletin and pollens requested that many minutes ago. */
    private void store(int bulletinAge, int pollensAge) throws Exception {
        // Saves an old bulletin and pollen list, then overwrites their request dates. The test
        // relies on these keys and this date format being the ones the DAOs read; otherwise the
        // ages have no effect.
        MeteoAddress city = new AddressDao(context).getCurrentCity();
        String lang = MeteoUtil.getLanguage(context);
        new BulletinDao(context).saveBulletin(city, lang, new JSONObject("{\"title\":\"Old bulletin\",\"text\":\"\"}"));
        new ScaleForecastDao(context).saveScaleForecasts(city, "pollen", lang, new JSONArray("[{\"name\":\"Old pollen\",\"level\":1}]"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The 60000L literal keeps the minute-to-millisecond product in long. commit writes
        // synchronously, so the dates are stored before the next start.
        context.getSharedPreferences(context.getPackageName(), 0).edit()
                .putString("bulletin_date_" + city.getGeonameid() + "_" + lang, format.format(new Date(System.currentTimeMillis() - bulletinAge * 60000L)))
                .putString("scale_pollen_" + city.getGeonameid() + "_" + lang + "_date", format.format(new Date(System.currentTimeMillis() - pollensAge * 60000L)))
                .commit();
    }

    @Test
    public void countryWithoutTheDataShowsNoSection() throws Exception {
        // Berlin has no water, slope, pollen or pollutant data, so the last section to appear is
        // astronomy, which ends with "Moonset".
        startFirst(52.52, 13.41, "Berlin");
        View root = startAgain("Moonset").findViewById(R.id.mainlayout);
        // Waits half a second past now so that any late answer could still add a section before
        // the check.
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        List<String> shown = texts(root);
        assertFalse(shown.contains("Water temperatures") || shown.contains("Slopes") || shown.contains("Pollens") || shown.contains("Pollutants"));
        MeteoAddress city = new AddressDao(context).getCurrentCity();
        String lang = MeteoUtil.getLanguage(context);
        // The DAOs return null, so nothing was requested and stored for these sections.
        assertNull(new BulletinDao(context).getRequestDate(city, lang));
        assertNull(new WaterDao(context).getWaters(city, lang));
        assertNull(new SlopeDao(context).getSlopes(city));
        assertNull(new ScaleForecastDao(context).getDate(city, "pollen", lang));
    }

    @Test
    public void aSectionWithoutDataTakesNoSpace() throws Exception {
        startFirst(48.85, 2.35, "Paris");
        View root = startAgain("Slopes").findViewById(R.id.mainlayout);
        // The Slopes header's grandparent holds every section as a child.
        ViewGroup sections = (ViewGroup) text(root, "Slopes").getParent().getParent();
        for (int i = 0; i < sections.getChildCount(); i++) {
            View section = sections.getChildAt(i);
            // Each section must be GONE or have a non-empty first text; a visible section with an
            // empty header would fail.
            assertTrue(section.getVisibility() == View.GONE || ((TextView) ((ViewGroup) section).getChildAt(0)).length() > 0);
        }
    }

    @Test
    public void sectionsOpenAndCloseAndAnAddressChangeClosesThem() throws Exception {
        startFirst(46.52, 6.63, "Lausanne");
        StreamActivity activity = startAgain("Pollutants");
        TextView header = text(activity.findViewById(R.id.mainlayout), "Slopes");
        // The body is the header's sibling at index 1 and starts collapsed.
        View body = ((ViewGroup) header.getParent()).getChildAt(1);
        assertEquals(View.GONE, body.getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        header.performClick();
        assertEquals(View.GONE, body.getVisibility());
        // The third click leaves the section open, so the address change is what must close it
        // again.
        header.performClick();
        activity.onAddressChanged(MeteoAddress.fromJson(new JSONObject(
                "{\"geonameid\":\"2657896\",\"city\":\"Zürich\",\"country\":\"CH\",\"lat\":47.367,\"lon\":8.55,\"utcOffset\":60}")));
        waitFor(() -> activity.getTitle().toString().endsWith(", Zürich"));
        assertEquals(View.GONE, body.getVisibility());
    }

    @Test
    public void storedDataCallbacksRedrawFromTheWorkerThread() throws Exception {
        startFirst(46.52, 6.63, "Lausanne");
        StreamActivity activity = startAgain("Pollutants");
        Bulletin bulletin = new Bulletin(new JSONObject("{\"title\":\"New bulletin\"}"));
        List<ScaleForecast> pollens = List.of(new ScaleForecast(new JSONObject("{\"name\":\"New pollen\",\"level\":3}")));
        List<Runnable> callbacks = List.of(() -> activity.onAnimationsLoaded(List.of()), () -> activity.onVideosLoaded(List.of()),
                () -> activity.onWebcamsLoaded(List.of()), () -> activity.onMapsLoaded(List.of()),
                () -> activity.onBulletinLoaded(bulletin), () -> activity.onPollensLoaded(pollens));
        for (Runnable callback : callbacks) {
            // The one-element array lets the worker's lambda hand back a Throwable that the test
            // thread reads after join. Any error raised by a callback off the main thread then
            // fails the assertNull.
            Throwable[] error = new Throwable[1];
            Thread worker = new Thread(() -> {
                try {
                    callback.run();
                } catch (Throwable e) {
                    error[0] = e;
                }
            });
            worker.start();
            worker.join();
            assertNull(error[0]);
            // Idling after each callback runs the redraw it posted to the main thread before the
            // next callback.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the last two callbacks carry data, and both must end up in the layout.
        List<String> shown = open(activity.findViewById(R.id.mainlayout), "Pollens");
        assertTrue(shown.contains("New bulletin"));
        assertTrue(shown.contains("New pollen"));
    }
}
