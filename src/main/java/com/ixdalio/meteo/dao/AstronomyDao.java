package com.ixdalio.meteo.dao;

import android.content.Context;

import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteocommon.dao.Dao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * The sun and moon times of a city, one entry a day from today.
 */
public class AstronomyDao extends Dao {

    public AstronomyDao(Context context) {
        super(context);
    }

    /**
     * Null when none are stored for the city, or when they do not start today in the city.
     */
    public List<Astronomy> getAstronomies(MeteoAddress address) {
        String key = "astronomy_" + address.getGeonameid();
        JSONArray array = getArray(key);
        String today = MeteoTextUtil.format("yyyy-MM-dd", new Date(), address.getTimeZone());
        if (array == null || array.length() == 0 || !today.equals(array.optJSONObject(0).optString("date"))) {
            return null;
        }
        return toList(array, new Function<JSONObject, Astronomy>() {
            public Astronomy apply(JSONObject json) {
                return new Astronomy(json);
            }
        });
    }

    public void saveAstronomies(MeteoAddress address, JSONArray astronomies) {
        putString("astronomy_" + address.getGeonameid(), astronomies.toString());
    }
}
