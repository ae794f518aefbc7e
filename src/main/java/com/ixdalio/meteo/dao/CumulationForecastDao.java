package com.ixdalio.meteo.dao;

import android.content.Context;

import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;

/**
 * The forecasts in periods of cumulation hours that the day pages show.
 */
public class CumulationForecastDao extends ForecastDao {

    public CumulationForecastDao(Context context) {
        super(context);
    }

    /** The stored forecast of the city, null when there is none. */
    public Forecasts getBestForecast(MeteoAddress address) {
        return getForecast(address);
    }
}
