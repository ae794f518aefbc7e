/*
 * Base for side-menu rows. A subclass builds the view in createView, and getView caches it, so the
 * list always gets the same View object for a row. createRow builds a standard icon-and-text row
 * from a 12 dp padding. onClick does nothing unless it is overridden.
 */
package com.ixdalio.android.menu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a side menu. Its view is made once and kept.
 */
public abstract class MenuListItem {

    protected Activity activity;
    /**
     * Built on the first getView; the parents of later calls are ignored.
     */
    private View view;

    protected MenuListItem(Activity activity) {
        this.activity = activity;
    }

    public View getView(ViewGroup parent) {
        if (view == null) {
            view = createView(parent);
        }
        return view;
    }

    protected abstract View createView(ViewGroup parent);

    /** A tap on the row. */
    public void onClick() {
    }

    /**
     * A row with an icon (none for 0) and a text.
     */
    protected LinearLayout createRow(int iconResId, CharSequence text) {
        // At density 3 the padding is 36 px and the icon square is 3 × 36 = 108 px.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(activity);
        // With 0 the ImageView stays empty but keeps its size, so the texts of all rows start at
        // the same place.
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        }
        row.addView(icon, new LinearLayout.LayoutParams(3 * padding, 3 * padding));
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        // One-argument setTextSize takes scaled pixels, so this is 16 sp.
        textView.setTextSize(16);
        textView.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the text the rest of the row.
        row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
