package com.ixdalio.meteo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.Log;

import com.ixdalio.android.Playable;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Video;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The media item chosen on the first day, kept across activities: the fullscreen player plays it
 * when the screen turns to landscape. Rotation is allowed while one is chosen.
 */
public class VideoManager {

    private final Context context;
    private Video video;
    private Rotatable rotatable;
    private Playable playable;
    /** The movie that pause() paused, which resume() plays on in landscape, where it shows. */
    private boolean moviePaused;

    public VideoManager(Context context) {
        this.context = context;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * utcOffset: the city's, in minutes; a map's frames already come with the city's times.
     */
    public void setVideo(Video video, Integer utcOffset) {
        this.video = video;
        final String image = getImageUrl();
        if (image != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    download(context, image);
                }
            }).start();
        }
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

    /** A still image's URL, or a map's thumbnail, shown while its radar loads. */
    private String getImageUrl() {
        if (video instanceof RadarVideo) {
            return video.getThumbnail();
        }
        return video != null && !video.isMovie() ? video.getUrl() : null;
    }

    /** The file of the still image that setVideo downloads, null when the item is a movie. */
    public String getImageLocalPath() {
        String url = getImageUrl();
        return url == null ? null : getCacheFile(context, url).getPath();
    }

    private static File getCacheFile(Context context, String url) {
        return new File(context.getCacheDir(), "media/" + Integer.toHexString(url.hashCode()));
    }

    /** Downloads the URL into the cache unless it is there (off the UI thread); null on failure. */
    public static File download(Context context, String url) {
        File file = getCacheFile(context, url);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = NetworkUtil.getInputStreamForUrl(url)) {
                File part = File.createTempFile("media", null, file.getParentFile());
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                part.renameTo(file);
            } catch (IOException e) {
                Log.w("IDMOBILE", "VideoManager.download: " + url + " failed: " + e);
                return null;
            }
        }
        return file;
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
        if (moviePaused && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            moviePaused = false;
            getPlayer().start();
        }
    }

    /** Pauses the map, or the movie on the application's player. */
    public void pause() {
        if (playable != null) {
            playable.pause();
        }
        if (getMovie() != null && getPlayer().isPlaying()) {
            getPlayer().pause();
            moviePaused = true;
        }
    }

    public void stop() {
        pause();
        playable = null;
        moviePaused = false;
        if (getMovie() != null) {
            getPlayer().reset();
        }
    }

    private MediaPlayer getPlayer() {
        return ((WnpApplication) context).getPlayer(null);
    }

    /** Forgets the item, as for a new city. */
    public void reset() {
        stop();
        setVideo(null, null);
    }
}
