package com.ixdalio.meteo.model;

import org.json.JSONObject;

/**
 * Sun and moon times of one day, "HH:mm" in the city's time.
 */
public class Astronomy {

    private JSONObject json;

    public Astronomy(JSONObject json) {
        this.json = json;
    }

    public String getSunrise() {
        return json.optString("sunrise");
    }

    public String getSunset() {
        return json.optString("sunset");
    }

    public String getMoonrise() {
        return json.optString("moonrise");
    }

    public String getMoonset() {
        return json.optString("moonset");
    }
}
