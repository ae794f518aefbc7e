/*
 * Caches a city's water list per language as a JSON array string under
 * "waters_<geonameid>_<lang>"; reading turns each element back into a Water.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Water;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.function.Function;

public class WaterDao extends Dao {

    public WaterDao(Context context) {
        super(context);
    }

    /** Null when none are stored for the city in that language. */
    public List<Water> getWaters(MeteoAddress address, String lang) {
        // The address must not be null, since its geonameid builds the key; a list saved in
        // another language is not found here.
        return getList("waters_" + address.getGeonameid() + "_" + lang, new Function<JSONObject, Water>() {
            public Water apply(JSONObject json) {
                return new Water(json);
            }
        });
    }

    public void saveWaters(MeteoAddress address, String lang, JSONArray waters) {
        putString("waters_" + address.getGeonameid() + "_" + lang, waters.toString());
    }
}
