/*
 * Caches a single webcam list, overwriting the previous city's, with the geonameid it belongs to
 * so callers can check it matches the shown city.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import org.json.JSONArray;

/**
 * The webcams of one city, as the server listed them.
 */
public class WebcamDao extends Dao {

    public WebcamDao(Context context) {
        super(context);
    }

    public String getWebcamsGeonameid() {
        return getString("webcams_geonameid");
    }

    public JSONArray getWebcams() {
        return getArray("webcams");
    }

    public void saveWebcams(String geonameid, JSONArray webcams) {
        putString("webcams", webcams.toString());
        putString("webcams_geonameid", geonameid);
    }
}
