package com.ixdalio.meteocommon;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.meteocommon.views.Page;

/**
 * Stand-in for the ad service's native ad page of the day pager: a plain placeholder with the
 * word "Ad" and buttons to the previous and next pages.
 */
public class NativeAdPage extends Page {

    public interface NativeAdPageListerner {

        void onClickOnPrevious();

        void onClickOnNext();
    }

    private final Activity activity;
    private final NativeAdPageListerner listener;

    public NativeAdPage(Activity activity, AdViewManager adViewManager, NativeAdPageListerner listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, final int pageIndex, int dayIndex, boolean withSteering) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.LTGRAY);
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setTextSize(48);
        ad.setTextColor(Color.BLACK);
        layout.addView(ad);
        LinearLayout buttons = new LinearLayout(activity);
        Button previous = new Button(activity);
        previous.setText(R.string.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pageIndex - 1);
                listener.onClickOnPrevious();
            }
        });
        Button next = new Button(activity);
        next.setText(R.string.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pageIndex + 1);
                listener.onClickOnNext();
            }
        });
        buttons.addView(previous);
        buttons.addView(next);
        layout.addView(buttons);
        return layout;
    }
}
