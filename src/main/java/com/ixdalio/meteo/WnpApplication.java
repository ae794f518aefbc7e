/*
 * Holds what outlives activities in one process. onCreate publishes the instance, sets up AppUtils
 * and fills Config.METEO_URL from resources when it is unset. The fetcher, video manager and media
 * player are created lazily by their getters and kept until cancelFetcher or destroyVideoManager
 * drops them. The ad view manager and stream ad view are plain slots that other code sets and
 * reads.
 */
package com.ixdalio.meteo;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.common.utils.AppUtils;
import com.ixdalio.meteo.util.Fetcher;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteocommon.AdViewManager;
import com.ixdalio.meteocommon.Config;

/**
 * The application: holds what outlives the activities (fetcher, video manager and its media
 * player, ad managers).
 */
public class WnpApplication extends Application {

    /**
     * Set in onCreate; null before the application is created.
     */
    private static WnpApplication instance;

    private Fetcher fetcher;
    private VideoManager videoManager;
    private MediaPlayer player;
    private AdViewManager adViewManager;
    private BannerAdView streamAdView;

    public static WnpApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtils.setContext(this);
        AppUtils.getInstance(this).readVersionCode(getPackageName());
        // Only fills a null value, so a URL set earlier keeps its value.
        if (Config.METEO_URL == null) {
            Config.METEO_URL = getString(com.ixdalio.meteocommon.R.string.meteo_url);
        }
    }

    public Fetcher getFetcher(Activity activity) {
        if (fetcher == null) {
            // Built from the first caller's activity; later calls return the same fetcher whatever
            // activity they pass.
            fetcher = new Fetcher(activity);
        }
        return fetcher;
    }

    /** Drops the answers still to come; the next getFetcher makes a new fetcher. */
    public void cancelFetcher() {
        if (fetcher != null) {
            // Cancelled and then cleared, so the next getFetcher builds a new one.
            fetcher.cancel();
            fetcher = null;
        }
    }

    public VideoManager getVideoManager(Activity activity) {
        if (videoManager == null) {
            // The activity argument is unused; the manager is built from the application.
            videoManager = new VideoManager(this);
        }
        return videoManager;
    }

    public void destroyVideoManager() {
        if (videoManager != null) {
            // Stops the manager and releases the player, then nulls both so the next getters build
            // new ones.
            videoManager.stop();
            videoManager = null;
        }
        if (player != null) {
            // A released MediaPlayer cannot be used again, so the field is cleared too.
            player.release();
            player = null;
        }
    }

    public MediaPlayer getPlayer(Activity activity) {
        if (player == null) {
            // One player is shared by every caller; the activity argument is unused.
            player = new MediaPlayer();
        }
        return player;
    }

    /** The surface the movie plays on, null to detach it. */
    public void setMediaPlayerDisplay(SurfaceView surfaceView) {
        // Does nothing before getPlayer has created a player.
        if (player != null) {
            player.setDisplay(surfaceView == null ? null : surfaceView.getHolder());
        }
    }

    public AdViewManager getAdViewManager() {
        return adViewManager;
    }

    public void setAdViewManager(AdViewManager adViewManager) {
        this.adViewManager = adViewManager;
    }

    public BannerAdView getStreamAdView() {
        return streamAdView;
    }

    public void setStreamAdView(BannerAdView streamAdView) {
        this.streamAdView = streamAdView;
    }
}
