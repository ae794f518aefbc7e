/*
 * Stacks a single-line white title over a Pager.Dots indicator, centred, with the dot for dayIndex
 * active from the start. The title view gets a generated id, exposed by getTextViewId. The dots
 * can be reached through getSelectionView or moved with setActiveDot.
 */
package com.ixdalio.meteo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.meteocommon.views.Pager;

/**
 * The title of the main screen: the title text above the dots of the days.
 */
public class TitleView extends LinearLayout {

    private final TextView textView;
    private final Pager.Dots dots;

    public TitleView(Context context, int dayIndex) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        // The generated id lets other code refer to the title text, which otherwise has no id.
        textView.setId(ViewUtil.generateViewId());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        textView.setSingleLine();
        // Long titles are cut to one line ending in an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView);
        dots = new Pager.Dots(context);
        addView(dots);
        // Marks the initial day's dot after the dots are added to the layout.
        dots.setActiveDot(dayIndex);
    }

    public int getTextViewId() {
        return textView.getId();
    }

    public Pager.Dots getSelectionView() {
        return dots;
    }

    public void setActiveDot(int index) {
        dots.setActiveDot(index);
    }
}
