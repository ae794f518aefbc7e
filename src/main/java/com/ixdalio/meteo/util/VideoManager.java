package com.ixdalio.meteo.util;

import android.content.Context;

import com.ixdalio.android.Playable;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Video;

/**
 * The media item chosen on the first day, kept across activities: the fullscreen player plays it
 * when the screen turns to landscape. Rotation is allowed while one is chosen.
 */
public class VideoManager {

    private final Context context;
    private Video video;
    private Integer utcOffset;
    private Rotatable rotatable;
    private Playable playable;

    public VideoManager(Context context) {
        this.context = context;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * utcOffset: the city's, in minutes, for the times of a map's frames.
     */
    public void setVideo(Video video, Integer utcOffset) {
        this.video = video;
        this.utcOffset = utcOffset;
        if (rotatable != null) {
            rotatable.enableRotation(video != null);
        }
    }

    public void setRotatable(Rotatable rotatable) {
        this.rotatable = rotatable;
    }

    public boolean isRotationEnabled() {
        return video != null;
    }

    /** The movie's URL, null when the item is not a movie. */
    public String getMovie() {
        return video != null && !(video instanceof RadarVideo) && video.isMovie() ? video.getUrl() : null;
    }

    /** The still image to show, null when the item is not one. */
    public String getImageLocalPath() {
        return video != null && !(video instanceof RadarVideo) && !video.isMovie() ? video.getUrl() : null;
    }

    public boolean hasImageBackground() {
        return false;
    }

    public Radar getRadar() {
        return video instanceof RadarVideo ? ((RadarVideo) video).getRadar() : null;
    }

    public void setMeteoPlayable(Playable playable) {
        this.playable = playable;
    }

    public void start() {
        if (playable != null) {
            playable.resume();
        }
    }

    public void resume() {
        start();
    }

    public void pause() {
        if (playable != null) {
            playable.pause();
        }
    }

    public void stop() {
        pause();
        playable = null;
    }

    /** Forgets the item, as for a new city. */
    public void reset() {
        stop();
        setVideo(null, null);
    }
}
