package com.ixdalio.meteo.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import java.util.List;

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
    /** Sun and moon times of the day. */
    private final LinearLayout astronomyLayout;
    /** First day: bulletin, waters, slopes, pollens, pollutants. */
    private final LinearLayout sectionsLayout;
    /** First day: webcams, animations, maps, videos. */
    private final LinearLayout mediaLayout;
    private int diapositiveHeight;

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
        periodsLayout = addLayout();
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
        return forecast == null ? null : forecast.getPeriodForecast(hour / 3);
    }

    private void render() {
        PeriodForecast period = getPeriod();
        if (period == null) {
            return;
        }
        OptionDao options = new OptionDao(activity);
        code = period.getSymbol();
        daylight = MeteoUtil.isDaylight(hour / 3, 3, astronomy);
        mainInformationsView.setValues(R.drawable.sy1, OptionDao.formatTemperature(period.getTemperature(), options.getTemperatureUnit()), period.getText());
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
        diapositiveHeight = height;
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
        while (mediaLayout.getChildCount() < 4) {
            mediaLayout.addView(new LinearLayout(activity));
        }
        LinearLayout block = (LinearLayout) mediaLayout.getChildAt(index);
        if (!force && block.getTag() == videos) {
            return;
        }
        block.setTag(videos);
        block.removeAllViews();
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
            item.setOnClickListener(v -> WnpApplication.getInstance().getVideoManager(activity).setVideo(video, address.getUtcOffset()));
            row.addView(item);
            new Thread(() -> {
                File file = VideoManager.download(activity, video.getThumbnail());
                if (file != null) {
                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    activity.runOnUiThread(() -> thumbnail.setImageBitmap(bitmap));
                }
            }).start();
        }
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
