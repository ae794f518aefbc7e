/*
 * Robolectric tests of StreamActivity's city search, which is typed into the first row of the
 * right menu, and of the favorites dialog opened from the title on a tablet. startInLausanne
 * accepts the privacy prompt, sets a position and waits until the title names Lausanne. search
 * types text into that first row and clicks its button. cities reads the row names after the
 * first. Each test then compares those names, the title and the city that AddressDao and
 * CumulationForecastDao stored.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdalio.android.menu.MenuListAdapter;
import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.views.FavoritesDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class SearchTest extends AppTestCase {

    @Test
    public void aSearchListsTheCitiesAndTheChosenOneBecomesTheCity() throws Exception {
        StreamActivity activity = startInLausanne();
        clickTitle(activity);
        assertTrue(activity.isOpened());
        // A query with no match leaves only the favorite Lausanne in the list once the latest
        // dialog has closed.
        search(activity, "xyz");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Lausanne", cities(activity.getRightMenuAdapter()));
        search(activity, "a");
        // Four rows are the search row plus three cities: the results Lausanne and Paris, then the
        // favorite Lausanne.
        waitFor(() -> activity.getRightMenuAdapter().getCount() == 4);
        assertEquals("Lausanne Paris Lausanne", cities(activity.getRightMenuAdapter()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Index 0 is the search row, so index 2 is the Paris result.
        activity.getRightMenuAdapter().onItemClick(2);
        waitFor(() -> activity.getTitle().toString().endsWith(", Paris"));
        assertFalse(activity.isOpened());
        // After the pick the results are gone and the chosen city heads the favorites, ahead of
        // Lausanne.
        assertEquals("Paris Lausanne", cities(activity.getRightMenuAdapter()));
        // The choice must reach storage too: the current city and the forecast stored for it are
        // both Paris.
        MeteoAddress paris = new AddressDao(context).getCurrentCity();
        assertEquals("Paris", new CumulationForecastDao(context).getBestForecast(paris).getAddress().getCity());
    }

    @Test
    public void withAutolocationAPickedCityIsFetchedAsThatCity() throws Exception {
        // With autolocation on, the device position still resolves to Lausanne, so this checks
        // that a picked city is not replaced by the located one.
        new OptionDao(context).saveAutoLocation(true);
        StreamActivity activity = startInLausanne();
        search(activity, "par");
        // Three rows are the search row, the single result Paris and the favorite Lausanne, so
        // index 1 is Paris.
        waitFor(() -> activity.getRightMenuAdapter().getCount() == 3);
        activity.getRightMenuAdapter().onItemClick(1);
        waitFor(() -> activity.getTitle().toString().endsWith(", Paris"));
        MeteoAddress paris = new AddressDao(context).getCurrentCity();
        assertEquals("Paris", new CumulationForecastDao(context).getBestForecast(paris).getAddress().getCity());
    }

    @Test
    public void onATabletTheSearchButtonOpensTheSearch() throws Exception {
        // The sw600dp qualifier runs the activity in a tablet configuration.
        RuntimeEnvironment.setQualifiers("sw600dp");
        StreamActivity activity = startInLausanne();
        Button search = (Button) find(activity.getSlideHolder(), v -> v instanceof Button && ((Button) v).getText().equals("Search"));
        assertEquals(R.drawable.btsearch, shadowOf(search.getBackground()).getCreatedFromResId());
        search.performClick();
        // On a tablet the button must show the list that uses the left menu adapter.
        assertTrue(find(activity.getSlideHolder(), v -> v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() == activity.getLeftMenuAdapter()) != null);
    }

    @Test
    public void anEmptySearchRepeatsTheLastOne() throws Exception {
        StreamActivity activity = startInLausanne();
        // With no earlier query, an empty search gives no results and leaves only the favorite.
        search(activity, "");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Lausanne", cities(activity.getRightMenuAdapter()));
        search(activity, "a");
        waitFor(() -> activity.getRightMenuAdapter().getCount() == 4);
        // The empty query first clears the list down to the favorite, which is asserted at once,
        // and then reruns "a" until the four rows return.
        search(activity, "");
        assertEquals("Lausanne", cities(activity.getRightMenuAdapter()));
        waitFor(() -> activity.getRightMenuAdapter().getCount() == 4);

        // A new activity instance repeats "a" on an empty search, so the last query outlives the
        // activity that made it.
        StreamActivity next = startMain(StreamActivity.class, null);
        search(next, "");
        waitFor(() -> next.getRightMenuAdapter().getCount() == 4);
        assertEquals("Lausanne Paris Lausanne", cities(next.getRightMenuAdapter()));
    }

    @Test
    public void onATabletTheTitleOpensTheFavoritesAndTheChoiceComesFirst() throws Exception {
        RuntimeEnvironment.setQualifiers("sw600dp");
        AddressDao dao = new AddressDao(context);
        // Each save puts its city at the front, so after the three saves the order is Lausanne,
        // Paris, Berlin.
        dao.saveAddressInFirstPosition(city("2950159", "Berlin"));
        dao.saveAddressInFirstPosition(city("2988507", "Paris"));
        dao.saveAddressInFirstPosition(city("2659994", "Lausanne"));
        StreamActivity activity = startInLausanne();
        clickTitle(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FavoritesDialog);
        // The favorites list is the first child of the dialog's content view.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Position 2 is the third favorite; with the order saved above, the title must then end in
        // Berlin.
        list.performItemClick(null, 2, 2);
        waitFor(() -> activity.getTitle().toString().endsWith(", Berlin"));
        assertFalse(dialog.isShowing());
        // The chosen Berlin moves to the front and the other two keep their order.
        assertEquals("Berlin Lausanne Paris", cities(activity.getLeftMenuAdapter()));
    }

    private StreamActivity startInLausanne() throws Exception {
        acceptPrivacy();
        // These coordinates must resolve to Lausanne, which the wait on the title checks.
        setLocation(46.52, 6.63);
        StreamActivity activity = startMain(StreamActivity.class, null);
        waitFor(() -> activity.getTitle().toString().endsWith(", Lausanne"));
        return activity;
    }

    /**
     * Clicks the parent of the first view whose text equals the title; if no view matches, get(0)
     * throws IndexOutOfBoundsException.
     */
    private static void clickTitle(StreamActivity activity) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        ((View) views.get(0).getParent()).performClick();
    }

    private static void search(StreamActivity activity, String text) {
        // The first item of the right menu is the search row: the text field is its child 0 and
        // the button that starts the search is its child 1.
        ViewGroup row = (ViewGroup) activity.getRightMenuAdapter().getItem(0).getView(null);
        ((EditText) row.getChildAt(0)).setText(text);
        row.getChildAt(1).performClick();
    }

    /** The cities of the search menu: the results, then the favorites. */
    private static String cities(MenuListAdapter menu) {
        StringBuilder cities = new StringBuilder();
        // Starts at 1 to skip the search row. The regex drops a trailing parenthesised part, so
        // "Paris (FR)" gives "Paris". The trim removes the leading space, and a menu with only the
        // search row gives "".
        for (int i = 1; i < menu.getCount(); i++) {
            cities.append(' ').append(texts(menu.getItem(i).getView(null)).get(0).replaceAll(" \\(.*\\)$", ""));
        }
        return cities.toString().trim();
    }

    private static MeteoAddress city(String geonameid, String name) throws Exception {
        // Builds an address from only a geonameid and a city name, which is enough for the
        // favorites list.
        return MeteoAddress.fromJson(new JSONObject().put("geonameid", geonameid).put("city", name));
    }
}
