package com.ixdalio.meteocommon.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forecast of one day: its summary values and its periods in time order.
 */
public class DayForecast {

    private JSONObject json;
    private JSONArray periods;

    public DayForecast(JSONObject json) {
        this.json = json;
        this.periods = json.optJSONArray("periods");
    }

    /**
     * Null when the day has no period at that index.
     */
    public PeriodForecast getPeriodForecast(int index) {
        if (periods == null || index < 0 || index >= periods.length()) {
            return null;
        }
        return new PeriodForecast(periods.optJSONObject(index));
    }

    public int getPeriodCount() {
        return periods == null ? 0 : periods.length();
    }

    /** Hours per period: the day's 24 hours shared among its periods. */
    public int getCumulation() {
        return 24 / Math.max(1, getPeriodCount());
    }

    public int getTemperatureMin() {
        return json.optInt("tmin");
    }

    public int getTemperatureMax() {
        return json.optInt("tmax");
    }

    public double getRain() {
        return json.optDouble("rain", 0);
    }

    public int getWindSpeed() {
        return json.optInt("wind");
    }

    public String getText() {
        return json.optString("text");
    }
}
