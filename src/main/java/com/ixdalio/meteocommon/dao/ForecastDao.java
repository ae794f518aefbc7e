package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONObject;

/**
 * The last forecast of each city.
 */
public class ForecastDao extends Dao {

    public ForecastDao(Context context) {
        super(context);
    }

    public void saveForecast(Forecasts forecasts) {
        putString("forecast_" + forecasts.getAddress().getGeonameid(), forecasts.getJson().toString());
    }

    /** Null when none is stored for the city. */
    public Forecasts getForecast(MeteoAddress address) {
        JSONObject json = address == null ? null : getObject("forecast_" + address.getGeonameid());
        try {
            return json == null ? null : Forecasts.fromJson(json);
        } catch (Exception e) {
            return null;
        }
    }

    /** The forecast of the current city. */
    public Forecasts getForecasts() {
        return getForecast(new AddressDao(context).getCurrentCity());
    }
}
