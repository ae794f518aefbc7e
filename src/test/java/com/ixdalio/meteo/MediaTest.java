/*
 * Tests the media part of the main screen. Webcam, animation, flash and map lists are fetched,
 * stored in their DAOs and shown as thumbnail items. Choosing an item and turning to landscape
 * shows it fullscreen as a playing movie, a still image or timed radar frames. The file also tests
 * MapDao storage and a failing Fetcher.fetchMap. The controller field holds the screen under test
 * and is set by startLausanne or directly. content, item and chooseAndTurn all read it. The chosen
 * video and the media player are read through the application instance.
 */
package com.ixdalio.meteo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.VideoView;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteo.util.Fetcher;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteo.view.ImageFullscreenLayout;
import com.ixdalio.meteo.view.MainVideoView;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Video;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MediaTest extends AppTestCase {

    /**
     * The activity controller of the screen under test, recreated when the orientation changes.
     */
    private ActivityController<StreamActivity> controller;

    /**
     * Starts Lausanne's main screen twice (the first start fetches the forecast, the next loads
     * the side data) and waits until its four media lists are stored and shown.
     */
    private List<Video> startLausanne() throws Exception {
        acceptPrivacy();
        setLocation(46.52, 6.63);
        startMain(StreamActivity.class, null);
        controller = Robolectric.buildActivity(StreamActivity.class).setup();
        FlashDao flashDao = new FlashDao(context);
        WebcamDao webcamDao = new WebcamDao(context);
        MapDao mapDao = new MapDao(context);
        // Waits until all four lists are stored; the maps list must be the one saved for this
        // city's geonameid.
        waitFor(() -> flashDao.getFlashes("animation") != null && flashDao.getFlashes("flash") != null
                && webcamDao.getWebcams() != null && "2659994".equals(mapDao.getMapsGeonameid()));
        // Videos are listed as webcams, then animations, flashes and maps, so index 0 is a webcam
        // whenever any webcam exists.
        List<Video> videos = new ArrayList<>(Video.getVideosForWebcams(webcamDao.getWebcams()));
        videos.addAll(Video.getVideosForFlashes(flashDao.getFlashes("animation")));
        videos.addAll(Video.getVideosForFlashes(flashDao.getFlashes("flash")));
        videos.addAll(Video.getVideosForMaps(mapDao.getMaps()));
        for (Video video : videos) {
            // Every title must be on screen before the list is returned.
            waitFor(() -> item(video.getTitle()) != null);
        }
        return videos;
    }

    private View content() {
        return controller.get().getWindow().getDecorView();
    }

    /** The diapositive (thumbnail and title) whose title is the given one. */
    private View item(String title) {
        View text = find(content(), v -> v instanceof TextView && title.equals(((TextView) v).getText().toString()));
        // The title's parent is the whole item; null when no view shows that title.
        return text == null ? null : (View) text.getParent();
    }

    private VideoManager manager() {
        return WnpApplication.getInstance().getVideoManager(null);
    }

    /** Chooses the item, waits for its still image if it has one, then turns the screen. */
    private void chooseAndTurn(Video video) throws Exception {
        item(video.getTitle()).performClick();
        assertEquals(video.getTitle(), manager().getVideo().getTitle());
        String image = manager().getImageLocalPath();
        // The path is read before waiting; a null path means the video has no still image and
        // there is nothing to wait for.
        waitFor(() -> image == null || new File(image).exists());
        // The screen does not fix its orientation, so the landscape view comes from the
        // configuration change below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().getRequestedOrientation());
        // Adding the land qualifier and recreating the activity simulates turning the device.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAreFetchedStoredAndShownWithThumbnails() throws Exception {
        List<Video> videos = startLausanne();
        assertEquals(7, videos.size());
        assertEquals("CH", new FlashDao(context).getAnimationCountry());
        for (Video video : videos) {
            ImageView thumbnail = (ImageView) ((ViewGroup) item(video.getTitle())).getChildAt(0);
            waitFor(() -> thumbnail.getDrawable() != null);
        }
    }

    @Test
    public void aMoviePlaysInLandscapeUntilBack() throws Exception {
        Video movie = startLausanne().stream().filter(Video::isMovie).findFirst().get();
        // Registers the movie URL with ShadowMediaPlayer, 5000 ms long and with no preparation
        // delay, so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        chooseAndTurn(movie);
        assertNotNull(find(content(), v -> v instanceof VideoView));
        MediaPlayer player = WnpApplication.getInstance().getPlayer(null);
        assertTrue(player.isPlaying());

        // Back stops playback, clears the chosen video and brings the day view back.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isPlaying());
        assertNull(manager().getVideo());
        assertNotNull(controller.get().findViewById(R.id.mainlayout));
    }

    @Test
    public void aWebcamShowsItsImageInLandscape() throws Exception {
        chooseAndTurn(startLausanne().get(0));
        ImageFullscreenLayout layout = (ImageFullscreenLayout) find(content(), v -> v instanceof ImageFullscreenLayout);
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
    }

    @Test
    public void aStoredMapWithoutRadarIsFetchedAndPlaysItsFrames() throws Exception {
        Video map = startLausanne().stream().filter(v -> v instanceof RadarVideo).findFirst().get();
        // Maps in the stored list carry no radar yet, so choosing one must fetch it.
        assertNull(((RadarVideo) map).getRadar());
        chooseAndTurn(map);
        waitFor(() -> find(content(), v -> v instanceof MainVideoView) != null && manager().getRadar() != null);
        MainVideoView view = (MainVideoView) find(content(), v -> v instanceof MainVideoView);
        // In the map view, child 1 is the frame time label and child 2 the play/pause button.
        TextView time = (TextView) view.getChildAt(1);
        waitFor(() -> time.length() > 0);
        String first = time.getText().toString();
        // 500 ms of looper time must move the animation on to a frame with another time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(first, time.getText().toString());
        assertNotNull(new MapDao(context).getRadarForMapid(((RadarVideo) map).getMapid()));

        ImageButton button = (ImageButton) view.getChildAt(2);
        button.performClick();
        String paused = time.getText().toString();
        // After pausing, two more seconds of looper time leave the frame time unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(paused, time.getText().toString());
    }

    @Test
    public void aViewedMapIsStoredBesideTheMapsList() throws Exception {
        Video map = startLausanne().stream().filter(v -> v instanceof RadarVideo).findFirst().get();
        List<String> titles = new MapDao(context).getMaps().stream().map(Video::getTitle).sorted().toList();
        chooseAndTurn(map);
        waitFor(() -> manager().getRadar() != null);
        // Viewing a map stores its radar without adding, removing or renaming entries in the maps
        // list.
        assertEquals(titles, new MapDao(context).getMaps().stream().map(Video::getTitle).sorted().toList());
    }

    @Test
    public void aMapThatFailsToLoadIsGivenUpForTheDayView() throws Exception {
        Video map = startLausanne().stream().filter(v -> v instanceof RadarVideo).findFirst().get();
        // With the server unreachable, loading the chosen map fails and the chosen video is
        // cleared, leaving the day view.
        Config.METEO_URL = "http://127.0.0.1:1/meteo";
        chooseAndTurn(map);
        waitFor(() -> manager().getVideo() == null);
        assertNotNull(controller.get().findViewById(R.id.mainlayout));
    }

    @Test
    public void aMoviePlaysOnWhenTheUserComesBack() throws Exception {
        Video movie = startLausanne().stream().filter(Video::isMovie).findFirst().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getUrl()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        chooseAndTurn(movie);
        // Pausing and resuming keeps the movie playing, while turning back to portrait stops it.
        controller.pause().resume();
        assertTrue(WnpApplication.getInstance().getPlayer(null).isPlaying());
        RuntimeEnvironment.setQualifiers("+port");
        controller.recreate();
        assertFalse(WnpApplication.getInstance().getPlayer(null).isPlaying());
    }

    private static RadarVideo map(String mapid, String frames) throws Exception {
        // Builds a map from JSON; frames is appended as raw JSON, so it must be empty or start
        // with a comma.
        return RadarVideo.fromJson("{\"mapid\":\"" + mapid + "\",\"title\":\"Radar\",\"thumbnail\":\"http://127.0.0.1:1/t.png\"" + frames + "}");
    }

    /**
     * Runs the work on its own thread and joins it, so the writes have finished before the test
     * goes on.
     */
    private static void onThread(Runnable runnable) throws Exception {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }

    @Test
    public void aMapNotStoredOrWithAStaleRadarIsFetched() throws Exception {
        acceptPrivacy();
        new AddressDao(context).saveCurrentCity(MeteoAddress.fromJson(new JSONObject(
                "{\"geonameid\":\"2659994\",\"city\":\"Lausanne\",\"country\":\"CH\",\"utcOffset\":60}")));
        // A map without radar is chosen before the landscape screen is built, so that screen opens
        // on the map and fetches its radar.
        manager().setVideo(map("radar_ch", ""), 60);
        RuntimeEnvironment.setQualifiers("+land");
        controller = Robolectric.buildActivity(StreamActivity.class).setup();
        waitFor(() -> manager().getRadar() != null);
        assertNotNull(find(content(), v -> v instanceof MainVideoView));

        RadarVideo stale = map("sat_eu", ",\"frames\":[{\"time\":\"2026-01-01 10:00:00\",\"url\":\"http://127.0.0.1:1/r.png\"}]");
        Calendar loadDate = Calendar.getInstance();
        // A radar loaded eleven minutes ago counts as stale here, so choosing this map must fetch
        // it again even though it is stored.
        loadDate.add(Calendar.MINUTE, -11);
        stale.getRadar().setLoadDate(loadDate);
        onThread(() -> new MapDao(context).saveMap(stale));
        manager().setVideo(map("sat_eu", ""), 60);
        controller.recreate();
        // A load date within the last minute proves the radar came from a new fetch and not from
        // the stored copy.
        long fetchedAfter = System.currentTimeMillis() - 60000;
        waitFor(() -> manager().getRadar() != null && manager().getRadar().getLoadDate().getTimeInMillis() > fetchedAfter);
        // The fetched radar has six frames.
        assertEquals(6, manager().getRadar().getFrameUrls().size());
        assertTrue(new MapDao(context).getRadarForMapid("sat_eu").getLoadDate().getTimeInMillis() > fetchedAfter);
    }

    @Test
    public void mapDaoSavesListsFindsAndDeletesMaps() throws Exception {
        MapDao dao = new MapDao(context);
        RadarVideo withRadar = map("7", ",\"frames\":[{\"time\":\"2026-01-01 10:00:00\",\"url\":\"http://x/r1.png\"}]");
        withRadar.getRadar().setLoadDate(Calendar.getInstance());
        List<RadarVideo> maps = Arrays.asList(map("1", ""), map("4", ""));
        onThread(() -> {
            dao.saveMaps("2659994", maps);
            dao.saveMap(withRadar);
        });
        // Two maps from saveMaps plus the one added by saveMap give three.
        assertEquals(3, dao.getMaps().size());
        assertEquals("2659994", dao.getMapsGeonameid());
        assertNotNull(dao.getMapsUpdatedDate());
        assertNull(dao.getMapByMapid("4").getRadar());
        RadarVideo found = dao.getMapByMapid("7");
        assertEquals(Arrays.asList("http://x/r1.png"), found.getRadar().getFrameUrls());
        assertEquals(withRadar.getRadar().getFrameTimes(), found.getRadar().getFrameTimes());
        // An unknown map id gives null.
        assertNull(dao.getMapByMapid("9"));

        // Deleting clears the list, its geonameid and the stored radars.
        onThread(dao::deleteMaps);
        assertTrue(dao.getMaps().isEmpty());
        assertNull(dao.getMapsGeonameid());
        assertNull(dao.getRadarForMapid("7"));
    }

    @Test
    public void aMapThatCannotBeLoadedReportsFailure() throws Exception {
        Config.METEO_URL = "http://127.0.0.1:1/meteo";
        // A one-element array lets the anonymous listener hand its result back to the test.
        Object[] failure = {null};
        new Fetcher(context).fetchMap("1", new TaskListener() {
            @Override
            public void onSucceed(Object result) {
                failure[0] = "succeeded";
            }

            @Override
            public void onFailed(Object error) {
                failure[0] = error;
            }

            @Override
            public void onCancelled() {
                failure[0] = "cancelled";
            }
        });
        waitFor(() -> failure[0] != null);
        // An unreachable server is reported through onFailed with the error 0, and no radar is
        // stored for the map.
        assertEquals(0, failure[0]);
        assertNull(new MapDao(context).getRadarForMapid("1"));
    }
}
