package com.ixdalio.android.ad.common;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad service: a banner place. Loaded, it shows a plain grey placeholder with the
 * word "Ad"; no network is asked.
 */
public class BannerAdView extends TextView {

    public BannerAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void load() {
        setText("Ad");
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        setText(null);
    }
}
