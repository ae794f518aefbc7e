/*
 * Tests how StreamActivity starts. With a location, the first start resolves the city, caches a
 * ten-day forecast and stores that day's bulletin. A second start then shows the cached forecast
 * without any server call. With no location and no network, the screen shows an error alert.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.model.Forecasts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppTestCase {

    @Test
    public void firstStartFetchesTheLocationsForecast() throws Exception {
        acceptPrivacy();
        setLocation(46.52, 6.63);
        StreamActivity activity = startMain(StreamActivity.class, null);
        // The title ends with the resolved city, as ", Lausanne", once the forecast fetch has
        // finished.
        waitFor(() -> activity.getTitle().toString().endsWith(", Lausanne"));
        assertEquals("Lausanne", new AddressDao(context).getCurrentCity().getCity());
        Forecasts cached = new CumulationForecastDao(context).getBestForecast(new AddressDao(context).getCurrentCity());
        assertNotNull(cached);
        // The cached forecast for the current city covers 10 days.
        assertEquals(10, cached.getDayCount());
        // The first day's data of the fetched city is loaded too (here its bulletin).
        waitFor(() -> new BulletinDao(context).getBulletin(cached.getAddress(), MeteoUtil.getLanguage(context)) != null);

        // A second start shows the cached forecast at once, without the server.
        activity.finish();
        // Pointing the server at port 1 on the loopback makes any request fail, so the title that
        // follows can only come from the cache.
        Config.METEO_URL = "http://127.0.0.1:1/meteo";
        StreamActivity second = Robolectric.buildActivity(StreamActivity.class).setup().get();
        // Right after setup the fetcher is not loading, so the start did not issue a request.
        assertFalse(WnpApplication.getInstance().getFetcher(second).isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.getTitle().toString().endsWith(", Lausanne"));
    }

    @Test
    public void noLocationAndNoConnectionShowsTheAlert() throws Exception {
        acceptPrivacy();
        // A null active network makes the app see no connection; no location was set either, so
        // nothing can be fetched.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StreamActivity activity = Robolectric.buildActivity(StreamActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(context.getString(R.string.error), alert.getTitle());
        assertEquals(context.getString(R.string.not_connected), alert.getMessage());
    }
}
