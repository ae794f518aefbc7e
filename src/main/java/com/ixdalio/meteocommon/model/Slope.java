package com.ixdalio.meteocommon.model;

import org.json.JSONObject;

/**
 * The slopes of a resort for one kind of sport, with how many are open.
 */
public class Slope {

    private String type;
    private String name;
    private int open;
    private int total;

    public Slope(JSONObject json) {
        type = json.optString("type");
        name = json.optString("name");
        open = json.optInt("open");
        total = json.optInt("total");
    }

    /** "ski", "crosscountry" or "toboggan". */
    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getOpen() {
        return open;
    }

    public int getTotal() {
        return total;
    }
}
