package com.ixdalio.meteocommon.model;

import org.json.JSONObject;

/**
 * The temperature of a lake, a river or a pool, in degrees Celsius.
 */
public class Water {

    private String type;
    private String name;
    private double temperature;

    public Water(JSONObject json) {
        type = json.optString("type");
        name = json.optString("name");
        temperature = json.optDouble("temperature", 0);
    }

    /** "lake", "river" or "pool". */
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public double getTemperature() {
        return temperature;
    }
}
