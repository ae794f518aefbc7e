package com.ixdalio.meteocommon.model;

import org.json.JSONObject;

/**
 * The weather bulletin of a country, in one language.
 */
public class Bulletin {

    private String title;
    private String text;

    public Bulletin(JSONObject json) {
        title = json.optString("title");
        text = json.optString("text");
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
