/*
 * Builds a horizontal row with a ten-days button, a centred column, and a share button. The column
 * holds a symbol image, a large black temperature and a grey summary. Taps on either button are
 * forwarded to the one listener given to setOnClickListener. setValues fills the column, which
 * stays empty until it is called.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteo.R;

/**
 * The main informations of a period: symbol, temperature and summary, with the ten-days and
 * share buttons.
 */
public class MainInformationsView extends LinearLayout {

    /**
     * This interface's name hides View.OnClickListener inside the class, which is why the button
     * handlers spell out View.OnClickListener.
     */
    public interface OnClickListener {

        void onClickOnTenDays();

        void onClickOnShare();
    }

    private final ImageView symbol;
    private final TextView temperature;
    private final TextView summary;
    private OnClickListener listener;

    public MainInformationsView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 dp to pixels, for example 16 px at density 2. The same value is the unit for
        // the symbol's size.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        Button tenDays = new Button(context);
        tenDays.setText(com.ixdalio.meteocommon.R.string.ten_days);
        tenDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set, or after it is set to null, are ignored.
                if (listener != null) {
                    listener.onClickOnTenDays();
                }
            }
        });
        addView(tenDays);
        LinearLayout center = new LinearLayout(context);
        center.setOrientation(VERTICAL);
        center.setGravity(Gravity.CENTER);
        symbol = new ImageView(context);
        // The symbol is a square ten paddings wide, 80 dp, which is 160 px at density 2.
        center.addView(symbol, new LayoutParams(10 * padding, 10 * padding));
        temperature = new TextView(context);
        temperature.setTextSize(40);
        temperature.setTextColor(Color.BLACK);
        center.addView(temperature);
        summary = new TextView(context);
        summary.setTextColor(Color.DKGRAY);
        center.addView(summary);
        // Zero width with weight 1 lets the column take all the width the two buttons leave.
        addView(center, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button share = new Button(context);
        share.setText(com.ixdalio.meteocommon.R.string.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickOnShare();
                }
            }
        });
        addView(share);
    }

    /**
     * Keeps only the latest listener. This overloads View.setOnClickListener rather than
     * overriding it, so taps on the row itself are not affected.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * symbolResId must be a drawable resource; both texts replace whatever was shown before.
     */
    public void setValues(int symbolResId, String temperatureText, String summaryText) {
        symbol.setImageResource(symbolResId);
        temperature.setText(temperatureText);
        summary.setText(summaryText);
    }
}
