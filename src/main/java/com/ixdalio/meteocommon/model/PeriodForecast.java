/*
 * Wraps one period's JSON object and reads each value by key on every call. A missing key gives 0,
 * 0.0 or an empty string instead of an exception. The object is kept by reference, so later
 * changes to it show through the getters.
 */
package com.ixdalio.meteocommon.model;

import org.json.JSONObject;

/**
 * The forecast of one period of a day (cumulation hours from getHour). Temperatures in degrees
 * Celsius, speeds in km/h, limits in metres, rain in mm, pressure in hPa.
 */
public class PeriodForecast {

    private JSONObject json;

    public PeriodForecast(JSONObject json) {
        this.json = json;
    }

    public int getHour() {
        // With eight periods, DayForecast.getCumulation gives 24 / 8 = 3 hours, so a period with
        // hour 6 covers 6 to 9.
        return json.optInt("hour");
    }

    public int getSymbol() {
        return json.optInt("symbol");
    }

    public int getTemperature() {
        return json.optInt("temp");
    }

    public int getFeltTemperature() {
        return json.optInt("felt");
    }

    public int getTemperatureMin() {
        return json.optInt("tmin");
    }

    public int getTemperatureMax() {
        return json.optInt("tmax");
    }

    public String getWindDirection() {
        return json.optString("windDir");
    }

    public int getWindSpeed() {
        return json.optInt("wind");
    }

    public int getWindGusts() {
        return json.optInt("gusts");
    }

    public int getFreezingLimit() {
        return json.optInt("freezing");
    }

    public int getSnowLimit() {
        return json.optInt("snow");
    }

    public int getFogLimit() {
        return json.optInt("fog");
    }

    public int getRainProbability() {
        return json.optInt("rainProb");
    }

    public double getRain() {
        // Unlike the int getters, this one passes an explicit fallback of 0, because org.json's
        // optDouble otherwise returns NaN for a missing key.
        return json.optDouble("rain", 0);
    }

    public int getHumidity() {
        return json.optInt("humidity");
    }

    public int getReliability() {
        return json.optInt("reliability");
    }

    public int getPressure() {
        return json.optInt("pressure");
    }

    public String getText() {
        // With no fallback, optString returns an empty string when the key is absent.
        return json.optString("text");
    }
}
