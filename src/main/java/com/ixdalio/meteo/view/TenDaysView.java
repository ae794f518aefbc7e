/*
 * Rebuilds, on each setData call, a vertical list with one row per day, dated from the forecasts'
 * start calendar. The units set beforehand decide how temperatures and wind speed are formatted;
 * changing them only affects the next setData. Tapping a row passes its position and DayForecast
 * to the listener, if one is set.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;
import com.ixdalio.meteocommon.dao.OptionDao;
import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One row per day of the forecast; a tap on a row tells the listener.
 */
public class TenDaysView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(int index, DayForecast day);
    }

    private OnDayClickListener onDayClickListener;
    /**
     * Unit codes passed unchanged to OptionDao's formatters; both stay 0 until set.
     */
    private int temperatureUnit;
    private int speedUnit;

    public TenDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.onDayClickListener = listener;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public void setSpeedUnit(int speedUnit) {
        this.speedUnit = speedUnit;
    }

    /** Day name and date, symbol, min and max temperature, rain and wind of each day. */
    public void setData(Forecasts forecasts) {
        // Clears earlier rows so repeated calls don't stack lists.
        removeAllViews();
        // Moved forward one day after each row, so row i shows the start date plus i days.
        Calendar calendar = forecasts.getStartCalendar();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < forecasts.getDayCount(); i++) {
            // Final copies let each row's listener capture its own index and day.
            final int index = i;
            final DayForecast day = forecasts.getDayForecast(i);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            // Formats with the configuration's first locale, for example "Mon 3". Weight 1 makes
            // this label fill the width the other columns leave.
            addText(row, new SimpleDateFormat("EEE d", getResources().getConfiguration().getLocales().get(0)).format(calendar.getTime()))
                    .setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            ImageView symbol = new ImageView(getContext());
            // The same symbol resource appears on every row; the day's data does not choose it.
            symbol.setImageResource(R.drawable.sy1);
            // A square four paddings wide, 32 dp.
            row.addView(symbol, new LayoutParams(4 * padding, 4 * padding));
            addText(row, OptionDao.formatTemperature(day.getTemperatureMin(), temperatureUnit) + " / "
                    + OptionDao.formatTemperature(day.getTemperatureMax(), temperatureUnit));
            // Rain is shown as stored, followed by " mm", with no unit conversion.
            addText(row, day.getRain() + " mm");
            addText(row, OptionDao.formatSpeed(day.getWindSpeed(), speedUnit));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDayClickListener != null) {
                        onDayClickListener.onDayClicked(index, day);
                    }
                }
            });
            addView(row);
            // Advanced only after the row is built, so the first row shows the start date itself.
            calendar.add(Calendar.DATE, 1);
        }
    }

    private TextView addText(LinearLayout row, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        // Raw pixels, not scaled by density like the row padding.
        view.setPadding(8, 0, 8, 0);
        view.setSingleLine();
        // Text too long for its cell is cut to one line ending in an ellipsis.
        view.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(view);
        // Returned so the caller can set layout parameters, as the date label does.
        return view;
    }
}
