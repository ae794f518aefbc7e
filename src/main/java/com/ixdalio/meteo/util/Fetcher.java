/*
 * Sends each weather-server request on its own background thread and parses the answer's "content"
 * object there, usually saving it through a DAO. It then hands the result to a listener on the
 * main thread through a Handler. Every public fetch builds a query string, a Reader that turns the
 * content into a result, and a Delivery that calls the matching LoadListener or SearchInterface
 * method; request runs both. A failed request delivers null. All requests share the cancelled
 * flag: once cancel() runs, no delivery of this fetcher reaches a listener, while the storing done
 * by the readers still happens.
 */
package com.ixdalio.meteo.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.meteo.dao.AstronomyDao;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteo.dao.ScaleForecastDao;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.task.GetMapTask;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.dao.Dao;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.SlopeDao;
import com.ixdalio.meteocommon.dao.WaterDao;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.util.MeteoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Runs each request to the weather server on a background thread, stores what it got through the
 * DAO that the activity reads, and calls the listener on the UI thread. A cancelled fetcher
 * drops the answers still to come.
 */
public class Fetcher {

    /**
     * Callbacks run on the main thread. Apart from onNoForecastLoaded, each one receives null when
     * its request failed.
     */
    public interface LoadListener {

        void onNoForecastLoaded(Object error);

        void onNewForecastLoaded(Forecasts forecasts);

        void onWatersLoaded(List<Water> waters);

        void onSlopesLoaded(List<Slope> slopes);

        void onAnimationsLoaded(List<Video> animations);

        void onVideosLoaded(List<Video> videos);

        void onMapsLoaded(List<Video> maps);

        void onWebcamsLoaded(List<Video> webcams);

        void onBulletinLoaded(Bulletin bulletin);

        void onAstronomyLoaded(List<Astronomy> astronomies);

        void onPollensLoaded(List<ScaleForecast> scales);

        void onPollutantsLoaded(List<ScaleForecast> scales);
    }

    /** Reads the content of an answer (on the background thread) and gives what to deliver. */
    private interface Reader<T> {
        /**
         * Runs on the background thread. Any exception it throws turns the result into null.
         */
        T read(JSONObject content) throws Exception;
    }

    /** Delivers a result on the UI thread: null when the request failed. */
    private interface Delivery<T> {
        /**
         * Runs on the main thread, and only while the fetcher is not cancelled.
         */
        void deliver(T result);
    }

    private final Context context;
    /**
     * Bound to the main looper, so posted deliveries run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel() and read when each delivery runs. Nothing in this class sets it back to
     * false, so a cancelled fetcher stays silent, even for requests started after cancel().
     */
    private volatile boolean cancelled = false;
    /**
     * Set when fetch starts and cleared when its delivery runs or by cancel(). The other fetches
     * leave it alone.
     */
    private volatile boolean loading = false;

    public Fetcher(Context context) {
        // The application context is kept, so a long request thread does not hold on to the
        // activity that created the fetcher.
        this.context = context.getApplicationContext();
    }

    /** True while a forecast is being fetched. */
    public boolean isLoading() {
        return loading;
    }

    /**
     * Clears loading at once, because the pending forecast delivery that would clear it is now
     * dropped.
     */
    public void cancel() {
        cancelled = true;
        loading = false;
    }

    /**
     * The forecast of the device's location when there is no city, or when autolocation is on and
     * the city is the stored current one (the start's fetch); the city's when the location is
     * unknown. A city picked elsewhere is fetched as that city.
     */
    public void fetch(final MeteoAddress address, final boolean autolocation, final LoadListener listener) {
        loading = true;
        String query = null;
        // The device location is used when there is no address, or when autolocation is on and the
        // address equals the stored current city; && binds before ||. Example: autolocation true
        // with a city other than the current one gives null here, so that city's geonameid is
        // queried.
        Location location = address == null || autolocation && address.equals(new AddressDao(context).getCurrentCity()) ? getLocation() : null;
        if (location != null) {
            // A known location wins over the address, so the answer may be for another city than
            // the one passed.
            query = "cmd=forecast&lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
        } else if (address != null) {
            query = "cmd=forecast&geonameid=" + address.getGeonameid();
        }
        // The forecast uses the app's language from MeteoUtil. The bulletin, waters, slopes and
        // scales fetches take lang from their caller.
        request(query, MeteoUtil.getLanguage(context), new Reader<Forecasts>() {
            public Forecasts read(JSONObject content) throws Exception {
                // The forecast is only parsed here, not saved through a DAO as the other fetches
                // do.
                return Forecasts.fromJson(content.getJSONObject("forecast"));
            }
        }, new Delivery<Forecasts>() {
            public void deliver(Forecasts forecasts) {
                // Cleared before the listener runs, so isLoading() is already false inside the
                // callback.
                loading = false;
                if (forecasts == null) {
                    listener.onNoForecastLoaded(null);
                } else {
                    listener.onNewForecastLoaded(forecasts);
                }
            }
        });
    }

    /**
     * Returns the first non-null last known fix over the enabled providers, in the order the
     * manager lists them. No fresh fix is requested, so the result can be old, or null.
     */
    private Location getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                // A provider refused for lack of permission is skipped and the next one is tried.
                Log.w("IDMOBILE", "Fetcher.getLocation: no permission for " + provider);
            }
        }
        return null;
    }

    public void fetchAstronomy(final MeteoAddress address, final LoadListener listener) {
        request("cmd=astronomy&geonameid=" + address.getGeonameid(), MeteoUtil.getLanguage(context), new Reader<List<Astronomy>>() {
            public List<Astronomy> read(JSONObject content) throws Exception {
                JSONArray array = content.getJSONArray("astronomies");
                // The array is saved, then read back through AstronomyDao. The delivered list is
                // therefore what the DAO gives for the city, not a separate parse.
                new AstronomyDao(context).saveAstronomies(address, array);
                return new AstronomyDao(context).getAstronomies(address);
            }
        }, new Delivery<List<Astronomy>>() {
            public void deliver(List<Astronomy> astronomies) {
                listener.onAstronomyLoaded(astronomies);
            }
        });
    }

    public void fetchBulletin(final MeteoAddress address, final String lang, final LoadListener listener) {
        request("cmd=bulletin&geonameid=" + address.getGeonameid(), lang, new Reader<Bulletin>() {
            public Bulletin read(JSONObject content) throws Exception {
                // The bulletin is stored under the city and the passed language before it is
                // parsed for the delivery.
                new BulletinDao(context).saveBulletin(address, lang, content.getJSONObject("bulletin"));
                return new Bulletin(content.getJSONObject("bulletin"));
            }
        }, new Delivery<Bulletin>() {
            public void deliver(Bulletin bulletin) {
                listener.onBulletinLoaded(bulletin);
            }
        });
    }

    public void fetchAnimations(MeteoAddress address, String lang, final LoadListener listener) {
        // Animations and videos share fetchFlashes. Only the command, the stored type ("animation"
        // or "flash") and the listener method differ. Both are keyed by the city's country, not by
        // the city.
        fetchFlashes("animations", "animation", address.getCountryISO2(), lang, new Delivery<List<Video>>() {
            public void deliver(List<Video> animations) {
                listener.onAnimationsLoaded(animations);
            }
        });
    }

    public void fetchVideos(MeteoAddress address, String lang, final LoadListener listener) {
        fetchFlashes("videos", "flash", address.getCountryISO2(), lang, new Delivery<List<Video>>() {
            public void deliver(List<Video> videos) {
                listener.onVideosLoaded(videos);
            }
        });
    }

    private void fetchFlashes(String command, final String type, final String country, final String lang, Delivery<List<Video>> delivery) {
        request("cmd=" + command + "&country=" + country, lang, new Reader<List<Video>>() {
            public List<Video> read(JSONObject content) throws Exception {
                JSONArray videos = content.getJSONArray("videos");
                // Saved under type, country and language before the Video list is built from the
                // same array.
                new FlashDao(context).saveFlashes(type, country, lang, videos);
                return Video.getVideosForFlashes(videos);
            }
        }, delivery);
    }

    public void fetchWebcams(final MeteoAddress address, final LoadListener listener) {
        request("cmd=webcams&geonameid=" + address.getGeonameid(), MeteoUtil.getLanguage(context), new Reader<List<Video>>() {
            public List<Video> read(JSONObject content) throws Exception {
                JSONArray webcams = content.getJSONArray("webcams");
                // Webcams are stored under the geonameid only, with no language.
                new WebcamDao(context).saveWebcams(address.getGeonameid(), webcams);
                return Video.getVideosForWebcams(webcams);
            }
        }, new Delivery<List<Video>>() {
            public void deliver(List<Video> webcams) {
                listener.onWebcamsLoaded(webcams);
            }
        });
    }

    public void fetchMaps(final MeteoAddress address, final LoadListener listener) {
        request("cmd=maps&geonameid=" + address.getGeonameid(), MeteoUtil.getLanguage(context), new Reader<List<Video>>() {
            public List<Video> read(JSONObject content) throws Exception {
                JSONArray array = content.getJSONArray("maps");
                List<RadarVideo> maps = new ArrayList<RadarVideo>();
                for (int i = 0; i < array.length(); i++) {
                    // Each map object is turned back into text, because RadarVideo.fromJson takes
                    // a JSON string.
                    maps.add(RadarVideo.fromJson(array.getJSONObject(i).toString()));
                }
                MapDao mapDao = new MapDao(context);
                // deleteMaps takes no city and runs before saveMaps, so whatever it clears is
                // replaced by this city's list.
                mapDao.deleteMaps();
                mapDao.saveMaps(address.getGeonameid(), maps);
                return Video.getVideosForMaps(maps);
            }
        }, new Delivery<List<Video>>() {
            public void deliver(List<Video> maps) {
                listener.onMapsLoaded(maps);
            }
        });
    }

    public void fetchWaters(final MeteoAddress address, final String lang, final LoadListener listener) {
        request("cmd=waters&geonameid=" + address.getGeonameid(), lang, new Reader<List<Water>>() {
            public List<Water> read(JSONObject content) throws Exception {
                // Waters are stored per city and language. The array is read from content twice:
                // once to save it, once to build the Water list.
                new WaterDao(context).saveWaters(address, lang, content.getJSONArray("waters"));
                return Dao.toList(content.getJSONArray("waters"), new Function<JSONObject, Water>() {
                    public Water apply(JSONObject json) {
                        return new Water(json);
                    }
                });
            }
        }, new Delivery<List<Water>>() {
            public void deliver(List<Water> waters) {
                listener.onWatersLoaded(waters);
            }
        });
    }

    public void fetchSlopes(final MeteoAddress address, String lang, final LoadListener listener) {
        request("cmd=slopes&geonameid=" + address.getGeonameid(), lang, new Reader<List<Slope>>() {
            public List<Slope> read(JSONObject content) throws Exception {
                // Slopes are saved under the city only, though lang is sent with the request.
                new SlopeDao(context).saveSlopes(address, content.getJSONArray("slopes"));
                return Dao.toList(content.getJSONArray("slopes"), new Function<JSONObject, Slope>() {
                    public Slope apply(JSONObject json) {
                        return new Slope(json);
                    }
                });
            }
        }, new Delivery<List<Slope>>() {
            public void deliver(List<Slope> slopes) {
                listener.onSlopesLoaded(slopes);
            }
        });
    }

    public void fetchPollens(MeteoAddress address, String lang, final LoadListener listener) {
        fetchScales("pollen", address, lang, new Delivery<List<ScaleForecast>>() {
            public void deliver(List<ScaleForecast> pollens) {
                listener.onPollensLoaded(pollens);
            }
        });
    }

    public void fetchPollutants(MeteoAddress address, String lang, final LoadListener listener) {
        fetchScales("pollutant", address, lang, new Delivery<List<ScaleForecast>>() {
            public void deliver(List<ScaleForecast> pollutants) {
                listener.onPollutantsLoaded(pollutants);
            }
        });
    }

    private void fetchScales(final String type, final MeteoAddress address, final String lang, Delivery<List<ScaleForecast>> delivery) {
        // The command is the type plus "s": "pollen" gives cmd=pollens and "pollutant" gives
        // cmd=pollutants. ScaleForecastDao keys the stored array on the type without the "s".
        request("cmd=" + type + "s&geonameid=" + address.getGeonameid(), lang, new Reader<List<ScaleForecast>>() {
            public List<ScaleForecast> read(JSONObject content) throws Exception {
                new ScaleForecastDao(context).saveScaleForecasts(address, type, lang, content.getJSONArray("scales"));
                return Dao.toList(content.getJSONArray("scales"), new Function<JSONObject, ScaleForecast>() {
                    public ScaleForecast apply(JSONObject json) {
                        return new ScaleForecast(json);
                    }
                });
            }
        }, delivery);
    }

    /** Downloads a map with its radar (GetMapTask). */
    public void fetchMap(String mapid, TaskListener listener) {
        // This goes through GetMapTask and its TaskListener, so this class's cancelled flag is not
        // checked for its result.
        new GetMapTask(context, mapid, listener).execute();
    }

    /**
     * The cities found are given to the search menu (an empty list when the search fails, or has
     * no text: nothing was searched yet).
     */
    public void search(SearchInterface.Search search, final SearchInterface searchInterface) {
        // A null text means nothing was searched yet. The empty list is set at once, on the
        // caller's thread, with no request.
        if (search.text == null) {
            searchInterface.setSearchResult(new ArrayList<MeteoAddress>());
            return;
        }
        // The user's text is URL-encoded as UTF-8. A null country is sent as an empty value.
        request("cmd=search&text=" + URLEncoder.encode(search.text, StandardCharsets.UTF_8)
                + "&country=" + (search.country == null ? "" : search.country), search.language, new Reader<List<MeteoAddress>>() {
            public List<MeteoAddress> read(JSONObject content) throws Exception {
                return Dao.toList(content.getJSONArray("addresses"), new Function<JSONObject, MeteoAddress>() {
                    public MeteoAddress apply(JSONObject json) {
                        return MeteoAddress.fromJson(json);
                    }
                });
            }
        }, new Delivery<List<MeteoAddress>>() {
            public void deliver(List<MeteoAddress> addresses) {
                // A failed search shows as an empty result instead of null, so the search menu
                // always receives a list.
                searchInterface.setSearchResult(addresses == null ? new ArrayList<MeteoAddress>() : addresses);
            }
        });
    }

    /**
     * GETs the query on a background thread, reads the envelope's content there, then delivers on
     * the UI thread (null on any failure), unless cancelled meanwhile.
     */
    private <T> void request(final String query, final String lang, final Reader<T> reader, final Delivery<T> delivery) {
        // Each request gets a new thread. Nothing limits how many run at once, so deliveries can
        // arrive in any order.
        new Thread(new Runnable() {
            public void run() {
                T result = null;
                try {
                    // The checksum, app version and language parameters are appended to the query
                    // before MeteoUtil builds the server URI.
                    URI uri = MeteoUtil.getMeteoURI(query + "&" + MeteoUtil.getChecksumAppVersionLangParams(context, lang));
                    JSONObject answer = new JSONObject(readAll(NetworkUtil.getInputStreamForUrl(query == null || uri == null ? null : uri.toASCIIString())));
                    // The answer is an envelope. A false or missing success turns its error text
                    // into an exception, so the reader never sees a failed answer.
                    if (!answer.optBoolean("success")) {
                        throw new Exception(answer.optString("error"));
                    }
                    // Only the envelope's content object reaches the reader. If it is missing,
                    // getJSONObject throws and the result stays null.
                    result = reader.read(answer.getJSONObject("content"));
                } catch (Exception e) {
                    // Every failure (network, parsing, server error or reader exception) is only
                    // logged. The delivery still runs, with null.
                    Log.w("IDMOBILE", "Fetcher: " + query + " failed: " + e);
                }
                // Copied into a final variable so the posted Runnable can capture it.
                final T delivered = result;
                handler.post(new Runnable() {
                    public void run() {
                        // Checked on the main thread at delivery time, so a request already in
                        // flight when cancel() runs is dropped. Its reader may already have stored
                        // data.
                        if (!cancelled) {
                            delivery.deliver(delivered);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole stream into memory. try-with-resources closes the stream even when reading
     * fails.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // With a non-empty buffer, read blocks until it returns at least one byte or -1 at the
            // end of the stream, so the loop ends only at the end.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }
}
