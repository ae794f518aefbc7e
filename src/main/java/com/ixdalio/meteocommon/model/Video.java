package com.ixdalio.meteocommon.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A media item of the first day: a movie, an image (webcam) or a map (RadarVideo), with its
 * thumbnail.
 */
public class Video {

    protected String title;
    protected String thumbnail;
    protected String url;
    protected String type;

    public Video() {
    }

    public Video(JSONObject json) {
        title = json.optString("title", null);
        thumbnail = json.optString("thumbnail", null);
        url = json.optString("url", null);
        type = json.optString("type", "image");
    }

    /**
     * The animations and videos as FlashDao stores them. Null stays null.
     */
    public static List<Video> getVideosForFlashes(JSONArray flashes) {
        return getVideos(flashes);
    }

    public static List<Video> getVideosForWebcams(JSONArray webcams) {
        return getVideos(webcams);
    }

    public static List<Video> getVideosForMaps(List<RadarVideo> maps) {
        return maps == null ? null : new ArrayList<Video>(maps);
    }

    private static List<Video> getVideos(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<Video> videos = new ArrayList<Video>();
        for (int i = 0; i < array.length(); i++) {
            videos.add(new Video(array.optJSONObject(i)));
        }
        return videos;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    /** True for a movie, false for a still image. */
    public boolean isMovie() {
        return "movie".equals(type);
    }
}
