/*
 * Builds, in code, a scrolling page for one day of forecast. Inside one vertical layout it stacks,
 * in this order, a main information block, a row of period cells, the selected period's detail
 * rows, the day's sun and moon rows, five collapsible sections and four media rows. The hour field
 * selects the period, and render() rebuilds the main block, the cells and the details whenever the
 * forecast or the hour is set. Section and media setters rebuild only when given another list or a
 * force flag. Sections open or close only through openSection and closeSection; header taps only
 * report to the section listener.
 */
package com.ixdalio.meteo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.WnpApplication;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.MeteoUtil;
import com.ixdalio.meteo.util.VideoManager;
import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.MeteoAddress;
import com.ixdalio.meteocommon.model.PeriodForecast;
import com.ixdalio.meteocommon.model.Slope;
import com.ixdalio.meteocommon.model.Video;
import com.ixdalio.meteocommon.model.Water;
import com.ixdalio.meteocommon.views.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The forecast of one day: main informations of the selected period, the periods of the day, the
 * period's details and the day's astronomy; the first day also shows its sections (bulletin,
 * waters, slopes, pollens, pollutants, media).
 */
public class ForecastView extends ScrollView {

    /**
     * Called after a period cell is tapped, once this view has already moved to that period.
     * periodId and position receive the same index, and hoursPerPeriod receives the forecast's
     * cumulation.
     */
    public interface OnPeriodChangeListener {
        void onPeriodChange(ForecastView source, int periodId, int hoursPerPeriod, int position);
    }

    private final BaseActivity activity;
    private MeteoAddress address;
    private int hour;
    private DayForecast forecast;
    private Astronomy astronomy;
    /**
     * Symbol of the selected period; it stays -1 until render() has had a period.
     */
    private int code = -1;
    /**
     * Recomputed only by render(), so a later setAstronomy changes it only at the next setForecast
     * or setHour.
     */
    private boolean daylight = true;
    private boolean animated = false;

    private final LinearLayout content;
    private final MainInformationsView mainInformationsView;
    /** The periods of the day, then the selected period's details (day forecast). */
    private final LinearLayout periodsLayout;
    private final LinearLayout detailsLayout;
    /**
     * Four density-independent pixels in physical pixels, for example 8 at density 2. The period
     * cells' symbols are six times this size.
     */
    private final int padding;
    /** Sun and moon times of the day. */
    private final LinearLayout astronomyLayout;
    /** First day: bulletin, waters, slopes, pollens, pollutants. */
    private final LinearLayout sectionsLayout;
    /** Indexes of the sections, each a header that opens or closes its body. */
    private static final int SECTION_BULLETIN = 0, SECTION_WATERS = 1, SECTION_SLOPES = 2, SECTION_POLLENS = 3, SECTION_POLLUTANTS = 4;
    /**
     * The array length is the number of cells per scale row: three for pollens, six for
     * pollutants. Entry i colours level i + 1.
     */
    private static final int[] POLLEN_COLORS = {R.color.pollen_1, R.color.pollen_2, R.color.pollen_3};
    private static final int[] POLLUTANT_COLORS = {R.color.pollutant_1, R.color.pollutant_2, R.color.pollutant_3,
            R.color.pollutant_4, R.color.pollutant_5, R.color.pollutant_6};
    /**
     * Indexes of the sections whose body is visible. It is kept apart from the views, so
     * getSection can rebuild a body without losing its open state.
     */
    private final Set<Integer> openSections = new HashSet<Integer>();
    private Bulletin bulletin;
    private List<Water> waters;
    private List<Slope> slopes;
    private List<ScaleForecast> pollens;
    private List<ScaleForecast> pollutants;
    /** First day: webcams, animations, maps, videos. */
    private final LinearLayout mediaLayout;
    /**
     * Height of a media thumbnail in pixels. It is 0 until setDiapositiveHeight is called, so it
     * must be set before the media setters for thumbnails to have a size.
     */
    private int diapositiveHeight;

    private Page.OnSectionListener sectionListener;
    private OnPeriodChangeListener onPeriodChangeListener;

    public ForecastView(BaseActivity activity, MeteoAddress address, int dayIndex, int hour, boolean winter) {
        super(activity);
        this.activity = activity;
        this.address = address;
        this.hour = hour;
        setBackgroundColor(Color.WHITE);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);
        mainInformationsView = new MainInformationsView(activity);
        content.addView(mainInformationsView);
        // Converts 4 dp to pixels: 4 times the display density, truncated.
        padding = (int) (4 * getResources().getDisplayMetrics().density);
        // The order of these calls is the top-to-bottom order on screen, since addLayout appends
        // to content.
        periodsLayout = addLayout();
        periodsLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailsLayout = addLayout();
        astronomyLayout = addLayout();
        sectionsLayout = addLayout();
        mediaLayout = addLayout();
    }

    private LinearLayout addLayout() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        content.addView(layout);
        return layout;
    }

    /**
     * The period index is hour divided by the cumulation hours. For example, hour 14 with a
     * cumulation of 3 gives period 4.
     */
    private PeriodForecast getPeriod() {
        return forecast == null ? null : forecast.getPeriodForecast(hour / forecast.getCumulation());
    }

    /** Shows the selected period's main informations and details and the day's periods. */
    private void render() {
        PeriodForecast period = getPeriod();
        // When getPeriod gives null, nothing is redrawn and the previous content stays.
        if (period == null) {
            return;
        }
        // Units are read from the options on every render, so a changed unit shows at the next
        // setForecast or setHour.
        OptionDao options = new OptionDao(activity);
        int temperatureUnit = options.getTemperatureUnit();
        int speedUnit = options.getSpeedUnit();
        int cumulation = forecast.getCumulation();
        code = period.getSymbol();
        // The middle of the period is compared with sunrise and sunset. For example, period 4 of 3
        // hours has its middle at 13:30, minute 810.
        daylight = MeteoUtil.isDaylight(hour / cumulation, cumulation, astronomy);
        mainInformationsView.setValues(R.drawable.sy1, OptionDao.formatTemperature(period.getTemperature(), temperatureUnit), period.getText());

        // All cells are rebuilt each time so the highlight follows the selected period.
        periodsLayout.removeAllViews();
        for (int i = 0; i < forecast.getPeriodCount(); i++) {
            // Copied into a final local for the click listener.
            final int position = i;
            PeriodForecast item = forecast.getPeriodForecast(i);
            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setPadding(0, padding, 0, padding);
            // Only the selected period, the one that contains hour, gets the coloured background.
            view.setBackgroundColor(i == hour / cumulation ? 0xFFD0E4F5 : Color.WHITE);
            view.addView(text(item.getHour() + "h"));
            ImageView symbol = new ImageView(activity);
            symbol.setImageResource(R.drawable.sy1);
            view.addView(symbol, new LinearLayout.LayoutParams(6 * padding, 6 * padding));
            view.addView(text(OptionDao.formatTemperature(item.getTemperature(), temperatureUnit)));
            view.addView(text(item.getRain() + " mm"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hour is set to the period's first hour. With a cumulation of 3, tapping
                    // cell 4 sets hour 12, even if the hour was 14 before.
                    setHour(position * cumulation, true);
                    if (onPeriodChangeListener != null) {
                        onPeriodChangeListener.onPeriodChange(ForecastView.this, position, cumulation, position);
                    }
                }
            });
            // Width 0 with weight 1 gives every cell the same share of the row.
            periodsLayout.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        // Detail rows are rebuilt in a fixed order, each value formatted with the units read
        // above.
        detailsLayout.removeAllViews();
        addRow(detailsLayout, R.drawable.ico_details_temp_min, activity.getString(R.string.min_temperature), OptionDao.formatTemperature(period.getTemperatureMin(), temperatureUnit));
        addRow(detailsLayout, R.drawable.ico_details_temp_max, activity.getString(R.string.max_temperature), OptionDao.formatTemperature(period.getTemperatureMax(), temperatureUnit));
        addRow(detailsLayout, R.drawable.ico_details_temp_ressentie, activity.getString(R.string.feel_temperature), OptionDao.formatTemperature(period.getFeltTemperature(), temperatureUnit));
        addRow(detailsLayout, R.drawable.ico_details_wind_direction, activity.getString(R.string.wind_direction), period.getWindDirection());
        addRow(detailsLayout, R.drawable.ico_details_wind_force, activity.getString(R.string.wind_speed), OptionDao.formatSpeed(period.getWindSpeed(), speedUnit));
        addRow(detailsLayout, R.drawable.ico_details_wind_rafale, activity.getString(R.string.wind_gusts), OptionDao.formatSpeed(period.getWindGusts(), speedUnit));
        addRow(detailsLayout, R.drawable.ico_details_limit_zero, activity.getString(R.string.limit_zero), period.getFreezingLimit() + " m");
        addRow(detailsLayout, R.drawable.ico_details_limit_snow, activity.getString(R.string.limit_snow), period.getSnowLimit() + " m");
        addRow(detailsLayout, R.drawable.ico_details_limit_fog, activity.getString(R.string.limit_fog), period.getFogLimit() + " m");
        addRow(detailsLayout, R.drawable.ico_details_rain_risk, activity.getString(R.string.prob_rain), period.getRainProbability() + " %");
        addRow(detailsLayout, R.drawable.ico_details_pluviometry, activity.getString(R.string.rain_quantity), period.getRain() + " mm");
        addRow(detailsLayout, R.drawable.ico_details_humidity, activity.getString(com.ixdalio.meteocommon.R.string.humidity), period.getHumidity() + " %");
        addRow(detailsLayout, R.drawable.ico_details_fiabilite, activity.getString(R.string.fiabilite), period.getReliability() + " %");
        addRow(detailsLayout, R.drawable.ico_details_pression_atmo, activity.getString(com.ixdalio.meteocommon.R.string.pressure), OptionDao.formatPressure(period.getPressure(), options.getPressureUnit()));
    }

    /**
     * Small centred text for the period cells.
     */
    private TextView text(String value) {
        TextView view = new TextView(activity);
        view.setTextSize(12);
        view.setGravity(Gravity.CENTER);
        view.setText(value);
        return view;
    }

    public void resumeAdViews() {
    }

    public void startAnimations(boolean force) {
        // Only sets the flag that isAnimated reports.
        animated = true;
    }

    public void stopAnimations() {
        animated = false;
    }

    public void hideDrawings() {
    }

    public void destroy() {
        stopAnimations();
    }

    public void setSectionListener(Page.OnSectionListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public void setOnActionListener(OnActionListener onActionListener) {
    }

    public void setOnPeriodChangeListener(OnPeriodChangeListener onPeriodChangeListener) {
        this.onPeriodChangeListener = onPeriodChangeListener;
    }

    public void setMainInformationsViewListener(MainInformationsView.OnClickListener listener) {
        mainInformationsView.setOnClickListener(listener);
    }

    public void setForecast(DayForecast forecast, boolean force) {
        this.forecast = forecast;
        render();
    }

    /**
     * The sun and moon rows are rebuilt at once, and null leaves none. The daylight flag waits for
     * the next render.
     */
    public void setAstronomy(Astronomy astronomy) {
        this.astronomy = astronomy;
        astronomyLayout.removeAllViews();
        if (astronomy != null) {
            addRow(astronomyLayout, R.drawable.ico_detailstab_matin, activity.getString(R.string.sunrise), astronomy.getSunrise());
            addRow(astronomyLayout, R.drawable.ico_detailstab_soir, activity.getString(R.string.sunset), astronomy.getSunset());
            addRow(astronomyLayout, R.drawable.ico_detailstab_nuit, activity.getString(R.string.moonrise), astronomy.getMoonrise());
            addRow(astronomyLayout, R.drawable.ico_detailstab_aprem, activity.getString(R.string.moonset), astronomy.getMoonset());
        }
    }

    /**
     * Read by setMedia when it builds thumbnails. Lists already shown keep their old size until
     * rebuilt with force or a new list.
     */
    public void setDiapositiveHeight(int height) {
        diapositiveHeight = height;
    }

    public void setBulletin(Bulletin bulletin) {
        // Compares by reference: passing the same Bulletin again does nothing, while an equal new
        // object rebuilds the section.
        if (bulletin != this.bulletin) {
            this.bulletin = bulletin;
            // A null bulletin hides the section and leaves its body empty.
            LinearLayout body = getSection(SECTION_BULLETIN, bulletin == null ? null : bulletin.getTitle(), bulletin != null);
            if (bulletin != null) {
                // The whole text goes into one row as its label, with no icon and no value.
                addRow(body, 0, bulletin.getText(), null);
            }
        }
    }

    public void setWaters(List<Water> waters) {
        setWaters(waters, false);
    }

    /** Each water with its icon and temperature in the unit of the options. */
    public void setWaters(List<Water> waters, boolean force) {
        // Rebuilds when forced or when given another list object. Because the unit is read here,
        // force re-applies it to the same list.
        if (force || waters != this.waters) {
            this.waters = waters;
            // The section is hidden when the list is null or empty.
            LinearLayout body = getSection(SECTION_WATERS, activity.getString(R.string.waters), waters != null && !waters.isEmpty());
            int unit = new OptionDao(activity).getTemperatureUnit();
            // A null list is walked as an empty one, so the body stays empty.
            for (Water water : waters == null ? new ArrayList<Water>() : waters) {
                // "lake" and "river" have their own icons. Any other type, null included, gets the
                // swimming pool icon.
                int icon = "lake".equals(water.getType()) ? com.ixdalio.meteocommon.R.drawable.ico_water_lake
                        : "river".equals(water.getType()) ? com.ixdalio.meteocommon.R.drawable.ico_water_river
                        : com.ixdalio.meteocommon.R.drawable.ico_water_swim_pool;
                addRow(body, icon, water.getName(), OptionDao.formatTemperature(water.getTemperature(), unit));
            }
        }
    }

    public void setSlopes(List<Slope> slopes) {
        setSlopes(slopes, false);
    }

    /** Each slope with its icon and open count: green when all are open, red when none, else orange. */
    public void setSlopes(List<Slope> slopes, boolean force) {
        if (force || slopes != this.slopes) {
            this.slopes = slopes;
            LinearLayout body = getSection(SECTION_SLOPES, activity.getString(R.string.slopes), slopes != null && !slopes.isEmpty());
            for (Slope slope : slopes == null ? new ArrayList<Slope>() : slopes) {
                int icon = "ski".equals(slope.getType()) ? com.ixdalio.meteocommon.R.drawable.ic_ski
                        : "crosscountry".equals(slope.getType()) ? com.ixdalio.meteocommon.R.drawable.ic_crosscountryski
                        : com.ixdalio.meteocommon.R.drawable.ic_sledge;
                // Equality is tested first: 5/5 is green, 0/5 red and 2/5 orange. A slope with 0
                // of 0 open counts as green.
                int color = slope.getOpen() == slope.getTotal() ? R.color.slope_green : slope.getOpen() == 0 ? R.color.slope_red : R.color.slope_orange;
                // Only the returned value view is coloured, not the whole row.
                addRow(body, icon, slope.getName(), slope.getOpen() + "/" + slope.getTotal()).setTextColor(activity.getColor(color));
            }
        }
    }

    public void setPollens(List<ScaleForecast> pollens) {
        setPollens(pollens, false);
    }

    public void setPollens(List<ScaleForecast> pollens, boolean force) {
        // Uses the same reference-or-force rule as the other section setters.
        if (force || pollens != this.pollens) {
            this.pollens = pollens;
            setScales(SECTION_POLLENS, R.string.pollens, pollens, POLLEN_COLORS);
        }
    }

    public void setPollutants(List<ScaleForecast> pollutants) {
        setPollutants(pollutants, false);
    }

    public void setPollutants(List<ScaleForecast> pollutants, boolean force) {
        if (force || pollutants != this.pollutants) {
            this.pollutants = pollutants;
            setScales(SECTION_POLLUTANTS, R.string.pollutants, pollutants, POLLUTANT_COLORS);
        }
    }

    /** Each scale's name and one cell per level of its scale, coloured up to its level. */
    private void setScales(int index, int title, List<ScaleForecast> scales, int[] colors) {
        // The section is shown only for a non-empty list.
        LinearLayout body = getSection(index, activity.getString(title), scales != null && !scales.isEmpty());
        // Each cell is 12 dp square.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        for (ScaleForecast scale : scales == null ? new ArrayList<ScaleForecast>() : scales) {
            // addRow returns the value view. Its parent is the row, to which the cells are
            // appended after the label and the empty value.
            LinearLayout row = (LinearLayout) addRow(body, 0, scale.getName(), null).getParent();
            // A cell is coloured when its level is at most the scale's level, and grey above. For
            // a pollen at level 2, cells 1 and 2 take their colours and cell 3 is grey. A level
            // above the array length colours every cell; 0 or less colours none.
            for (int level = 1; level <= colors.length; level++) {
                View cell = new View(activity);
                cell.setBackgroundColor(level <= scale.getLevel() ? activity.getColor(colors[level - 1]) : Color.LTGRAY);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // One pixel on each side separates the cells.
                params.setMargins(1, 0, 1, 0);
                row.addView(cell, params);
            }
        }
    }

    /**
     * The emptied body of a section (all are made at the first call) under its header with the
     * title; the section shows only when shown, its body only while open.
     */
    private LinearLayout getSection(int index, String title, boolean shown) {
        // The loop starts at the current child count, so the first call creates all five sections
        // (0 to 4) and later calls create none. Child i is section i, so sectionsLayout must hold
        // nothing else.
        for (int i = sectionsLayout.getChildCount(); i <= SECTION_POLLUTANTS; i++) {
            final int section = i;
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView header = new TextView(activity);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            header.setPadding(16, 24, 16, 8);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header does not change openSections itself; it only reports the wanted
                    // change. sectionListener must be set before a header is tapped.
                    if (openSections.contains(section)) {
                        sectionListener.onSectionClosed(section);
                    } else {
                        sectionListener.onSectionOpened(section);
                    }
                }
            });
            layout.addView(header);
            LinearLayout body = new LinearLayout(activity);
            body.setOrientation(LinearLayout.VERTICAL);
            layout.addView(body);
            // A new section stays hidden until a setter calls getSection for it with shown true.
            layout.setVisibility(GONE);
            sectionsLayout.addView(layout);
            // Applies any open state already recorded for this index, since openSection may run
            // before the section exists.
            showSection(section);
        }
        ViewGroup layout = (ViewGroup) sectionsLayout.getChildAt(index);
        // The whole section, header included, is hidden when it has nothing to show.
        layout.setVisibility(shown ? VISIBLE : GONE);
        ((TextView) layout.getChildAt(0)).setText(title);
        LinearLayout body = (LinearLayout) layout.getChildAt(1);
        // The body is emptied so each setter fills it from scratch. The open state is not touched.
        body.removeAllViews();
        return body;
    }

    /** Shows the section's body when it is open. */
    private void showSection(int index) {
        // Before getSection has created the sections there is nothing to show. The state in
        // openSections is applied when they are created.
        if (sectionsLayout.getChildCount() > index) {
            ((ViewGroup) sectionsLayout.getChildAt(index)).getChildAt(1).setVisibility(openSections.contains(index) ? VISIBLE : GONE);
        }
    }

    /** Adds a row: icon (0 for none), label and value; returns the value's view. */
    private TextView addRow(LinearLayout layout, int icon, String label, String value) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(16, 4, 16, 4);
        // An icon id of 0 leaves the row without an image, as in the bulletin and scale rows.
        if (icon != 0) {
            ImageView image = new ImageView(activity);
            image.setImageResource(icon);
            // The icon is 24 dp square.
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            row.addView(image, size, size);
        }
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        labelView.setPadding(16, 0, 16, 0);
        // The label takes all the width left over, which pushes the value to the right end.
        row.addView(labelView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView valueView = new TextView(activity);
        valueView.setText(value);
        row.addView(valueView);
        layout.addView(row);
        // Callers use this view to colour the value, or its parent to add more views to the row.
        return valueView;
    }

    public void setWebcams(List<Video> webcams, boolean force) {
        setMedia(0, R.string.webcams, webcams, force);
    }

    public void setAnimations(List<Video> animations, boolean force) {
        setMedia(1, R.string.animations, animations, force);
    }

    public void setMaps(List<Video> maps, boolean force) {
        setMedia(2, R.string.timelapses, maps, force);
    }

    public void setVideos(List<Video> videos, boolean force) {
        setMedia(3, R.string.videos, videos, force);
    }

    /**
     * The index-th media list as a titled row of thumbnails (none when empty), rebuilt when the
     * list changed or on force. Choosing one hands it to the video manager.
     */
    private void setMedia(int index, int title, List<Video> videos, boolean force) {
        // The four media blocks are created together on first use. Index 0 to 3 is webcams,
        // animations, maps, videos, in that screen order.
        while (mediaLayout.getChildCount() < 4) {
            mediaLayout.addView(new LinearLayout(activity));
        }
        LinearLayout block = (LinearLayout) mediaLayout.getChildAt(index);
        // The block's tag holds the list last shown. It is compared by reference, so the same list
        // is skipped unless forced.
        if (!force && block.getTag() == videos) {
            return;
        }
        // The tag is set before the empty check, so a null or empty list is also remembered.
        block.setTag(videos);
        block.removeAllViews();
        // A null or empty list leaves the block without views, so no title shows either.
        if (videos == null || videos.isEmpty()) {
            return;
        }
        block.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(activity);
        label.setText(title);
        block.addView(label);
        LinearLayout row = new LinearLayout(activity);
        HorizontalScrollView scrollView = new HorizontalScrollView(activity);
        scrollView.addView(row);
        block.addView(scrollView);
        // Thumbnails are 4:3: a height of 90 px gives a width of 120 px.
        int width = diapositiveHeight * 4 / 3;
        for (final Video video : videos) {
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(4, 4, 4, 4);
            final ImageView thumbnail = new ImageView(activity);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(thumbnail, new LinearLayout.LayoutParams(width, diapositiveHeight));
            TextView text = new TextView(activity);
            text.setText(video.getTitle());
            item.addView(text, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen item goes to the application's video manager with the city's UTC
                    // offset.
                    WnpApplication.getInstance().getVideoManager(activity).setVideo(video, address.getUtcOffset());
                }
            });
            row.addView(item);
            // Each thumbnail is downloaded, or taken from the cache, on its own thread, because
            // VideoManager.download may do network work.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = VideoManager.download(activity, video.getThumbnail());
                    // A failed download leaves the thumbnail blank.
                    if (file != null) {
                        final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                        // Views may only be touched on the UI thread, so the bitmap is set through
                        // runOnUiThread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                thumbnail.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour, boolean force) {
        // Any hour inside a period selects that period; the page redraws at once.
        this.hour = hour;
        render();
    }

    /**
     * Stays -1 until a period has been rendered.
     */
    public int getCode() {
        return code;
    }

    public boolean isDaylight() {
        return daylight;
    }

    public MeteoAddress getAddress() {
        return address;
    }

    public void setAddress(MeteoAddress address) {
        this.address = address;
    }

    public boolean isAnimated() {
        return animated;
    }

    /** Weather alerts of the day; null for none. */
    public void setAlerts(List<String> alerts) {
    }

    /** Closes the open sections, on every page. */
    public void hideExtraLayout(boolean animate) {
        // Iterates over a copy, so the listener can remove entries through closeSection without
        // disturbing the loop. The sections close only if the listener calls back.
        for (int index : new ArrayList<Integer>(openSections)) {
            sectionListener.onSectionClosed(index);
        }
    }

    public void openSection(int index) {
        // The state is recorded first, so showSection now, or getSection later, shows the body.
        openSections.add(index);
        showSection(index);
    }

    public void closeSection(int index) {
        // Set.remove takes an Object, so the int is boxed and that value is removed, not a
        // position.
        openSections.remove(index);
        showSection(index);
    }
}
