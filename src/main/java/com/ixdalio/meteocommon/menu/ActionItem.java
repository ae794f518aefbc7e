/*
 * Builds a menu row from an icon, a text and a background color, and runs the given Runnable on a
 * tap. An optional extra icon goes at the row's end; its resource can be changed later and takes
 * effect at once if the view exists, or when the view is created.
 */
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdalio.android.menu.MenuListItem;

/**
 * A menu row that runs an action, with an optional extra icon at its end (for example the arrow
 * of a section).
 */
public class ActionItem extends MenuListItem {

    private final int iconResId;
    private final int textResId;
    /**
     * Not final because setExtraIconBackgroundResource can replace it; null means the row gets no
     * extra icon.
     */
    private Integer extraIconResId;
    private final Runnable action;
    private final int backgroundColor;
    /**
     * Null until createView builds the row with an extra icon; the setter updates it only once it
     * exists.
     */
    private ImageView extraIcon;

    public ActionItem(Activity activity, int iconResId, int textResId, Integer extraIconResId, Runnable action, int backgroundColor) {
        super(activity);
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.extraIconResId = extraIconResId;
        this.action = action;
        this.backgroundColor = backgroundColor;
    }

    public void setExtraIconBackgroundResource(int resId) {
        extraIconResId = resId;
        if (extraIcon != null) {
            extraIcon.setBackgroundResource(resId);
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        LinearLayout row = createRow(iconResId, activity.getString(textResId));
        row.setBackgroundColor(backgroundColor);
        if (extraIconResId != null) {
            // 24 dp in pixels; for example, a display density of 2 gives a 48 by 48 pixel icon.
            int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
            extraIcon = new ImageView(activity);
            extraIcon.setBackgroundResource(extraIconResId);
            row.addView(extraIcon, new LinearLayout.LayoutParams(size, size));
        }
        return row;
    }

    @Override
    public void onClick() {
        // A null action makes the row inert on a tap.
        if (action != null) {
            action.run();
        }
    }

    @Override
    public String toString() {
        return "ActionItem " + activity.getString(textResId);
    }
}
