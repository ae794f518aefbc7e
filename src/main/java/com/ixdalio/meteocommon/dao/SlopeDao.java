/*
 * Caches a city's slope list as a JSON array string under "slopes_<geonameid>"; reading turns each
 * array element back into a Slope.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Slope;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.function.Function;

public class SlopeDao extends Dao {

    public SlopeDao(Context context) {
        super(context);
    }

    /** Null when none are stored for the city. */
    public List<Slope> getSlopes(MeteoAddress address) {
        // The address must not be null, since its geonameid builds the key; an unparsable stored
        // value also yields null.
        return getList("slopes_" + address.getGeonameid(), new Function<JSONObject, Slope>() {
            public Slope apply(JSONObject json) {
                return new Slope(json);
            }
        });
    }

    public void saveSlopes(MeteoAddress address, JSONArray slopes) {
        putString("slopes_" + address.getGeonameid(), slopes.toString());
    }
}
