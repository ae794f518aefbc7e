/*
 * Runs the app's main weather screen. On launch it restores state and the chosen city, then shows
 * a cached forecast or a loading splash while the shared fetcher gets a new one. The forecast
 * comes back through the Fetcher.LoadListener callbacks: displayForecasts stores and saves it, and
 * loadData fills each extra section (astronomy, bulletin, animations, videos, webcams, maps,
 * waters, slopes, pollens, pollutants) from its DAO cache or through the fetcher, on a worker
 * thread. Each section is kept in a current* field and pushed into the forecast page by refreshUi.
 * The screen switches between a paged day view, a ten-day list and full-screen movie, image or map
 * playback driven by the application-wide video manager. Billing state decides whether banners and
 * native ad pages appear.
 */
package com.ixdalio.meteo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.DoubleSlideHolder;
import com.ixdalio.android.Playable;
import com.ixdalio.android.RatingDao;
import com.ixdalio.android.TaskListener;
import com.ixdalio.android.VideoView;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.NetworkUtil;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteo.appwidget.MeteoWidgetProvider;
import com.ixdalio.meteo.dao.AstronomyDao;
import com.ixdalio.meteo.dao.CumulationForecastDao;
import com.ixdalio.meteo.dao.MapDao;
import com.ixdalio.meteo.dao.ScaleForecastDao;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.AdUtil;
import com.ixdalio.meteo.util.Fetcher;
import com.ixdalio.meteo.util.Rotatable;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteo.view.ForecastView;
import com.ixdalio.meteo.view.ImageFullscreenLayout;
import com.ixdalio.meteo.view.MainInformationsView;
import com.ixdalio.meteo.view.MainVideoView;
import com.ixdalio.meteo.view.TenDaysView;
import com.ixdalio.meteo.view.TitleView;
import com.ixdalio.meteocommon.AdViewManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.Config;
import com.ixdalio.meteocommon.NativeAdPage;
import com.ixdalio.meteocommon.dao.AdDao;
import com.ixdalio.meteocommon.dao.AddressDao;
import com.ixdalio.meteocommon.dao.BulletinDao;
import com.ixdalio.meteocommon.dao.FlashDao;
import com.ixdalio.meteocommon.dao.ForecastDao;
import com.ixdalio.meteocommon.dao.LiveDao;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.dao.SlopeDao;
import com.ixdalio.meteocommon.dao.WaterDao;
import com.ixdalio.meteocommon.dao.WebcamDao;
import com.ixdalio.meteocommon.menu.AppItem;
import com.ixdalio.meteocommon.menu.ResultItem;
import com.ixdalio.meteocommon.menu.RightMenuAdapter;
import com.ixdalio.meteocommon.menu.SearchInterface;
import com.ixdalio.meteocommon.menu.UrlItem;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.Radar;
import com.ixdalio.meteocommon.model.RadarVideo;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.util.MeteoTextUtil;
import com.ixdalio.meteocommon.util.MeteoUtil;
import com.ixdalio.meteocommon.views.FavoritesDialog;
import com.ixdalio.meteocommon.views.Page;
import com.ixdalio.meteocommon.views.Pager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Abstract, so a concrete subclass is what gets started. It is passed as the load listener to
 * every fetcher call below and registers itself as the video manager's Rotatable in onCreate.
 */
public abstract class MainActivity extends BaseActivity implements Fetcher.LoadListener, Rotatable {

    private final static boolean LOG = false;

    public static int ADPLACE_NATIVE_STREAM = 4;

    /**
     * Ad placement numbers for the two swipe slots, passed to the AdViewManager built in
     * setupDayContentView.
     */
    public static int ADPLACE_NATIVE_SWIPE1 = 5;
    public static int ADPLACE_NATIVE_SWIPE2 = 6;

    /**
     * Store-specific menus: the first two delegate to the Menu helper, while the next two build
     * their lists inline.
     */
    @Override
    public List<MenuListItem> getGoogleMenuItems() {
        return Menu.getGoogleItems(this);
    }

    @Override
    public List<MenuListItem> getAmazonMenuItems() {
        return Menu.getAmazonItems(this);
    }

    /**
     * App entries for sibling packages followed by URL entries. The last AppItem argument is 2 in
     * this list and 4 in the next one; what it controls is up to AppItem.
     */
    @Override
    public List<MenuListItem> getSamsungMenuItems() {
        List<MenuListItem> menuItems = new ArrayList<MenuListItem>();
        menuItems.add(new AppItem(this, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope", 2));
        menuItems.add(new AppItem(this, R.drawable.ic_app_ellehoroscope, R.string.ellehoroscope, "com.ixdalio.ellehoroscope", 2));
        menuItems.add(new AppItem(this, R.drawable.ic_app_dailyhoroscope, R.string.dailyhoroscope, "com.ixdalio.horoscopepremium", 2));
        menuItems.add(new AppItem(this, R.drawable.ic_app_flashlite, R.string.flashlight, "com.ixdalio.flashlight", 2));
        menuItems.add(new UrlItem(this, R.drawable.ic_app_ourapps, R.string.all_apps, "samsungapps://SellerDetail/SELLER_ID_PLACEHOLDER"));
        menuItems.add(new UrlItem( this, R.drawable.ic_app_idmobile, R.string.idmobile, "http://appmaker.example" ) );
        return menuItems;
    }

    @Override
    public List<MenuListItem> getHuaweiMenuItems() {
        List<MenuListItem> menuItems = new ArrayList<MenuListItem>();
        menuItems.add(new AppItem(this, R.drawable.ic_app_horo, R.string.horoscope, "com.ixdalio.horoscope", 4));
        menuItems.add(new AppItem(this, R.drawable.ic_app_meteo_world, R.string.world_meteo, "com.ixdalio.worldmeteo", 4));

        // Website
        menuItems.add(new UrlItem(this, R.drawable.ic_app_idmobile, R.string.idmobile, "http://appmaker.example"));
        return menuItems;
    }

    /**
     * Implements Rotatable for the video manager. Enabling clears the orientation lock only when
     * the configuration reports a defined orientation, so an undefined one leaves the current
     * request in place. Disabling always pins portrait.
     */
    @Override
    public void enableRotation(boolean enable) {

        int orientation = getResources().getConfiguration().orientation;
        if (enable) {

            if (orientation != Configuration.ORIENTATION_UNDEFINED) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The portrait screen is either the paged per-day forecast or the ten-day list. The mode
     * survives recreation through the saved bundle and selects the layout in setupPhonePortraitUi.
     */
    private final static int VIEW_MODE_DAY = 0;
    private final static int VIEW_MODE_10DAYS = 1;

    // --- Data

    private MeteoAddress currentCity = null;
    /**
     * Search parameters reused across taps of the search button. Cleared by resetSearch and
     * created again on the next search.
     */
    private SearchInterface.Search currentSearch = null;
    /**
     * Forecast shown for currentCity. It is null until it is read from the cache in onCreate or
     * delivered by the fetcher, and several UI paths treat null as "fetch first" or "finish".
     */
    private Forecasts currentForecast = null;
    /**
     * Per-section data. Null means not loaded yet, which makes loadData look the section up again.
     * resetDayView clears all of them and onLocaleChanged clears the language-dependent ones to
     * force a reload.
     */
    private List<Video> currentAnimations = null;
    private List<Video> currentVideos = null;
    private List<Video> currentMaps = null;
    private List<Video> currentWebcams = null;
    private List<Water> currentWaters = null;
    private List<Slope> currentSlopes = null;
    private Bulletin currentBulletin = null;
    private List<Astronomy> currentAstronomies = null;
    private List<ScaleForecast> currentPollens;
    private List<ScaleForecast> currentPollutants;

    // --- Option

    private OptionDao optionDao = null;
    /**
     * Raised by the option callbacks while a side menu is open and consumed when it finishes
     * closing. A visibility change rebuilds the whole UI; other option changes only refresh it.
     */
    private boolean hasOptionVisibilityChanged = false;
    private boolean hasOptionChanged = false;
    /**
     * True only during onLocaleChanged, so the synchronous rebuild done there redraws translated
     * sections.
     */
    private boolean hasLanguageChanged = false;

    // --- UI

    private int dayIndex = 0;
    /**
     * dayIndex is the day named in the title, -1 while the native ad page is selected.
     * previousDayIndex keeps the day chosen before, so the ad page can still mark a dot. pageIndex
     * is the pager position, which Pager.getPositionForId derives from a day index and which can
     * differ from it.
     */
    private int previousDayIndex = 0;
    private int pageIndex = 0;
    /**
     * -1 means use the clock's current hour. Otherwise it holds hoursPerItem * position from the
     * last period selection.
     */
    private int selectedHour = -1;
    /**
     * Created in setupDayContentView and destroyed and nulled in destroyAll. resumeAnimations and
     * pauseAnimations act on the fullscreen playable only when it is null.
     */
    private Pager viewPager = null;
    private BannerAdView adView = null;
    private TitleView titleView = null;
    /**
     * Created lazily by getOnResultSelectedListener and reused by every right menu adapter built
     * afterwards.
     */
    private ResultItem.OnResultSelectedListener onResultSelected = null;

    // --- Video

    private String currentMoviePath = null;
    /**
     * Tell which fullscreen media is on screen. They are saved across recreation and cleared when
     * back leaves fullscreen or resetDayView runs, so the pause and resume paths know whether to
     * detach the media surface or pause a map playable.
     */
    private String currentImagePath = null;
    private String currentMapId = null;

    // --- Listener

    private DoubleSlideHolder.OnSlideListener onSlideListener = null;

    // --- Misc

    private int playableViewId = 0;
    /**
     * True only for a fresh launch (no saved bundle). It triggers the session and network
     * analytics in onCreate and the version, help and rating logic on the first day view, where it
     * is cleared.
     */
    private boolean sessionStarting = false;
    private int currentViewMode = VIEW_MODE_DAY;

    // --- Developer

    private boolean doSetBanner;

    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdFactory.LOG = true; // TODO  REMOVELOGS

        String startSource;

        AppUtil.isIdmobileDevice(this);

        // Restore locale
        AppUtil.setLocale( getApplicationContext(), MeteoUtil.getLanguage( getApplicationContext() ) );

        // Get option dao
        optionDao = new OptionDao(this);

        // Check if privacy has been accepted
        boolean privacyAccepted = optionDao.getAcceptPrivacy();
        if (privacyAccepted) {

            // Collection follows the stored opt-out. One id per analytics network, plus the
            // package name, is registered before any session or error event below is sent.
            Analytics.setAnalyticsCollectionEnabled(!optionDao.getOptOut());
            Analytics.setAppStore(BuildConfig.STORE);
            // Google Analytics
            Analytics.addId(Analytics.AnalyticsNetwork.GOOGLE, getString(R.string.ga_tracking_id));
            // Flurry
            Analytics.addId(Analytics.AnalyticsNetwork.FLURRY, getString(R.string.flurry_api_key));
            // Facebook
            Analytics.addId(Analytics.AnalyticsNetwork.FACEBOOK, getString(R.string.facebook_app_id));
            Analytics.addId(Analytics.AnalyticsNetwork.IDMOBILE, getPackageName());

            // A null bundle means a fresh launch. Otherwise the fields written by
            // onSaveInstanceState are read back, with the current field values as defaults for the
            // hour and view mode.
            if (savedInstanceState == null) {
                sessionStarting = true;
            } else {
                currentMoviePath = savedInstanceState.getString("currentMoviePath");
                currentImagePath = savedInstanceState.getString("currentImagePath");
                currentMapId = savedInstanceState.getString("currentMapId");
                dayIndex = savedInstanceState.getInt("dayIndex");
                pageIndex = savedInstanceState.getInt("pageIndex");
                selectedHour = savedInstanceState.getInt("selectedHour", selectedHour);
                currentViewMode = savedInstanceState.getInt("currentViewMode", currentViewMode);
            }

            // Retrieve the older address
            currentCity = new AddressDao(getApplicationContext()).getCurrentCity();

            // by default, the app has been started from the home screen
            startSource = "home";

            // Check if the app has been launched from the an appwidget
            if (getIntent() != null) {
                Uri uri = getIntent().getData();
                // A widget launch carries a URI starting with the package name followed by
                // ://widget/id/, whose last segment is parsed as the widget id. A segment of 42
                // looks up the address saved for widget 42, and a non-numeric segment makes
                // parseInt throw.
                if (uri != null && uri.toString().startsWith(getPackageName() + "://widget/id/")) {

                    int appWidgetId = Integer.parseInt(uri.getLastPathSegment());
                    MeteoAddress widgetAddress = new LiveDao(getApplicationContext()).getAppwidgetAddress(appWidgetId);
                    if (widgetAddress != null) {
                        // The widget's city becomes the current city and is saved only when it
                        // differs from the one stored, so opening from a widget always shows that
                        // widget's place.
                        if (currentCity == null || !widgetAddress.equals(currentCity)) {
                            new AddressDao(getApplicationContext()).saveCurrentCity(widgetAddress);
                            currentCity = widgetAddress;
                        }

                        startSource = "appwidget";
                    } else {
                        // With no saved address for the widget, the previous city stays, the start
                        // source stays "home", and the case is reported as an error event.
                        Analytics.getInstance(this).onError("MainActivity.onCreate: widgetAddress is null, appWidgetId=" + appWidgetId + " uri=" + uri);
                    }
                }
            }

            if (sessionStarting) {
                Analytics.getInstance(getApplicationContext()).onStartSession(startSource);
            }

            // Without a city, a video left in the shared manager is dropped, so the playback
            // branch below is not taken for a screen that has nothing to return to.
            if (currentCity == null && WnpApplication.getInstance().getVideoManager(this).getVideo() != null) {
                WnpApplication.getInstance().getVideoManager(this).setVideo(null, null);
            }

            // A cached forecast can only be matched for a city that has a geoname id. The best
            // cached forecast becomes the starting forecast.
            if (currentCity != null && currentCity.getGeonameid() != null) {
                // Get the forecast saved for this city
                CumulationForecastDao cache = new CumulationForecastDao(getApplicationContext());
                currentForecast = cache.getBestForecast(currentCity);
            }

            // Register as the Rotatable implementation
            WnpApplication.getInstance().getVideoManager(this).setRotatable(this);

            // Setup or play video
            if (WnpApplication.getInstance().getVideoManager(this).getVideo() != null) {
                // A video still registered in the application-wide manager means playback is
                // rebuilt directly and the side data reloaded, with no forecast freshness check.
                setupUi(false);
                loadData();
            } else {

                // The connection type is sent as a "network-" event once per fresh session, only
                // on the non-playback path.
                if (sessionStarting) {
                    String connexionType = NetworkUtil.getConnexionTypeName(this);
                    Analytics.getInstance(this).onEvent("network-" + connexionType);
                }

                setupUiAndLoadOrFetch();
            }
            setupBilling();

        } else {
            // Without accepted privacy, only the splash and the inherited privacy policy are
            // shown. currentCity, currentForecast and viewPager stay null on this path.
            setupSplashScreenUi();
            showPrivacyPolicy();
        }
    }

    /**
     * Fetches when autolocation is on, when there is no city or no cached forecast, or when the
     * cached one is out of date. In each of these cases the splash stays until onNewForecastLoaded
     * or onNoForecastLoaded. Otherwise it shows the cached forecast and loads the side data.
     */
    private void setupUiAndLoadOrFetch() {
        // Check if there is a forecast saved, and if the city is correct
        if (optionDao.getAutolocation()
                || currentCity == null
                || currentForecast == null
                || currentForecast.isOutOfDate()) {

            setupSplashScreenUi();

            // Fetch only if the fetcher is not loading
            if (!WnpApplication.getInstance().getFetcher(this).isLoading()) {
                // Skipping this when the fetcher is busy keeps fetchForecast from cancelling the
                // fetch that is already running.
                fetchForecast();
            }

        } else {
            setupUi(false);
            loadData();
        }
    }

    // ------------------------------------------------------------------------

    @Override
    protected void onStart() {
        // Widgets are refreshed on every start, before the inherited onStart runs.
        MeteoWidgetProvider.refreshAppwidgets(getApplicationContext());
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Resumes shared playback and each ad holder that exists. The application-level managers
        // and the banner can be null, for instance after destroyAll or for a paid user.
        WnpApplication.getInstance().getVideoManager(this).resume();

        if (WnpApplication.getInstance().getAdViewManager() != null) {
            WnpApplication.getInstance().getAdViewManager().resume();
        }

        if (WnpApplication.getInstance().getStreamAdView() != null) {
            WnpApplication.getInstance().getStreamAdView().resume();
        }

        if (adView != null) {
            adView.resume();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        WnpApplication.getInstance().getVideoManager(this).pause();

        // A finishing activity releases everything here. onStop and onDestroy repeat the same
        // check, so release happens on the first of the three to see isFinishing.
        if (isFinishing()) {
            destroyAll();
        } else {
            if (WnpApplication.getInstance().getAdViewManager() != null) {
                WnpApplication.getInstance().getAdViewManager().pause();
            }

            if (WnpApplication.getInstance().getStreamAdView() != null) {
                WnpApplication.getInstance().getStreamAdView().pause();
            }

            if (adView != null) {
                adView.pause();
            }
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        // When not finishing, this pauses the same three ad holders as onPause; the video manager
        // is paused only in onPause.
        if (isFinishing()) {
            destroyAll();
        } else {
            if (WnpApplication.getInstance().getAdViewManager() != null) {
                WnpApplication.getInstance().getAdViewManager().pause();
            }

            if (WnpApplication.getInstance().getStreamAdView() != null) {
                WnpApplication.getInstance().getStreamAdView().pause();
            }

            if (adView != null) {
                adView.pause();
            }
        }

        super.onStop();
    }

    /**
     * Cancels the fetch and destroys the application-level ad managers, this activity's banner,
     * the video manager and the pager. Ad and pager references are nulled after being destroyed,
     * so a repeated call from a later lifecycle method skips those steps.
     */
    private void destroyAll() {
        WnpApplication.getInstance().cancelFetcher();
        if (WnpApplication.getInstance().getAdViewManager() != null) {
            WnpApplication.getInstance().getAdViewManager().destroy();
            WnpApplication.getInstance().setAdViewManager(null);
        }

        if (WnpApplication.getInstance().getStreamAdView() != null) {
            WnpApplication.getInstance().getStreamAdView().destroy();
            WnpApplication.getInstance().setStreamAdView(null);
        }

        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        WnpApplication.getInstance().destroyVideoManager();
        if (viewPager != null) {
            viewPager.destroy();
            viewPager = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Last of the three release points on finish; a recreation only runs the inherited
        // teardown.
        if (isFinishing()) {
            destroyAll();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save media paths
        outState.putString("currentMoviePath", currentMoviePath);
        // The keys must match those read back in onCreate.
        outState.putString("currentImagePath", currentImagePath);
        outState.putString("currentMapId", currentMapId);

        // Save position
        outState.putInt("dayIndex", dayIndex);
        outState.putInt("pageIndex", pageIndex);

        // Save selected hour
        outState.putInt("selectedHour", selectedHour);

        // Save current view mode
        outState.putInt("currentViewMode", currentViewMode);

        super.onSaveInstanceState(outState);
    }

    // ----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    // --------------------------------- Fetcher -----------------------------------------------
    // -----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------

    @Override
    public boolean onCancelProgressDialog() {
        // Cancelling the progress dialog stops the fetch. With no forecast there is nothing to
        // show, so the screen finishes; otherwise the previous data is redrawn.
        WnpApplication.getInstance().cancelFetcher();
        if (currentForecast == null) {
            finish();
        } else {
            refreshUi();
        }
        return true;
    }

    /**
     * Fills each extra section on a new worker thread. For each section whose field is still null
     * and whose country check passes, it reads the DAO cache and either hands the data to the
     * matching on*Loaded callback or asks the shared fetcher, which reports through the same
     * callbacks. currentCity must be non-null, since every branch reads its country or geoname id.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Read once, so every cache lookup and request in this pass uses the same
                // language.
                final String lang = MeteoUtil.getLanguage(getApplicationContext());

                // Load astronomy data
                if (currentAstronomies == null) {
                    // The DAO is read on the worker thread, while the fetch or the callback is
                    // posted to the UI thread; that is why onAstronomyLoaded refreshes without
                    // posting.
                    AstronomyDao dao = new AstronomyDao(getApplicationContext());
                    currentAstronomies = dao.getAstronomies(currentCity);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (currentAstronomies == null) {
                                // Fetch data
                                WnpApplication.getInstance().getFetcher(MainActivity.this).fetchAstronomy(currentCity, MainActivity.this);
                            } else {
                                onAstronomyLoaded(currentAstronomies);
                            }
                        }
                    });
                }

                // Load bulletin
                if (currentBulletin == null && MeteoUtil.hasBulletinForCountry(currentCity.getCountryISO2())) {

                    BulletinDao dao = new BulletinDao(getApplicationContext());

                    // The cached bulletin is reused while its request time plus 10800000 ms is
                    // still ahead of now. A bulletin requested at time T is served from the cache
                    // until T plus three hours. A missing request date, an older one, or a cache
                    // miss inside the window all fetch.
                    long currentTime = System.currentTimeMillis();
                    Date lastUpdate = dao.getRequestDate(currentCity, lang);

                    // One bulletin by 3 hours
                    if (lastUpdate == null || lastUpdate.getTime() + 10800000 < currentTime) {
                        // Fetch data
                        WnpApplication.getInstance().getFetcher(MainActivity.this).fetchBulletin(currentCity, lang, MainActivity.this);
                    } else {
                        Bulletin bulletin = dao.getBulletin(currentCity, lang);
                        if (bulletin == null) {
                            WnpApplication.getInstance().getFetcher(MainActivity.this).fetchBulletin(currentCity, lang, MainActivity.this);
                        } else {
                            onBulletinLoaded(bulletin);
                        }
                    }
                }

                // Load animations
                if (currentAnimations == null && MeteoUtil.hasVideosForCountry(currentCity.getCountryISO2())) {

                    FlashDao flashDao = new FlashDao(getApplicationContext());

                    // Cached animations are reused only when they were saved for the city's
                    // country. Unlike the videos below, they are not keyed by language.
                    String iso2 = flashDao.getAnimationCountry();
                    if (currentCity.getCountryISO2().equals(iso2)) {
                        onAnimationsLoaded(Video.getVideosForFlashes(flashDao.getFlashes("animation")));
                    } else {
                        WnpApplication.getInstance().getFetcher(MainActivity.this).fetchAnimations(currentCity, lang, MainActivity.this);
                    }
                }

                // Load videos
                if (currentVideos == null && MeteoUtil.hasVideosForCountry(currentCity.getCountryISO2())) {

                    FlashDao flashDao = new FlashDao(getApplicationContext());

                    // Get loaded flashed
                    String iso2 = flashDao.getFlashesCountry();
                    // Videos are reused only if saved for both the city's country and the current
                    // language, so switching either one triggers a fetch.
                    String savedLang = flashDao.getFlashesLanguage();

                    if (currentCity.getCountryISO2().equals(iso2) && lang.equals(savedLang)) {
                        onVideosLoaded(Video.getVideosForFlashes(flashDao.getFlashes("flash")));
                    } else {
                        WnpApplication.getInstance().getFetcher(MainActivity.this).fetchVideos(currentCity, lang, MainActivity.this);
                    }
                }

                // Webcams and maps are keyed by geoname id. A city without one skips both and
                // sends an error event instead.
                String currentCityGeonameid = currentCity.getGeonameid();
                if (currentCityGeonameid == null) {
                    Analytics.getInstance(MainActivity.this).onError("MainActivity.loadData: currentCityGeonameid is null, currentCity=" + currentCity);
                } else {

                    // Load webcams
                    if (currentWebcams == null) {
                        WebcamDao webcamDao = new WebcamDao(getApplicationContext());
                        String geonameid = webcamDao.getWebcamsGeonameid();
                        // A webcam list saved for another place (different geoname id) is never
                        // shown; it is fetched again for this city.
                        if (currentCityGeonameid.equals(geonameid)) {
                            onWebcamsLoaded(Video.getVideosForWebcams(webcamDao.getWebcams()));
                        } else {
                            WnpApplication.getInstance().getFetcher(MainActivity.this).fetchWebcams(currentCity, MainActivity.this);
                        }
                    }

                    // Load maps
                    if (currentMaps == null) {
                        MapDao mapDao = new MapDao(getApplicationContext());

                        String geonameid = mapDao.getMapsGeonameid();
                        if (currentCityGeonameid.equals(geonameid)) {
                            onMapsLoaded(Video.getVideosForMaps(mapDao.getMaps()));
                        } else {
                            // Unlike the other fetches in this method, the map fetch is posted to
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WnpApplication.getInstance().getFetcher(MainActivity.this).fetchMaps(currentCity, MainActivity.this);
                                }
                            });

                        }
                    }
                }


                // Waters
                if (currentWaters == null && com.ixdalio.meteo.util.MeteoUtil.hasWatersForCountry(currentCity.getCountryISO2())) {

                    WaterDao dao = new WaterDao(getApplicationContext());

                    // Waters are not checked for age: any cached list for this city and language
                    // is used, and only a miss fetches.
                    currentWaters = dao.getWaters(currentCity, lang);

                    if (currentWaters == null) {
                        WnpApplication.getInstance().getFetcher(MainActivity.this).fetchWaters(currentCity, lang, MainActivity.this);
                    } else {
                        onWatersLoaded(currentWaters);
                    }
                }

                // Slopes
                if (currentSlopes == null && com.ixdalio.meteo.util.MeteoUtil.hasSlopesForCountry(currentCity.getCountryISO2())) {

                    SlopeDao dao = new SlopeDao(getApplicationContext());

                    // Slopes are looked up by city alone and, like waters, are used without an age
                    // check.
                    currentSlopes = dao.getSlopes(currentCity);

                    if (currentSlopes == null) {
                        WnpApplication.getInstance().getFetcher(MainActivity.this).fetchSlopes(currentCity, lang, MainActivity.this);
                    } else {
                        onSlopesLoaded(currentSlopes);
                    }
                }

                // Pollens
                if (currentPollens == null && com.ixdalio.meteo.util.MeteoUtil.hasScalesForCountry(currentCity.getCountryISO2())) {

                    ScaleForecastDao dao = new ScaleForecastDao(getApplicationContext());

                    // Check date
                    long currentTime = System.currentTimeMillis();
                    // The request date is compared with lastUpdate + 600000 < now. A lookup 9
                    // minutes after the last request reads the cache, while one after 11 minutes
                    // fetches again. A cache miss inside the window also fetches.
                    Date lastUpdate = dao.getDate(currentCity, "pollen", lang);

                    // One pollen by 10 minutes
                    if (lastUpdate == null || lastUpdate.getTime() + 600000 < currentTime) {
                        WnpApplication.getInstance().getFetcher(MainActivity.this).fetchPollens(currentCity, lang, MainActivity.this);
                    } else {
                        List<ScaleForecast> scales = dao.getScaleForecasts(currentCity, "pollen", lang);
                        if (scales == null) {
                            WnpApplication.getInstance().getFetcher(MainActivity.this).fetchPollens(currentCity, lang, MainActivity.this);
                        } else {
                            onPollensLoaded(scales);
                        }
                    }
                }

                // Pollutants
                if (currentPollutants == null && com.ixdalio.meteo.util.MeteoUtil.hasScalesForCountry(currentCity.getCountryISO2())) {

                    ScaleForecastDao dao = new ScaleForecastDao(getApplicationContext());

                    // Pollutants share the pollen country check but, like waters, are used from
                    // the cache without an age check.
                    currentPollutants = dao.getScaleForecasts(currentCity, "pollutant", lang);

                    if (currentPollutants == null) {
                        WnpApplication.getInstance().getFetcher(MainActivity.this).fetchPollutants(currentCity, lang, MainActivity.this);
                    } else {
                        onPollutantsLoaded(currentPollutants);
                    }
                }

            }
        }).start();
    }

    @Override
    public void onNoForecastLoaded(Object error) {
        // Chooses the message by what is already on screen. With a forecast for the current city
        // it shows a toast, or a not-connected alert when a stale forecast cannot be renewed
        // offline, and redraws. Without one it shows an alert whose last flag is true only when
        // there is no forecast at all.
        setShowProgressDialog(false);

        if (currentForecast != null && currentForecast.getAddress().equals(currentCity)) {

            if (currentForecast.isOutOfDate()) {
                // Internet connection can be down while fetching the new forecast
                if (NetworkUtil.isConnected(this)) {
                    showToast(getString(R.string.failed_page));
                } else {
                    showAlert(getString(R.string.error), getString(R.string.not_connected), false);
                }
            } else {
                // There is already loaded data, just show a warning message
                showToast(getString(R.string.failed_page));
            }
            refreshUi();
        } else {

            // There is no data for the current city
            if (NetworkUtil.isConnected(this)) {
                showAlert(getString(R.string.error), getString(R.string.failed_page), currentForecast == null);
            } else {
                showAlert(getString(R.string.error), getString(R.string.not_connected), currentForecast == null);
            }
        }
    }

    @Override
    public void onNewForecastLoaded(Forecasts forecasts) {
        // The forecast is shown first, because displayForecasts may switch currentCity and clear
        // every section. loadData then reloads those sections for the city now shown.
        setShowProgressDialog(false);
        displayForecasts(forecasts);
        // displayForecasts saved the city at the top of the address list, so the favorites are
        // reread and stale search results removed. The search interface can be null before the
        // menus exist.
        if (getSearchInterface() != null) {
            getSearchInterface().removeSearchResult();
            getSearchInterface().setFavorites(new AddressDao(getApplicationContext()).getAddresses());
        }
        loadData();
    }

    @Override
    public void onWatersLoaded(List<Water> waters) {
        // Pattern shared by the section callbacks: store the data, then redraw on the UI thread
        // only in day mode, since the ten-day list does not show these sections. They can be
        // called from loadData's worker thread or from the fetcher, hence runOnUiThread.
        setShowProgressDialog(false);
        currentWaters = waters;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onSlopesLoaded(List<Slope> slopes) {
        setShowProgressDialog(false);
        currentSlopes = slopes;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onAnimationsLoaded(List<Video> animations) {
        setShowProgressDialog(false);
        currentAnimations = animations;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onVideosLoaded(List<Video> videos) {
        setShowProgressDialog(false);
        currentVideos = videos;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onMapsLoaded(List<Video> maps) {
        setShowProgressDialog(false);
        currentMaps = maps;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onWebcamsLoaded(List<Video> webcams) {
        setShowProgressDialog(false);
        currentWebcams = webcams;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onBulletinLoaded(Bulletin bulletin) {
        setShowProgressDialog(false);
        currentBulletin = bulletin;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onAstronomyLoaded(List<Astronomy> astronomies) {
        // Unlike its siblings it calls refreshUi directly; loadData invokes it from inside a
        // runOnUiThread block.
        setShowProgressDialog(false);
        currentAstronomies = astronomies;
        if (currentViewMode == VIEW_MODE_DAY) {
            refreshUi();
        }
    }

    @Override
    public void onPollensLoaded(List<ScaleForecast> scales) {
        setShowProgressDialog(false);
        currentPollens = scales;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    @Override
    public void onPollutantsLoaded(List<ScaleForecast> scales) {
        setShowProgressDialog(false);
        currentPollutants = scales;
        if (currentViewMode == VIEW_MODE_DAY) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }
    }

    // ----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    // ------------------------------------ UI -------------------------------------------------
    // -----------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------

    private void fetchForecast() {
        // Cancelling first keeps a single fetch running at a time. The autolocation flag lets the
        // fetcher resolve the city itself, but not on a widget's start, which shows the widget's city.
        setShowProgressDialog(true);
        WnpApplication.getInstance().cancelFetcher();
        WnpApplication.getInstance().getFetcher(this).fetch(currentCity, optionDao.getAutolocation() && getIntent().getData() == null, this);
    }

    private void setupUi(boolean isLoading) {

        // Picks the layout. With no registered video it always builds the portrait screen. With
        // one, portrait builds the screen and landscape goes fullscreen, and any other reported
        // orientation leaves the content as it is. Rotation is allowed or locked according to the
        // video manager's setting.
        Log.d("DEBUGDEV", "setupUi: currentViewMode=" + currentViewMode + " hasLanguageChanged=" + hasLanguageChanged);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


        int orientation = getResources().getConfiguration().orientation;

        // Show or hide the progress dialog
        setShowProgressDialog(isLoading);

        enableRotation(WnpApplication.getInstance().getVideoManager(this).isRotationEnabled());

        if (WnpApplication.getInstance().getVideoManager(this).getVideo() == null) {
            Log.d("DEBUGDEV", "forcing SCREEN_ORIENTATION_PORTRAIT");
            setupPhonePortraitUi();
        } else {
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    setupPhonePortraitUi();
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    setupVideoFullscreenUi();
                    break;
                default:
                    break;
            }
        }
    }

    // --- ScreenOrientation ---

    private void setupVideoFullscreenUi() {
        // Priority: a movie path first, then a local image, then a radar. Nothing is built if none
        // of these is set.
        VideoManager manager = WnpApplication.getInstance().getVideoManager(this);

        Log.d("DEBUGDEV", "manager.getMovie()=" + manager.getMovie());

        // Play movie
        if (manager.getMovie() != null) {
            setupMovieFullscreenUi(manager.getMovie());
        } else if (manager.getImageLocalPath() != null) {
            setupImageFullscreenUi(manager.getImageLocalPath(), manager.hasImageBackground());

            // Can be a Map
            if (manager.getVideo() instanceof RadarVideo) {
                setupMapFullscreenUi((RadarVideo) manager.getVideo());
            }

        } else if (manager.getRadar() != null) {
            // The registered video is cast to RadarVideo whenever only a radar is set.
            setupMapFullscreenUi((RadarVideo) manager.getVideo());
        }
    }

    private void setupMovieFullscreenUi(String videoPath) {
        // Builds a full-screen layout around a VideoView bound to the application's shared player
        // and starts it. The generated view id is kept in playableViewId so the pause and resume
        // paths can find the view later.
        currentMoviePath = videoPath;

        // Create the relative layout
        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        // Create the video
        VideoView videoView = new VideoView(getApplicationContext(), ((WnpApplication) getApplication()).getPlayer(this));
        videoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.videoview_text));
        videoView.setTextColor(Color.WHITE);
        videoView.setId(playableViewId = ViewUtil.generateViewId());
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(layoutParams);

        // Play it
        videoView.setVideoPath(videoPath);
        videoView.start();

        // Add it to the relative layout
        relativeLayout.addView(videoView);

        // Restore locale
        AppUtil.setLocale( getApplicationContext(), MeteoUtil.getLanguage( getApplicationContext() ) );

        // Show the result
        setWrapContentView(false);
        setContentView(relativeLayout);
    }

    private void setupImageFullscreenUi(String localPath, boolean imageHasBackground) {
        currentImagePath = localPath;

        // Restore locale
        AppUtil.setLocale( getApplicationContext(), MeteoUtil.getLanguage( getApplicationContext() ) );

        // Show the result
        setContentView(new ImageFullscreenLayout(getApplicationContext(), localPath));

        setShowProgressDialog(false);
    }

    private void setupMapFullscreenUi(RadarVideo mapVideo) {
        // Uses the given map when it carries a radar, otherwise the copy stored under the same map
        // id. The map is fetched by id when there is no radar or the radar is too old. For
        // example, a radar loaded 12 minutes ago fails loadTime + 600000 < now and is fetched
        // again. A fresh one is played at once.
        currentMapId = mapVideo.getMapid();

        RadarVideo localMapVideo = mapVideo;
        if (localMapVideo.getRadar() == null) {
            Log.d("DEBUGDEV", "mapVideo.getRadar() is null");
            MapDao mapDao = new MapDao(this);
            localMapVideo = mapDao.getMapByMapid(currentMapId);
        }

        // Reload a missing radar, or one older than 10 minutes
        Radar radar = localMapVideo == null ? null : localMapVideo.getRadar();
        if (radar == null) {
            localMapVideo = null;
        } else {
            long loadTimeInMillis = radar.getLoadDate().getTimeInMillis();
            long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
            if (loadTimeInMillis + 600000 < currentTimeInMillis) {
                localMapVideo = null;
            }
        }

        if (localMapVideo == null) {
            setShowProgressDialog(true);
            // On success the layout is built and playback started in the callback. On failure the
            // map id is cleared, the video manager reset and the normal UI rebuilt.
            WnpApplication.getInstance().getFetcher(this).fetchMap(currentMapId, new TaskListener() {

                @Override
                public void onSucceed(Object result) {

                    // Create the main layout
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    linearLayout.setLayoutParams(layoutParams);
                    linearLayout.setBackgroundColor(Color.BLACK);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setGravity(Gravity.CENTER);

                    // Create the layout to display the animation
                    MainVideoView mainVideoView = new MainVideoView(MainActivity.this);
                    playableViewId = ViewUtil.generateViewId();
                    mainVideoView.setId(playableViewId);
                    linearLayout.addView(mainVideoView);

                    // Restore the locale
                    AppUtil.setLocale( getApplicationContext(), MeteoUtil.getLanguage( getApplicationContext() ) );

                    // Add the layout to the content view
                    setContentView(linearLayout);

                    // Register the map
                    WnpApplication.getInstance().getVideoManager(MainActivity.this).setVideo((RadarVideo) result, currentCity.getUtcOffset());
                    WnpApplication.getInstance().getVideoManager(MainActivity.this).setMeteoPlayable(mainVideoView);
                    WnpApplication.getInstance().getVideoManager(MainActivity.this).start();

                    setShowProgressDialog(false);
                }

                @Override
                public void onCancelled() {
                    // A cancelled map fetch only hides the progress dialog and leaves the current
                    // content on screen.
                    setShowProgressDialog(false);
                }

                @Override
                public void onFailed(Object result) {
                    currentMapId = null;
                    WnpApplication.getInstance().getVideoManager(MainActivity.this).reset();
                    setupUi(false);
                }
            });
        } else {

            // Create the main layout
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setBackgroundColor(Color.BLACK);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);

            // Create the layout to display the animation
            MainVideoView mainVideoView = new MainVideoView(this);
            playableViewId = ViewUtil.generateViewId();
            mainVideoView.setId(playableViewId);
            linearLayout.addView(mainVideoView);

            // Restore the locale
            AppUtil.setLocale( getApplicationContext(), MeteoUtil.getLanguage( getApplicationContext() ) );

            // Add the layout to the content view
            setContentView(linearLayout);

            // Register the map
            WnpApplication.getInstance().getVideoManager(this).setMeteoPlayable(mainVideoView);
            // Here the playable is registered before the video, while the fetch callback above
            // does the reverse; start comes last in both.
            WnpApplication.getInstance().getVideoManager(this).setVideo(localMapVideo, currentCity.getUtcOffset());
            WnpApplication.getInstance().getVideoManager(this).start();
            setShowProgressDialog(false);
        }
    }

    /**
     * This method setup the menu for phone (in a slide view)
     */
    private void setupPhoneMenus() {
        // The left menu depends on the store build. The right menu lists saved addresses and sends
        // a picked search result to onAddressChanged.
        setLeftSideMenu(new WnpLeftMenuAdapter(this, BuildConfig.STORE));
        setRightSideMenu(new RightMenuAdapter(this, new AddressDao(getApplicationContext()).getAddresses(), getOnResultSelectedListener()));
        setRightMenuButtonBackgroundResource(R.drawable.btsearch);
    }

    private void setupPhonePortraitUi() {
        // The title view is rebuilt from dayIndex on every call, and the banner flag is raised so
        // setBanner creates a fresh banner in the new layout.
        setWrapContentView(true, true);

        Log.d("DEBUGDEVup", "setupPhonePortraitUi: currentViewMode=" + currentViewMode + " hasLanguageChanged=" + hasLanguageChanged);
        // Add the listener
        setOnSlideListener(getOnSlideListener());

        // Create the title view
        titleView = new TitleView(getApplicationContext(), dayIndex);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title closes an open side menu. Otherwise tablets get a favorites
                // dialog and phones slide open the right menu.
                if (isOpened()) {
                    close();
                } else {
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        new FavoritesDialog(MainActivity.this, new AddressDao(getApplicationContext()).getAddresses()).show();
                    } else {
                        toggleRight();
                    }
                }
            }
        });

        doSetBanner = true;

        switch (currentViewMode) {
            case VIEW_MODE_DAY:
                setupDayContentView();
                break;
            case VIEW_MODE_10DAYS:
                setup10DaysContentView();
                break;
            default:
                // Only the two view modes exist, so any other stored value stops here with an
                // exception.
                throw new IllegalStateException("MainActivity.setupPhonePortraitUi: unknown view mode, currentViewMode=" + currentViewMode);
        }
    }

    /**
     * Reuses the privacy layout as a loading screen: full screen, no window animation, the app
     * icon from assets, a loading title, and the privacy text and button hidden.
     */
    private void setupSplashScreenUi() {
        // Lock the portrait orientation on phones
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Phones are locked to portrait while tablets keep free rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Set the fullscreen mode
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attributes);

        // Disable the window animation
        getWindow().setWindowAnimations(0);

        // Restore the locale
        AppUtil.setLocale( getApplicationContext(), MeteoUtil.getLanguage( getApplicationContext() ) );

        setWrapContentView(false);

        // Show the privacy layout
        setContentView(R.layout.privacy);

        View view = findViewById(R.id.privacy_root);

        // Load the app icon
        try {
            InputStream inputStream = getAssets().open("icon_512.png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            ImageView imageView = (ImageView) findViewById(R.id.privacy_icon);
            imageView.setImageBitmap(bitmap);
            inputStream.close();
        } catch (IOException e) {
        }

        // Set loading title
        TextView textView = (TextView) view.findViewById(R.id.privacy_title);
        textView.setText(R.string.loading);

        // Remove privacy text and buttons
        view.findViewById(R.id.privacy_text).setVisibility(View.GONE);
        view.findViewById(R.id.privacy_button_ok).setVisibility(View.GONE);
    }

    private void setup10DaysContentView() {
        // refresh10DayUi, called last, looks for ten_days_root in the layout set here. If that
        // view were absent it would call setupUi instead. The page dots are hidden because this
        // view has no pager.
        setContentView(R.layout.activity_meteo_ten_days);

        // Title bar
        setTitleView(titleView, titleView.getTextViewId());

        // Phone menus
        setupPhoneMenus();

        // Ad banner
        setBanner();

        // Hide dots
        titleView.getSelectionView().setVisibility(View.GONE);

        refresh10DayUi();
    }

    private void setupDayContentView() {
        // Any previous pager is destroyed before a new one is bound to the title's dots.
        // currentForecast must be non-null, because its day count sizes the pager below.
        if (viewPager != null) {
            viewPager.destroy();
        }


        Log.d("DEBUGDEVup", "setDayContentView: viewPager=" + viewPager + " hasLanguageChanged=" + hasLanguageChanged + " currentAnimations=" + currentAnimations);

        viewPager = new Pager(this, titleView.getSelectionView());

        // Paid users get null ad positions, so no native ad slot is reserved.
        viewPager.setNativeAdPositions(userPaid() ? null : Pager.NATIVE_AD_POSITION, null);

        // If user did not pay, add the native ad page
        if (!userPaid()) {
            // The AdViewManager is kept in the application object and reused by later rebuilds
            // until destroyAll clears it. It is created with the two swipe placements, the current
            // city and the native ids per network.
            AdViewManager adViewManager = WnpApplication.getInstance().getAdViewManager();
            if (adViewManager == null) {
                adViewManager = new AdViewManager(this, ADPLACE_NATIVE_SWIPE1, ADPLACE_NATIVE_SWIPE2);
                adViewManager.setAddress(currentCity);
                adViewManager.setNativeIds(AdNetwork.ADMOB_ADVANCED, getString(R.string.admob_native_advanced_swipe_id), getString(R.string.admob_native_advanced_swipe2_id));
                adViewManager.setNativeIds(AdNetwork.FACEBOOK, getString(R.string.facebook_native_swipe_placement_id), getString(R.string.facebook_native_swipe2_placement_id));

                WnpApplication.getInstance().setAdViewManager(adViewManager);
            }
            NativeAdPage adPage = new NativeAdPage(this, adViewManager, new NativeAdPage.NativeAdPageListerner() {
                @Override
                public void onClickOnPrevious() {
                    // Leaving the ad page in either direction redraws the day view when the
                    // forecast matches the city; otherwise the screen finishes.
                    if (currentForecast != null && currentForecast.getAddress().equals(currentCity)) {
                        refreshUi();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onClickOnNext() {
                    if (currentForecast != null && currentForecast.getAddress().equals(currentCity)) {
                        refreshUi();
                    } else {
                        finish();
                    }
                }
            });
            viewPager.setAdPage(adPage);
        }

        // The page count comes from the forecast's day count and is set before pageIndex is
        // restored.
        viewPager.setCount(currentForecast.getDayCount());
        viewPager.setCurrentItem(pageIndex);
        viewPager.setOnPageReallySelectedListener(new OnMeteoPageSelectedListener("pageview_day"));

        // Restore locale
        AppUtil.setLocale( getApplicationContext(), MeteoUtil.getLanguage( getApplicationContext() ) );

        setContentView(R.layout.intermeteo_day_forecast);

        // Title bar
        titleView.getSelectionView().setActiveDot(dayIndex);
        setTitleView(titleView, titleView.getTextViewId());

        // Phone menus
        setupPhoneMenus();

        // Setup content
        ViewGroup layout = (ViewGroup) findViewById(R.id.mainlayout);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        // The pager takes index 0 of mainlayout, replacing whatever child sat there, after being
        // detached from any previous parent.
        if (layout.getChildCount() > 0) {
            layout.removeViewAt(0);
        }
        if (viewPager.getParent() != null) {
            ((ViewGroup) viewPager.getParent()).removeView(viewPager);
        }
        layout.addView(viewPager, 0);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        // Ad banner
        setBanner();

        // First display of the session
        if (sessionStarting) {
            // Runs once per fresh session, on the first day view.
            sessionStarting = false;

            String lastLaunched = optionDao.getLastLaunchedVersion();
            String currentVersionName = AppUtil.getVersionName(this);
            // newVersion is true only when a previous version was recorded and differs from the
            // running one. The running version is stored on a first launch or a new version.
            boolean newVersion = !(lastLaunched == null || currentVersionName.equals(lastLaunched));
            if (lastLaunched == null || newVersion) {
                optionDao.setLastLaunchedVersion(currentVersionName);
            }

            // Rating and help
            final RatingDao ratingDao = new RatingDao(getApplicationContext());
            // Help is shown once. After that, each session start adds one to the rating count
            // until it reaches 8. From 0 to 7 the count goes up to 1 to 8; at 8 the rate dialog is
            // requested, and this method leaves the count unchanged.
            if (ratingDao.getHelpViewed()) {
                int ratingCount = ratingDao.getRatingCount();
                if (ratingCount == 8) {
                    showRateDial(0);
                } else if (ratingCount < 8) { // Prevent counter overflow
                    ratingDao.saveRatingCount(ratingCount + 1);
                }
            } else {
                showHelpDialog(0);
                ratingDao.saveHelpViewed(true);
            }
        }

        refreshUi();
    }

    private void refreshUi() {
        // Only portrait redraws. In landscape the fullscreen media is left untouched, and the new
        // data is applied on the next portrait build.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (currentViewMode == VIEW_MODE_10DAYS) {
                    refresh10DayUi();
                } else {
                    refreshDayUi();
                }
                break;
            default:
                break;
        }
    }

    private void refresh10DayUi() {
        // Rebuilds the whole UI if the ten-day layout is not present. Otherwise it configures its
        // first child with the unit options and data read from ForecastDao rather than from
        // currentForecast.
        ViewGroup layout = (ViewGroup) findViewById(R.id.ten_days_root);
        if (layout == null) {
            setupUi(false);
        } else {
            TenDaysView tenDaysView = (TenDaysView) layout.getChildAt(0);
            tenDaysView.setOnDayClickListener(new TenDaysView.OnDayClickListener() {
                @Override
                public void onDayClicked(int index, DayForecast day) {
                    // Tapping a day goes back to day mode at that day, with the pager position
                    // derived from the day index. refreshUi then finds no mainlayout and rebuilds
                    // through setupUi.
                    currentViewMode = VIEW_MODE_DAY;
                    previousDayIndex = 0;
                    dayIndex = index;
                    pageIndex = Pager.getPositionForId(index);
                    refreshUi();
                }
            });
            tenDaysView.setTemperatureUnit(optionDao.getTemperatureUnit());
            tenDaysView.setSpeedUnit(optionDao.getSpeedUnit());

            // Use ForecastDao to load ten days view
            tenDaysView.setData(new ForecastDao(this).getForecasts());

            setTitle(currentCity.getCity());

            layout.postInvalidate();
        }
    }

    /**
     * Refresh the UI with the current data and city.
     */
    private void refreshDayUi() {
        // Falls back in steps. No forecast goes to load-or-fetch, a missing layout or pager
        // rebuilds the UI, and so does an empty layout. Only a complete day view is updated in
        // place.
        ViewGroup layout = (ViewGroup) findViewById(R.id.mainlayout);

        if (currentForecast == null) {
            setupUiAndLoadOrFetch();
        } else if (layout == null || viewPager == null) {
            setupUi(false);
        } else if (layout.getChildAt(0) == null) {
            setupUi(false);
            layout.postInvalidate();
        } else {

            // Restore current Hour
            Calendar currentCalendar = Calendar.getInstance();
            // With no period chosen, the clock hour is used, so at 14:35 the hour is 14. A period
            // choice at position 2 with 3 hours per period sets 6.
            int currentHour = selectedHour == -1 ? currentCalendar.get(Calendar.HOUR_OF_DAY) : selectedHour;

            // The forecast page is created once per pager and wired to the period and
            // main-information listeners.
            if (viewPager.getContentPage() == null) {
                ForecastPage contentPage = new ForecastPage(this);
                contentPage.setOnPeriodChangeListener(onPeriodChangeListener);
                contentPage.setMainInformationsClickListener(mainInformationsClickListener);
                contentPage.setHour(currentHour);
                viewPager.setContentPage(contentPage);
            }

            // Set the selected hour
            viewPager.setCurrentItem(pageIndex);
            ForecastPage forecastPage = (ForecastPage) viewPager.getContentPage();
            forecastPage.setHour(currentHour);

            // Main forecast
            forecastPage.setForecast(currentForecast, hasOptionChanged || hasLanguageChanged, currentAstronomies);

            // Amenities
            forecastPage.setWaters(currentWaters, hasOptionChanged || hasOptionVisibilityChanged);
            forecastPage.setSlopes(currentSlopes, hasOptionVisibilityChanged); // TODO Check if we can force refresh if hasOptionChanged (units)

            // Additional informations
            forecastPage.setWebcams(currentWebcams, hasLanguageChanged || hasOptionVisibilityChanged);
            forecastPage.setVideos(currentVideos, hasLanguageChanged || hasOptionVisibilityChanged);
            forecastPage.setMaps(currentMaps, hasLanguageChanged || hasOptionVisibilityChanged);
            forecastPage.setAnimations(currentAnimations, hasLanguageChanged || hasOptionVisibilityChanged);
            forecastPage.setBulletin(currentBulletin);

            // Scales
            forecastPage.setPollens(currentPollens, hasLanguageChanged || hasOptionVisibilityChanged);
            forecastPage.setPollutants(currentPollutants, hasLanguageChanged || hasOptionVisibilityChanged);

            viewPager.refreshContentPages();

            // Title
            boolean adDaySelected = dayIndex == -1;
            setTitle(currentCity.getCity(), currentForecast.getStartCalendar(), dayIndex, adDaySelected, previousDayIndex);
            setCountry(currentCity.getCountryISO2());

            layout.postInvalidate();
        }
    }

    /**
     * This listener is set to each forecast period.<br>
     * It is used only to update the other periods when a new period is selected.
     */
    private ForecastView.OnPeriodChangeListener onPeriodChangeListener = new ForecastView.OnPeriodChangeListener() {

        @Override
        public void onPeriodChange(ForecastView source, int periodId, int hoursPerPeriod, int position) {
            changeForecastPagesPeriod(source, periodId, hoursPerPeriod, position);
        }
    };

    /**
     * This listener is set to the main informations view into a forecast page.<br>
     * It is used to show the ten days view and share the weather.
     */
    private MainInformationsView.OnClickListener mainInformationsClickListener = new MainInformationsView.OnClickListener() {

        @Override
        public void onClickOnTenDays() {
            // Switching to the ten-day list rebuilds the screen. Back or a tap on a day returns to
            // day mode.
            currentViewMode = VIEW_MODE_10DAYS;
            setupUi(false);
        }

        @Override
        public void onClickOnShare() {
            share();
        }
    };

    /**
     * Select the hour of the given period on the forecast pages.
     *
     * @param source       The period with the current/selected state.
     * @param periodId     The period id.
     * @param hoursPerItem Number of hours per period
     * @param position     Position of the selected period
     */
    private void changeForecastPagesPeriod(ForecastView source, int periodId, int hoursPerItem, int position) {
        // With 3 hours per item, position 4 gives hour 12, which refreshDayUi passes to the
        // forecast page.
        selectedHour = hoursPerItem * position; // size of period * position of selected period
        refreshUi();
    }

    private void setBanner() {
        // The banner area must exist in the current content. For unpaid users the banner is
        // created only when doSetBanner is raised, after destroying the old one, and is shown each
        // time. Paid users have the area hidden.
        final ViewGroup layout = (ViewGroup) findViewById(R.id.ad_layout);

        if (!userPaid()) {
            if (doSetBanner) {
                doSetBanner = false;
                if (adView != null) {
                    adView.destroy();
                }
                adView = AdUtil.addBannerToAdLayout(this, layout);
                adView.load();
            }
            showBanner();
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showHelpDialog(int requestCode) {
        // Opens the help screen as its own activity and closes the side menu.
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
        close();
    }

    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    // ----------------------------- Data ----------------------------------------
    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------

    @Override
    public void displayForecasts(Forecasts forecast) {
        // Refresh the day
        if (currentForecast == null || !forecast.getAddress().equals(currentForecast.getAddress())) {
            // A forecast for a different address switches currentCity, resets the position and
            // every section, and asks for a new banner. A newer forecast for the same place only
            // replaces the stored forecast.
            currentCity = forecast.getAddress();
            resetDayView();
            doSetBanner = true;
        }

        // Save the data
        currentForecast = forecast;

        // Save the forecasts in disk
        new CumulationForecastDao(getApplicationContext()).saveForecast(forecast);

        // Save the city in disk
        new AddressDao(getApplicationContext()).saveAddressInFirstPosition(currentCity);

        // Refresh the UI
        if (currentViewMode == VIEW_MODE_DAY || forecast.getCumulation() == 6) {
            // Redraws in day mode, or in ten-day mode only when the forecast's cumulation equals
            // 6; other updates in ten-day mode are stored without a redraw.
            refreshUi();
        }
    }

    private void resetDayView() {
        // Returns to the first day and clears every section and media path, so the next loadData
        // fetches them again for the new city. The shared video manager is reset as well.
        pageIndex = 0;
        dayIndex = 0;

        // Restore position
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }

        // Force reloading for all data
        currentMapId = null;
        currentImagePath = null;
        currentMoviePath = null;
        currentWaters = null;
        currentWebcams = null;
        currentVideos = null;
        currentAnimations = null;
        currentMaps = null;
        currentAstronomies = null;
        currentSlopes = null;
        currentBulletin = null;
        currentPollens = null;
        currentPollutants = null;

        WnpApplication.getInstance().getVideoManager(this).reset();
    }


    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    // ------------------------------ Events --------------------------------------
    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------

    // ---------------------------------------------------------------------------
    // --------------------------- Setup menus ------------------------------------
    // ---------------------------------------------------------------------------

    private SearchInterface getSearchInterface() {
        // The search UI lives in the left menu on tablets and the right menu on phones. The cast
        // fails if that adapter is not a SearchInterface.
        return getResources().getBoolean(R.bool.isTablet) ? (SearchInterface) getLeftMenuAdapter() : (SearchInterface) getRightMenuAdapter();
    }

    // ---------------------------------------------------------------------------
    // --------------------------- Slide Holder ----------------------------------
    // ---------------------------------------------------------------------------

    private DoubleSlideHolder.OnSlideListener getOnSlideListener() {
        // Created once and reused. Opening a menu pauses animations. When a menu finishes closing,
        // animations resume and pending options are applied: a visibility change rebuilds the UI,
        // which also covers unit changes, and other option changes refresh the search items and
        // the page. Both flags are cleared afterwards.
        if (onSlideListener == null) {
            onSlideListener = new DoubleSlideHolder.OnSlideListener() {
                @Override
                public void onSlideStart(boolean isOpening) {
                    // Stop animations
                    if (isOpening) {
                        pauseAnimations();
                    }
                }

                @Override
                public void onSlideCompleted(boolean openingFinished) {
                    // Start animations
                    if (!openingFinished) {
                        resumeAnimations();
                        if (hasOptionVisibilityChanged) {
                            setupUi(false);
                            hasOptionVisibilityChanged = false;
                        } else if (hasOptionChanged) {
                            getSearchInterface().refreshItems();
                            refreshUi();
                        }
                        hasOptionChanged = false;
                    }
                }
            };
        }
        return onSlideListener;
    }

    private void resumeAnimations() {
        // Without a pager it acts on the fullscreen playable found by playableViewId: a movie has
        // the media player display reattached to its surface, and a map playable is resumed. With
        // a pager, the current page's animations restart.
        if (viewPager == null) {
            if (playableViewId != 0) {
                if (currentMoviePath != null) {

                    SurfaceView surfaceView = ((Playable) findViewById(playableViewId)).getSurfaceView();
                    if (surfaceView == null) {
                        Log.e("APPLOG", this + ".resumeAnimations: surfaceView is null, should not");
                    } else {
                        WnpApplication.getInstance().setMediaPlayerDisplay(surfaceView);
                    }
                } else if (currentMapId != null) {

                    ((Playable) findViewById(playableViewId)).resume();
                }
            }
        } else {
            viewPager.startAnimations(pageIndex);
        }
    }

    private void pauseAnimations() {
        // Mirror of resumeAnimations: the movie surface is detached or the map paused, or the
        // current page's animations stop.
        if (viewPager == null) {
            if (playableViewId != 0) {
                if (currentMoviePath != null) {
                    // Detach the media player display
                    WnpApplication.getInstance().setMediaPlayerDisplay(null);
                } else if (currentMapId != null) {
                    ((Playable) findViewById(playableViewId)).pause();
                }
            }
        } else {
            viewPager.stopAnimations(pageIndex);
        }
    }

    // ---------------------------------------------------------------------------
    // ---------------------------- Search menu ----------------------------------
    // ---------------------------------------------------------------------------

    @Override
    public void onClickOnSearchButton(View v) {
        // Hide keyboard
        hideKeyboard();

        // Show loading
        setShowProgressDialog(true);

        SearchInterface searchInterface = getSearchInterface();

        // Get text
        String text = searchInterface.getSearchText();

        // The search object is reused. A new, non-empty text replaces its text, language and
        // country, while an empty or unchanged text keeps the previous query. Typing nothing after
        // a search for Paris searches Paris again.
        if (currentSearch == null) {
            currentSearch = new SearchInterface.Search();
        }

        // Change a parameter if text and current text are not equal
        if (!text.equals(currentSearch.text)) {

            // Search only with text not empty
            if (text.length() > 0) {
                currentSearch.text = text;
                currentSearch.language = MeteoUtil.getLanguage(getApplicationContext());
                currentSearch.country = Config.COUNTRY_ISO2;
            }
        }

        // Save the search
        new AddressDao(getApplicationContext()).setLastSearch(currentSearch.text);

        // Search
        if (!"".equals(currentSearch.text)) {
            // Any running fetch, a forecast fetch included, is cancelled before the search.
            // Results go to the search interface, not to this activity.
            searchInterface.removeSearchResult();
            WnpApplication.getInstance().cancelFetcher();
            WnpApplication.getInstance().getFetcher(this).search(currentSearch, searchInterface);
        }
    }

    @Override
    public void resetSearch() {
        currentSearch = null;
    }

    private ResultItem.OnResultSelectedListener getOnResultSelectedListener() {
        if (onResultSelected == null) {
            onResultSelected = new ResultItem.OnResultSelectedListener() {
                @Override
                public void onResultSelected(MeteoAddress address) {
                    onAddressChanged(address);
                }
            };
        }
        return onResultSelected;
    }

    @Override
    public void onAddressChanged(MeteoAddress address) {

        // Change city
        if (currentCity != null && !currentCity.equals(address)) {
            currentCity = address;
        }

        // Fetch only if there is no up-to-date forecast for the city
        if (currentForecast == null || !currentForecast.getAddress().equals(currentCity) || currentForecast.isOutOfDate()) {
            // Reset data
            resetDayView();

            // resetDayView has cleared the old city's sections before the fetch. currentForecast
            // itself stays until the new one arrives.
            fetchForecast();
        } else {
            // Otherwise only the progress dialog raised by the search is hidden.
            setShowProgressDialog(false);
        }

        // Close the slide
        close();
    }

    @Override
    public void onLocaleChanged(String locale) {
        // Restore locale
        AppUtil.setLocale( getApplicationContext(), MeteoUtil.getLanguage( getApplicationContext() ) );

        // The synchronous rebuild inside setupUi sees this flag as true. Callbacks from loadData
        // arrive after it is cleared, so they do not force a redraw.
        hasLanguageChanged = true;
        // Force reloading of video
        currentMoviePath = null;

        // Force reloading banner
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        doSetBanner = true;

        // Force reloading of various informations to translate them, dropping the answers still
        // to come in the old language
        WnpApplication.getInstance().cancelFetcher();
        // Only the language-dependent sections are cleared. Maps, waters, slopes and astronomy
        // keep their current data.
        currentBulletin = null;
        currentPollens = null;
        currentPollutants = null;

        currentVideos = null;
        currentWebcams = null;
        currentAnimations = null;

        // Clear UI and load data
        setupUi(false);

        loadData();

        hasLanguageChanged = false;
    }

    // ---------------------------------------------------------------------------
    // ---------------------------- Ad AdActivity ----------------------------------
    // ---------------------------------------------------------------------------

    @Override
    public List<AdViewConfiguration> getLeadboltExtraConfigurations() {
        return com.ixdalio.meteocommon.util.AdUtil.getLeadboltConfigurations(getApplicationContext());
    }

    @Override
    public List<AdViewConfiguration> getAdmobExtraConfigurations() {
        return null;
    }

    @Override
    public void showBanner() {
        // Showing resumes the banner before making it visible.
        if (adView != null) {
            adView.resume();
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideBanner() {
        // Hiding keeps the banner's space (INVISIBLE) and pauses it. The page listener does this
        // while the ad page is selected.
        if (adView != null) {
            adView.setVisibility(View.INVISIBLE);
            adView.pause();
        }
    }

    @Override
    public void removeADS() {
        // Any failure while clearing the ad layout, a missing layout included, is only logged when
        // ad logging is on, and the inherited removal still runs.
        ViewGroup layout = null;

        try {
            layout = (ViewGroup) findViewById(R.id.ad_layout);
            if (AdFactory.LOG)
                Log.d("APPLOG", this + ".removeADS: adLayout=" + layout);
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        } catch (Exception e) {
            if (AdFactory.LOG)
                Log.e("APPLOG", this + ".removeADS: Exception removing views from adLayout", e);
        }

        if (AdFactory.LOG)
            Log.d("APPLOG", this + ".removeADS: calling super.removeADS");

        super.removeADS();
    }

    @Override
    public boolean userPaid() {
        // A non-null Config.FORCE_PAID overrides everything. Otherwise the user counts as paid
        // when billing reports at least one paid SKU or when savePaid stored a paid flag.
        if (Config.FORCE_PAID != null) {
            Log.w("APPLOG", this + ".userPaid: forcing has paid to " + Config.FORCE_PAID);
            return Config.FORCE_PAID.booleanValue();
        } else {
            return (billing != null && billing.getPaidSkus().size() > 0) || new AdDao(getApplicationContext()).getPaid();
        }
    }

    public boolean userPaid(final String sku) {
        return userPaid();
    }

    public void savePaid(boolean hasPaid) {
        new AdDao(getApplicationContext()).savePaid(hasPaid);
    }

    @Override
    public void launchPurchaseFlow(final String sku) {
        // Each attempt is recorded as an analytics event named with the SKU, with separate names
        // for a missing billing client and a started purchase.
        if (billing == null) {
            // TODO display an error
            Analytics.getInstance(getApplicationContext()).onEvent("purchase-failed-nobilling-" + sku);
        } else {
            billing.purchase(this, sku);
            Analytics.getInstance(getApplicationContext()).onEvent("purchase-started-" + sku);
        }
    }

    // ---------------------------------------------------------------------------
    // ---------------------------- Time and option -------------------------------
    // ---------------------------------------------------------------------------

    @Override
    public void onElevationChanged(final int elevation) {
        // The option callbacks only raise flags. The redraw happens when the side menu finishes
        // closing, in getOnSlideListener.
        hasOptionChanged = true;
    }

    @Override
    public void onTemperatureChanged() {
        hasOptionChanged = true;
    }

    @Override
    public void onSpeedChanged() {
        hasOptionChanged = true;
    }

    @Override
    public void onPressureChanged() {
        hasOptionChanged = true;
    }

    public void onBlockVisibilityChanged(final int mask) {
        // Visibility changes raise a separate flag because they lead to a full rebuild rather than
        // a refresh.
        hasOptionVisibilityChanged = true;
    }

    // ---------------------------------------------------------------------------
    // -------------------------- Callback title ----------------------------------
    // ---------------------------------------------------------------------------

    /**
     * Set the title depending on the selected day.
     *
     * @param cityName         The current city name.
     * @param currentTime      The date for the first day.
     * @param dayIndex         The day index, -1 for the ad day.
     * @param adDaySelected    True if the ad day is selected.
     * @param previousDayIndex The day index selected before.
     */
    private void setTitle(String cityName, Calendar currentTime, int dayIndex, boolean adDaySelected, int previousDayIndex) {
        // Update the title
        if (currentTime == null) {
            currentTime = Calendar.getInstance();
        }

        String title;

        Calendar dayCalendar = Calendar.getInstance();
        // Only the year, month and day of the start day are copied. The time fields keep the
        // current time, which does not change the day arithmetic.
        dayCalendar.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DATE));
        if (dayIndex >= 0) {

            // A start on the 30th of a 31-day month with dayIndex 2 gives the 1st of the next
            // month.
            dayCalendar.add(Calendar.DATE, dayIndex);

            titleView.setActiveDot(dayIndex);
            titleView.setVisibility(View.VISIBLE);
            title = MeteoTextUtil.getDayString(getApplicationContext(), dayCalendar) + " " + dayCalendar.get(Calendar.DAY_OF_MONTH) + ", " + cityName;
        } else if (adDaySelected) {

            dayCalendar.add(Calendar.DATE, previousDayIndex);

            titleView.setActiveDot(previousDayIndex);
            titleView.setVisibility(View.VISIBLE);
            title = getString(R.string.advertisement);
        } else {
            // Any other negative index shows the start day and hides the title view.
            title = MeteoTextUtil.getDayString(getApplicationContext(), currentTime) + " " + currentTime.get(Calendar.DAY_OF_MONTH) + ", " + cityName;
            titleView.setVisibility(View.GONE);
        }
        setTitle(title);
    }

    // -----------------------------------------------------------------------------------------
    // ------------------------------ Life cycle / Navigation ----------------------------------


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back in the ten-day list returns to day mode, but only while isClosed reports true.
            if (currentViewMode == VIEW_MODE_10DAYS && isClosed()) {

                currentViewMode = VIEW_MODE_DAY;
                setupUi(false);

            } else {

                // With no registered video, or in portrait, back keeps its default behaviour. In
                // any other orientation it stops playback, clears the media state, rebuilds the
                // day view and consumes the key.
                Video currentPlayedVideo = WnpApplication.getInstance().getVideoManager(this).getVideo();

                // No video played: default behaviour
                if (currentPlayedVideo == null) {
                    return super.onKeyDown(keyCode, event);
                } else {

                    // Stop animation, and allow default
                    switch (getResources().getConfiguration().orientation) {
                        case Configuration.ORIENTATION_PORTRAIT:
                            return super.onKeyDown(keyCode, event);
                        default:

                            // Stop the animation
                            WnpApplication.getInstance().getVideoManager(this).stop();
                            WnpApplication.getInstance().getVideoManager(this).setVideo(null, null);

                            currentMoviePath = null;
                            currentImagePath = null;
                            currentMapId = null;
                            // The fullscreen content replaced the ad layout, so a new banner is
                            // requested for the rebuilt screen.
                            doSetBanner = true;

                            currentViewMode = VIEW_MODE_DAY;

                            // Restore UI
                            setupUi(false);
                            break;
                    }
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // ------------------------------------------------------------------------

    @Override
    public void share() {
        // Shares using the full app name, then closes the side menu.
        MeteoUtil.share(this, getAppNameComplete());
        close();
    }

    @Override
    public String getAppNameComplete() {
        return getString(R.string.app_name_complete);
    }

    // ---------------------------------------------------------------------------

    @Override
    public String toString() {
        // Class name plus identity hash, which is the prefix in the log lines written with this.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    // ---------------------------------------------------------------------------
    // ---------------------------- Page Listener ----------------------------------
    // ---------------------------------------------------------------------------

    private class OnMeteoPageSelectedListener implements Page.OnPageReallySelectedListener {

        /**
         * Prefix of the page-view event, with the day index appended: pageview_day2 for day 2,
         * pageview_day-1 for the ad page.
         */
        private String viewName;

        public OnMeteoPageSelectedListener(String viewName) {
            this.viewName = viewName;
        }

        @Override
        public void onPageReallySelected(int position, int pageIndex, int dayIndex) {

            // The old day is saved before updating, so the ad page title can still mark the
            // previous dot. The banner is hidden while the ad page is shown. currentForecast must
            // be non-null to build the title.
            previousDayIndex = MainActivity.this.dayIndex;
            MainActivity.this.pageIndex = pageIndex;
            MainActivity.this.dayIndex = dayIndex;
            boolean adDaySelected = MainActivity.this.dayIndex == -1;

            if (adDaySelected) {
                hideBanner();
            } else {
                showBanner();
            }

            setTitle(currentCity.getCity(),
                    currentForecast.getStartCalendar(),
                    MainActivity.this.dayIndex,
                    adDaySelected,
                    previousDayIndex);

            Analytics.getInstance(getApplicationContext()).onPageView(viewName + MainActivity.this.dayIndex);
        }
    }

}
