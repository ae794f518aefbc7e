package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.model.Forecasts;

import org.junit.Test;

public class MainScreenTest extends AppTestCase {

    @Test
    public void firstStartFetchesTheLocationsForecast() throws Exception {
        acceptPrivacy();
        setLocation(46.52, 6.63);
        StreamActivity activity = startMain(StreamActivity.class, null);
        waitFor(() -> activity.getTitle().toString().endsWith(", Lausanne"));
        assertEquals("Lausanne", new AddressDao(context).getCurrentCity().getCity());
        Forecasts cached = new CumulationForecastDao(context).getBestForecast(new AddressDao(context).getCurrentCity());
        assertNotNull(cached);
        assertEquals(10, cached.getDayCount());
    }
}
