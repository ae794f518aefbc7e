/*
 * A menu row showing another app's icon and name; a tap opens that app's page on the chosen store
 * through the intent MenuUtil builds.
 */
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.menu.MenuListItem;

/**
 * Another app of the developer, opened on its page of the store (0 Google, 1 Amazon, 2 Samsung,
 * 4 Huawei).
 */
public class AppItem extends MenuListItem {

    private final int iconResId;
    private final int textResId;
    private final String packageName;
    private final int store;

    public AppItem(Activity activity, int iconResId, int textResId, String packageName, int store) {
        super(activity);
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.packageName = packageName;
        this.store = store;
    }

    @Override
    protected View createView(ViewGroup parent) {
        return createRow(iconResId, activity.getString(textResId));
    }

    @Override
    public void onClick() {
        activity.startActivity(MenuUtil.getStoreIntent(store, packageName));
    }

    @Override
    public String toString() {
        return "AppItem " + packageName;
    }
}
