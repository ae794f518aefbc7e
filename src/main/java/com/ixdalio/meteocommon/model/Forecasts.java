package com.ixdalio.meteocommon.model;

import com.ixdalio.meteocommon.util.MeteoTextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * The forecast of a city for its days, as the server sent it. It keeps its JSON, which the DAOs
 * store as is.
 */
public class Forecasts {

    /** A forecast older than one hour is fetched again. */
    public static final long VALIDITY = 3600000;

    private JSONObject json;
    private MeteoAddress address;
    private Date date;
    private Calendar startCalendar;
    private JSONArray days;

    public static Forecasts fromJson(JSONObject json) throws JSONException, ParseException {
        Forecasts forecasts = new Forecasts();
        forecasts.json = json;
        forecasts.address = MeteoAddress.fromJson(json.getJSONObject("address"));
        forecasts.date = MeteoTextUtil.parse("yyyy-MM-dd HH:mm:ss", json.getString("date"), forecasts.address.getTimeZone());
        forecasts.startCalendar = Calendar.getInstance();
        forecasts.startCalendar.setTime(MeteoTextUtil.parse("yyyy-MM-dd", json.getString("start"), null));
        forecasts.days = json.getJSONArray("days");
        return forecasts;
    }

    public JSONObject getJson() {
        return json;
    }

    public boolean isOutOfDate() {
        return date.getTime() + VALIDITY < System.currentTimeMillis();
    }

    public MeteoAddress getAddress() {
        return address;
    }

    public int getDayCount() {
        return days.length();
    }

    public Calendar getStartCalendar() {
        return (Calendar) startCalendar.clone();
    }

    /** Hours per period. */
    public int getCumulation() {
        return json.optInt("cumulation", 3);
    }

    public boolean isWinter() {
        return json.optBoolean("winter");
    }

    /**
     * Null when there is no day at that index.
     */
    public DayForecast getDayForecast(int index) {
        if (index < 0 || index >= days.length()) {
            return null;
        }
        return new DayForecast(days.optJSONObject(index));
    }
}
