package com.ixdalio.meteo.view;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdalio.android.popup.OnActionListener;
import com.ixdalio.meteo.R;
import com.ixdalio.meteo.model.Astronomy;
import com.ixdalio.meteo.model.ScaleForecast;
import com.ixdalio.meteo.util.MeteoUtil;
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

import java.util.List;
import java.util.Locale;

/**
 * The forecast of one day: main informations of the selected period, the periods of the day, the
 * period's details and the day's astronomy; the first day also shows its sections (bulletin,
 * waters, slopes, pollens, pollutants, media).
 */
public class ForecastView extends ScrollView {

    public interface OnPeriodChangeListener {
        void onPeriodChange(ForecastView source, int periodId, int hoursPerPeriod, int position);
    }

    private final BaseActivity activity;
    private MeteoAddress address;
    private final int dayIndex;
    private int hour;
    private final boolean winter;
    private DayForecast forecast;
    private Astronomy astronomy;
    private int code = -1;
    private boolean daylight = true;
    private boolean animated = false;

    private final LinearLayout content;
    private final MainInformationsView mainInformationsView;
    /** The periods of the day, then the selected period's details (day forecast). */
    private final LinearLayout periodsLayout;
    private final LinearLayout detailsLayout;
    private final int padding;
    /** Sun and moon times of the day. */
    private final LinearLayout astronomyLayout;
    /** First day: bulletin, waters, slopes, pollens, pollutants. */
    private final LinearLayout sectionsLayout;
    /** First day: webcams, animations, maps, videos. */
    private final LinearLayout mediaLayout;

    private Page.OnSectionListener sectionListener;
    private OnActionListener onActionListener;
    private OnPeriodChangeListener onPeriodChangeListener;

    public ForecastView(BaseActivity activity, MeteoAddress address, int dayIndex, int hour, boolean winter) {
        super(activity);
        this.activity = activity;
        this.address = address;
        this.dayIndex = dayIndex;
        this.hour = hour;
        this.winter = winter;
        setBackgroundColor(Color.WHITE);
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);
        mainInformationsView = new MainInformationsView(activity);
        content.addView(mainInformationsView);
        padding = (int) (4 * getResources().getDisplayMetrics().density);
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

    private PeriodForecast getPeriod() {
        return forecast == null ? null : forecast.getPeriodForecast(hour / forecast.getCumulation());
    }

    /** Shows the selected period's main informations and details and the day's periods. */
    private void render() {
        PeriodForecast period = getPeriod();
        if (period == null) {
            return;
        }
        OptionDao options = new OptionDao(activity);
        int temperatureUnit = options.getTemperatureUnit();
        int speedUnit = options.getSpeedUnit();
        int cumulation = forecast.getCumulation();
        code = period.getSymbol();
        daylight = MeteoUtil.isDaylight(hour / cumulation, cumulation, astronomy);
        mainInformationsView.setValues(R.drawable.sy1, OptionDao.formatTemperature(period.getTemperature(), temperatureUnit), period.getText());

        periodsLayout.removeAllViews();
        for (int i = 0; i < forecast.getPeriodCount(); i++) {
            final int position = i;
            PeriodForecast item = forecast.getPeriodForecast(i);
            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setPadding(0, padding, 0, padding);
            view.setBackgroundColor(i == hour / cumulation ? 0xFFD0E4F5 : Color.WHITE);
            view.addView(text(String.format(Locale.US, "%02d:00", item.getHour())));
            ImageView symbol = new ImageView(activity);
            symbol.setImageResource(R.drawable.sy1);
            view.addView(symbol, new LinearLayout.LayoutParams(6 * padding, 6 * padding));
            view.addView(text(OptionDao.formatTemperature(item.getTemperature(), temperatureUnit)));
            view.addView(text(item.getRain() + " mm"));
            view.setOnClickListener(v -> {
                setHour(position * cumulation, true);
                if (onPeriodChangeListener != null) {
                    onPeriodChangeListener.onPeriodChange(this, position, cumulation, position);
                }
            });
            periodsLayout.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        detailsLayout.removeAllViews();
        addDetail(R.drawable.ico_details_temp_min, R.string.min_temperature, OptionDao.formatTemperature(period.getTemperatureMin(), temperatureUnit));
        addDetail(R.drawable.ico_details_temp_max, R.string.max_temperature, OptionDao.formatTemperature(period.getTemperatureMax(), temperatureUnit));
        addDetail(R.drawable.ico_details_temp_ressentie, R.string.feel_temperature, OptionDao.formatTemperature(period.getFeltTemperature(), temperatureUnit));
        addDetail(R.drawable.ico_details_wind_direction, R.string.wind_direction, period.getWindDirection());
        addDetail(R.drawable.ico_details_wind_force, R.string.wind_speed, OptionDao.formatSpeed(period.getWindSpeed(), speedUnit));
        addDetail(R.drawable.ico_details_wind_rafale, R.string.wind_gusts, OptionDao.formatSpeed(period.getWindGusts(), speedUnit));
        addDetail(R.drawable.ico_details_limit_zero, R.string.limit_zero, period.getFreezingLimit() + " m");
        addDetail(R.drawable.ico_details_limit_snow, R.string.limit_snow, period.getSnowLimit() + " m");
        addDetail(R.drawable.ico_details_limit_fog, R.string.limit_fog, period.getFogLimit() + " m");
        addDetail(R.drawable.ico_details_rain_risk, R.string.prob_rain, period.getRainProbability() + " %");
        addDetail(R.drawable.ico_details_pluviometry, R.string.rain_quantity, period.getRain() + " mm");
        addDetail(R.drawable.ico_details_humidity, com.ixdalio.meteocommon.R.string.humidity, period.getHumidity() + " %");
        addDetail(R.drawable.ico_details_fiabilite, R.string.fiabilite, period.getReliability() + " %");
        addDetail(R.drawable.ico_details_pression_atmo, com.ixdalio.meteocommon.R.string.pressure, OptionDao.formatPressure(period.getPressure(), options.getPressureUnit()));
    }

    private TextView text(String value) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.BLACK);
        view.setText(value);
        return view;
    }

    /** A row of the details: icon, label and value. */
    private void addDetail(int iconResId, int labelResId, String value) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(2 * padding, padding, 2 * padding, padding);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconResId);
        row.addView(icon, new LinearLayout.LayoutParams(6 * padding, 6 * padding));
        TextView label = text(activity.getString(labelResId));
        label.setPadding(2 * padding, 0, 0, 0);
        row.addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(text(value));
        detailsLayout.addView(row);
    }

    public void resumeAdViews() {
    }

    public void startAnimations(boolean force) {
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
        this.onActionListener = onActionListener;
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

    public void setAstronomy(Astronomy astronomy) {
        this.astronomy = astronomy;
    }

    public void setDiapositiveHeight(int height) {
    }

    public void setBulletin(Bulletin bulletin) {
    }

    public void setWaters(List<Water> waters) {
        setWaters(waters, false);
    }

    public void setWaters(List<Water> waters, boolean force) {
    }

    public void setSlopes(List<Slope> slopes) {
        setSlopes(slopes, false);
    }

    public void setSlopes(List<Slope> slopes, boolean force) {
    }

    public void setPollens(List<ScaleForecast> pollens) {
        setPollens(pollens, false);
    }

    public void setPollens(List<ScaleForecast> pollens, boolean force) {
    }

    public void setPollutants(List<ScaleForecast> pollutants) {
        setPollutants(pollutants, false);
    }

    public void setPollutants(List<ScaleForecast> pollutants, boolean force) {
    }

    public void setWebcams(List<Video> webcams, boolean force) {
    }

    public void setAnimations(List<Video> animations, boolean force) {
    }

    public void setMaps(List<Video> maps, boolean force) {
    }

    public void setVideos(List<Video> videos, boolean force) {
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour, boolean force) {
        this.hour = hour;
        render();
    }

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

    public void hideExtraLayout(boolean animate) {
    }

    public void openSection(int index) {
    }

    public void closeSection(int index) {
    }
}
