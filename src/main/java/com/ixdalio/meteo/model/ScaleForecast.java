package com.ixdalio.meteo.model;

import org.json.JSONObject;

/**
 * The level of one pollen or pollutant on its scale (1 to max).
 */
public class ScaleForecast {

    private String name;
    private int level;

    public ScaleForecast(JSONObject json) {
        name = json.optString("name");
        level = json.optInt("level");
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }
}
