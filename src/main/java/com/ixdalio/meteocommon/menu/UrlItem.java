/*
 * A menu row with an icon and a text from resources; tapping it opens its URL through the intent
 * AppUtil builds.
 */
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.android.util.AppUtil;

/**
 * A menu row that opens a URL.
 */
public class UrlItem extends MenuListItem {

    private final int iconResId;
    private final int textResId;
    private final String url;

    public UrlItem(Activity activity, int iconResId, int textResId, String url) {
        super(activity);
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.url = url;
    }

    @Override
    protected View createView(ViewGroup parent) {
        // The text is looked up from its resource id only when the view is created, using the
        // activity's resources at that moment.
        return createRow(iconResId, activity.getString(textResId));
    }

    @Override
    public void onClick() {
        activity.startActivity(AppUtil.getUrlIntent(url));
    }

    @Override
    public String toString() {
        return "UrlItem " + url;
    }
}
