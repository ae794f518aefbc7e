/*
 * Stores one radar per file as UTF-8 JSON: a "frames" array of url and time objects and a
 * "loadDate", all dates as DATE_FORMAT text. It does not use preferences; the context is ignored
 * and the caller picks the file.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.util.MeteoTextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

/**
 * A radar in a file of its own: its frames and its load date, as JSON.
 */
public class RadarDao {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public RadarDao(Context context) {
    }

    /** Null when the file is missing or unreadable. */
    public Radar getRadar(File file) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Radar radar = new Radar();
            Calendar loadDate = Calendar.getInstance();
            loadDate.setTime(MeteoTextUtil.parse(DATE_FORMAT, json.getString("loadDate"), null));
            radar.setLoadDate(loadDate);
            JSONArray frames = json.getJSONArray("frames");
            // URLs and times are appended together, so index i in both lists belongs to the same
            // frame.
            for (int i = 0; i < frames.length(); i++) {
                radar.getFrameUrls().add(frames.getJSONObject(i).getString("url"));
                radar.getFrameTimes().add(MeteoTextUtil.parse(DATE_FORMAT, frames.getJSONObject(i).getString("time"), null));
            }
            return radar;
        } catch (Exception e) {
            // A missing file, bad JSON, a missing key or an unparsable date all give null, so a
            // partly filled radar is never returned.
            return null;
        }
    }

    /** A null radar or a failed write leaves no file. */
    public void saveRadar(Radar radar, File file) {
        try {
            JSONArray frames = new JSONArray();
            // The time at each URL's index is read; a times list shorter than the URL list throws,
            // which ends in the delete below.
            for (int i = 0; i < radar.getFrameUrls().size(); i++) {
                frames.put(new JSONObject().put("url", radar.getFrameUrls().get(i))
                        .put("time", MeteoTextUtil.format(DATE_FORMAT, radar.getFrameTimes().get(i), null)));
            }
            JSONObject json = new JSONObject().put("frames", frames)
                    .put("loadDate", MeteoTextUtil.format(DATE_FORMAT, radar.getLoadDate().getTime(), null));
            // Creates the parent directories so that saving into a folder that does not exist yet
            // still works.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure, including a null radar, removes the file, so a later getRadar finds no
            // radar rather than an old or half-written one.
            file.delete();
        }
    }
}
