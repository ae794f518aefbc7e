/*
 * Tests the left slide-out menu of StreamActivity: unit and language options, action rows,
 * per-store app lists, collapsible sections, back handling and the ad purchase row. start accepts
 * privacy, fakes a location, starts the main screen, waits for the city in the title, drains
 * pending intents and returns the menu adapter. rows names each row by its item's toString, and
 * every test finds rows by these names. click taps a row through the real ListView so item click
 * handling runs as it would for a user. The activity field is set by start or directly, and the
 * helpers read it, so it must be set before click is used.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.PrivacyActivity;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeftMenuTest extends AppTestCase {

    private StreamActivity activity;

    /**
     * Gives the left menu of a main screen started at the given coordinates, once the city has
     * been resolved.
     */
    private MenuListAdapter start(double latitude, double longitude) throws Exception {
        acceptPrivacy();
        setLocation(latitude, longitude);
        activity = startMain(StreamActivity.class, null);
        // The title gains ", " only once the city has been resolved, as in the ", Lausanne" ending
        // checked elsewhere.
        waitFor(() -> activity.getTitle().toString().contains(", "));
        // Empties the queue of started intents, including the first-start help screen, so later
        // getNextStartedActivity calls see only what a click started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the help screen of the first start
        }
        return activity.getLeftMenuAdapter();
    }

    /**
     * Returns each row's toString, for example "ActionItem Share", in adapter order, so an index
     * in this list is also the row's position.
     */
    private static List<String> rows(MenuListAdapter menu) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < menu.getCount(); i++) {
            rows.add(menu.getItem(i).toString());
        }
        return rows;
    }

    /**
     * Looks a row up by its toString name; the name must be one of the current rows.
     */
    private MenuListItem row(MenuListAdapter menu, String name) {
        return menu.getItem(rows(menu).indexOf(name));
    }

    /** Taps the row and gives the intent it started, if any. */
    private Intent click(MenuListAdapter menu, String name) {
        int position = rows(menu).indexOf(name);
        // The menu's ListView is found inside the slide holder by matching its adapter to this
        // menu.
        ListView list = (ListView) find(activity.getSlideHolder(), v -> v instanceof ListView && ((ListView) v).getAdapter() == menu);
        // The row view is built fresh with getView(null), and the position also serves as the id.
        list.performItemClick(menu.getItem(position).getView(null), position, position);
        // Idling lets posted effects and starts happen before the intent is read; the result is
        // null when the row started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void unitChangeRedrawsThePageWhenTheMenuHasClosed() throws Exception {
        MenuListAdapter menu = start(46.52, 6.63);
        assertTrue(texts(activity.findViewById(R.id.mainlayout)).toString().contains("°C"));
        // Opens the menu first so the test can check that a unit change closes it.
        activity.getSlideHolder().toggleLeft();
        Spinner spinner = row(menu, "MeteoOptionItem temperature").getView(null).findViewById(com.ixdalio.meteocommon.R.id.spinner);
        // Spinner index 1 is stored as temperature unit 1, which the page then shows in °F instead
        // of °C.
        spinner.setSelection(1);
        waitFor(() -> new OptionDao(context).getTemperatureUnit() == 1);
        assertFalse(activity.isOpened());
        waitFor(() -> texts(activity.findViewById(R.id.mainlayout)).toString().contains("°F"));
        assertFalse(texts(activity.findViewById(R.id.mainlayout)).toString().contains("°C"));
    }

    @Test
    public void languageChangeRefetchesTheDataInThatLanguage() throws Exception {
        MenuListAdapter menu = start(46.52, 6.63);
        // The first click opens the language section and the second picks French from the rows it
        // inserted.
        click(menu, "MeteoOptionItem language");
        click(menu, "LanguageItem fr");
        ImageView flag = row(activity.getLeftMenuAdapter(), "MeteoOptionItem language").getView(null).findViewById(android.R.id.icon);
        // The language row's icon follows the chosen language.
        assertEquals(R.drawable.ic_launcher_fr, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals("fr", new OptionDao(context).getLocale());
        assertEquals("fr", MeteoUtil.getLanguage(context));
        assertEquals("fr", context.getResources().getConfiguration().locale.getLanguage());
        MeteoAddress city = new AddressDao(context).getCurrentCity();
        // After the change the current city's bulletin is fetched again in French and stored under
        // that language.
        waitFor(() -> new BulletinDao(context).getBulletin(city, "fr") != null);
        assertEquals("Situation météo en Suisse", new BulletinDao(context).getBulletin(city, "fr").getTitle());
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MenuListAdapter menu = start(46.52, 6.63);
        Intent share = click(menu, "ActionItem Share");
        // Sharing goes through a chooser whose EXTRA_INTENT holds the actual send intent, with
        // text starting with the city name.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Lausanne: "));
        Intent bug = click(menu, "ActionItem Report a bug");
        assertEquals("mailto:support@weatherdev.example", bug.getDataString());
        // The bug report body carries the package name.
        assertTrue(bug.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
        assertEquals("market://details?id=" + activity.getPackageName(), click(menu, "ActionItem Rate the app").getDataString());
        assertEquals(HelpActivity.class.getName(), click(menu, "ActionItem Help").getComponent().getClassName());
        assertEquals(PrivacyActivity.class.getName(), click(menu, "ActionItem Privacy policy").getComponent().getClassName());
        Intent phone = click(menu, "ActionItem Weather by phone (Switzerland)");
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:+41000000000", phone.getDataString());
        // The partner row starts no activity.
        assertNull(click(menu, "ActionItem Content by our weather partner"));
        assertEquals("market://details?id=com.ixdalio.swissweather", click(menu, "AppItem com.ixdalio.swissweather").getDataString());
        String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
        assertEquals(url, click(menu, "UrlItem " + url).getDataString());

        // The menu is opened before the autolocation row is tapped so that its closing can be
        // checked.
        activity.getSlideHolder().toggleLeft();
        click(menu, "MeteoOptionItem autoloc");
        assertTrue(new OptionDao(context).getAutolocation());
        assertFalse(activity.isOpened());
        // With autolocation on, a new start at other coordinates must pick up the new city in its
        // title.
        setLocation(48.86, 2.35);
        StreamActivity next = startMain(StreamActivity.class, null);
        waitFor(() -> next.getTitle().toString().endsWith(", Paris"));
    }

    @Test
    public void eachStoreHasItsList() throws Exception {
        start(46.52, 6.63);
        // For each store index 0 to 4, the store page prefix and the expected number of app items;
        // index 3 has no list and must give null.
        String[] pages = {"market://details?id=", "amzn://apps/android?p=", "samsungapps://ProductDetail/", null, "appmarket://details?id="};
        int[] sizes = {6, 5, 6, 0, 3};
        for (int store = 0; store < 5; store++) {
            List<MenuListItem> items = activity.getLocalizedMenuItems(store);
            if (pages[store] == null) {
                assertNull(items);
                continue;
            }
            assertEquals(sizes[store], items.size());
            for (MenuListItem item : items) {
                // The second child of each item's view is its label, which must not be empty.
                assertFalse(((TextView) ((ViewGroup) item.getView(null)).getChildAt(1)).getText().toString().isEmpty());
            }
            items.get(0).onClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            // substring(8) drops the 8-character "AppItem " prefix, for example "AppItem com.x"
            // becomes "com.x", which must follow the store prefix.
            assertEquals(pages[store] + items.get(0).toString().substring(8), page.getDataString());
        }
    }

    @Test
    public void sectionsOpenAndCloseInPlace() throws Exception {
        MenuListAdapter menu = start(48.86, 2.35);
        List<String> all = rows(menu);
        // The first eight rows of the full menu; rows 8 to 13, six of them, are the More apps
        // entries between this block and the last seven rows from index 14.
        assertEquals(Arrays.asList("ActionItem Remove ads", "ActionItem Options", "MeteoOptionItem autoloc", "MeteoOptionItem temperature",
                "MeteoOptionItem speed", "MeteoOptionItem pressure", "MeteoOptionItem language", "ActionItem More apps"), all.subList(0, 8));
        assertEquals(Arrays.asList("ActionItem Share", "ActionItem Report a bug", "ActionItem Rate the app", "ActionItem Help",
                "ActionItem Privacy policy", "ActionItem Weather by phone (France)", "ActionItem Content by our weather partner"),
                all.subList(14, all.size()));

        click(menu, "MeteoOptionItem language");
        List<String> languages = new ArrayList<String>(all);
        // Opening the language row, at index 6, inserts its three LanguageItem rows right after
        // it, from index 7.
        languages.addAll(7, Arrays.asList("LanguageItem de", "LanguageItem fr", "LanguageItem it"));
        assertEquals(languages, rows(menu));
        click(menu, "ActionItem Options");
        List<String> closed = new ArrayList<String>(all);
        // Closing Options hides the five option rows at indices 2 to 6 and also the three open
        // language rows, so the expected list is built from the original and not from the expanded
        // one.
        closed.subList(2, 7).clear();
        assertEquals(closed, rows(menu));
        click(menu, "ActionItem More apps");
        // With Options closed, More apps sits at index 2 and its six app rows at indices 3 to 8.
        closed.subList(3, 9).clear();
        assertEquals(closed, rows(menu));
        click(menu, "ActionItem More apps");
        click(menu, "ActionItem Options");
        // Reopening both sections gives back the original rows, with the language section closed
        // again.
        assertEquals(all, rows(menu));

        // Switching the country to DE drops the France phone row and adds no other, so the menu
        // has one row fewer.
        activity.setCountry("DE");
        assertFalse(rows(menu).contains("ActionItem Weather by phone (France)"));
        assertEquals(all.size() - 1, menu.getCount());
    }

    @Test
    public void backClosesAnOpenMenuAndKeepsTheScreen() throws Exception {
        start(46.52, 6.63);
        activity.getSlideHolder().toggleLeft();
        // A full back press, down then up, must only close the menu and leave the screen open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isOpened());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optedOutBeforeTheQuestionsHasNoAutolocationRow() throws Exception {
        // Writes the preferences directly: privacy accepted together with an opt_out flag and no
        // location or identifiers answers.
        context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean("accept_privacy", true).putBoolean("opt_out", true).commit();
        setLocation(46.52, 6.63);
        activity = startMain(StreamActivity.class, null);
        MenuListAdapter menu = activity.getLeftMenuAdapter();
        List<String> all = rows(menu);
        assertFalse(all.contains("MeteoOptionItem autoloc"));
        // Closing and reopening Options must rebuild the same rows, still without the autolocation
        // row.
        click(menu, "ActionItem Options");
        click(menu, "ActionItem Options");
        assertEquals(all, rows(menu));
    }

    @Test
    public void purchaseLeavesTheUserUnpaid() throws Exception {
        MenuListAdapter menu = start(46.52, 6.63);
        // The purchase goes through a confirmation dialog, but it does not complete in this
        // environment, so the user stays unpaid and the ads and Remove ads row remain.
        click(menu, "ActionItem Remove ads");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.userPaid());
        assertTrue(rows(menu).contains("ActionItem Remove ads"));
        View ads = activity.findViewById(R.id.ad_layout);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(texts(ads).contains("Ad"));

        // Setting the paid flag and calling removeADS hides the ad layout and drops the Remove ads
        // row.
        activity.savePaid(true);
        activity.removeADS();
        assertTrue(activity.userPaid());
        assertFalse(rows(menu).contains("ActionItem Remove ads"));
        assertEquals(View.GONE, ads.getVisibility());
    }
}
