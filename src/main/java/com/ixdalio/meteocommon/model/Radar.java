/*
 * Reads a map object from a streaming Gson JsonReader into a RadarVideo, and holds that map's
 * frame URLs and frame times as two lists indexed alike. Parsing stops at the end of the current
 * object and leaves endObject to the caller, as RadarVideo.fromJson does. loadDate is not read
 * from JSON; it stays null until setLoadDate is called. The getters return the lists themselves,
 * not copies.
 */
package com.ixdalio.meteocommon.model;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The frames of a map in time order (image URL and time of each), and when they were loaded.
 */
public class Radar {

    private List<String> frameUrls = new ArrayList<String>();
    private List<Date> frameTimes = new ArrayList<Date>();
    private Calendar loadDate;

    /**
     * Reads a map object (the reader is inside it and is left at its end). Its frames, when it has
     * some, make its radar.
     */
    public static RadarVideo getMapFromJsonReader(Context context, JsonReader reader, String mapid) throws IOException, ParseException {
        RadarVideo map = new RadarVideo();
        // The caller's mapid is the default; a "mapid" key in the JSON replaces it.
        map.setMapid(mapid);
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("mapid")) {
                map.setMapid(reader.nextString());
            } else if (name.equals("title")) {
                map.setTitle(reader.nextString());
            } else if (name.equals("thumbnail")) {
                map.setThumbnail(reader.nextString());
            } else if (name.equals("date")) {
                // A null zone parses in the device's zone, the same way RadarVideo.getJson formats
                // the date.
                map.setDate(MeteoTextUtil.parse("yyyy-MM-dd HH:mm:ss", reader.nextString(), null));
            } else if (name.equals("frames")) {
                // A new Radar is made only for a "frames" key, so a map without frames keeps a
                // null radar.
                Radar radar = new Radar();
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String frameName = reader.nextName();
                        // Times and URLs are added to separate lists, so index i pairs them only
                        // when every frame has both keys.
                        if (frameName.equals("time")) {
                            // A badly formed time throws ParseException, which aborts the whole
                            // map.
                            radar.frameTimes.add(MeteoTextUtil.parse("yyyy-MM-dd HH:mm:ss", reader.nextString(), null));
                        } else if (frameName.equals("url")) {
                            radar.frameUrls.add(reader.nextString());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
                map.setRadar(radar);
            } else {
                // skipValue consumes the whole value of an unknown key, nested ones included,
                // leaving the reader at the next name.
                reader.skipValue();
            }
        }
        return map;
    }

    public List<String> getFrameUrls() {
        return frameUrls;
    }

    public List<Date> getFrameTimes() {
        return frameTimes;
    }

    public Calendar getLoadDate() {
        return loadDate;
    }

    public void setLoadDate(Calendar loadDate) {
        this.loadDate = loadDate;
    }
}
