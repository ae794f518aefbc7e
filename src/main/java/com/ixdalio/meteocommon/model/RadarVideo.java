package com.ixdalio.meteocommon.model;

import com.google.gson.stream.JsonReader;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Date;

/**
 * A map: its id and title, and its radar (the frames) once loaded.
 */
public class RadarVideo extends Video {

    private String mapid;
    private Radar radar;
    private Date date;

    /**
     * Reads the JSON that getJson writes (the same shape as the server's map object).
     */
    public static RadarVideo fromJson(String json) throws IOException, ParseException {
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.beginObject();
        RadarVideo map = Radar.getMapFromJsonReader(null, reader, null);
        reader.endObject();
        return map;
    }

    /**
     * The map without its radar, which RadarDao keeps in a file of its own.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject().put("mapid", mapid).put("title", title).put("thumbnail", thumbnail);
        if (date != null) {
            json.put("date", MeteoTextUtil.format("yyyy-MM-dd HH:mm:ss", date, null));
        }
        return json;
    }

    public String getMapid() {
        return mapid;
    }

    public void setMapid(String mapid) {
        this.mapid = mapid;
    }

    public Radar getRadar() {
        return radar;
    }

    public void setRadar(Radar radar) {
        this.radar = radar;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
