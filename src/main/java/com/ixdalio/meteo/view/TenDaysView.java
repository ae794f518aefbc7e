package com.ixdalio.meteo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixdalio.meteocommon.model.DayForecast;
import com.ixdalio.meteocommon.model.Forecasts;

/**
 * One row per day of the forecast; a tap on a row tells the listener.
 */
public class TenDaysView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClicked(int index, DayForecast day);
    }

    private OnDayClickListener onDayClickListener;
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

    public void setData(Forecasts forecasts) {
        removeAllViews();
    }
}
