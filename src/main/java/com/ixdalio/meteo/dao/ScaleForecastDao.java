/*
 * Stores the pollen or pollutant levels of a city per language as JSON text, with the time of each
 * save, and reads them back as ScaleForecast lists. The list and its date share one key built from
 * type, city and language, the date's key adding "_date". A save and a later getDate or
 * getScaleForecasts call must therefore get the same three values.
 */
package com.ixdalio.meteo.dao;

import android.content.Context;

import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteocommon.dao.Dao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Pollens ("pollen") and pollutants ("pollutant") of a city in a language, with when they were
 * stored.
 */
public class ScaleForecastDao extends Dao {

    public ScaleForecastDao(Context context) {
        super(context);
    }

    /**
     * Example: geonameid 42, type "pollen" and lang "fr" give "scale_pollen_42_fr". Another type
     * or language is a separate entry.
     */
    private static String getKey(MeteoAddress address, String type, String lang) {
        return "scale_" + type + "_" + address.getGeonameid() + "_" + lang;
    }

    public Date getDate(MeteoAddress address, String type, String lang) {
        return getDate(getKey(address, type, lang) + "_date");
    }

    public List<ScaleForecast> getScaleForecasts(MeteoAddress address, String type, String lang) {
        return getList(getKey(address, type, lang), new Function<JSONObject, ScaleForecast>() {
            public ScaleForecast apply(JSONObject json) {
                return new ScaleForecast(json);
            }
        });
    }

    public void saveScaleForecasts(MeteoAddress address, String type, String lang, JSONArray scales) {
        putString(getKey(address, type, lang), scales.toString());
        // The date is the device's clock at the time of the save.
        putDate(getKey(address, type, lang) + "_date", new Date());
    }
}
