/*
 * Makes one menu row for a city and gives that city to a listener when the row is tapped.
 * RightMenuAdapter builds these rows for both the search results and the favorites, and all of
 * them share the same listener.
 */
package com.ixdalio.meteocommon.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ixdalio.android.menu.MenuListItem;
import com.ixdalio.meteocommon.model.MeteoAddress;

/**
 * A city of the search results or of the favorites.
 */
public class ResultItem extends MenuListItem {

    public interface OnResultSelectedListener {
        void onResultSelected(MeteoAddress address);
    }

    private final MeteoAddress address;
    private final OnResultSelectedListener listener;

    public ResultItem(Activity activity, MeteoAddress address, OnResultSelectedListener listener) {
        super(activity);
        this.address = address;
        this.listener = listener;
    }

    @Override
    protected View createView(ViewGroup parent) {
        // The row has no icon (0). Its text is "city (country)", for example "Bern (CH)". A null
        // field shows as "null" through string concatenation.
        return createRow(0, address.getCity() + " (" + address.getCountryISO2() + ")");
    }

    @Override
    public void onClick() {
        // The listener gets the same address instance this row was built with.
        listener.onResultSelected(address);
    }

    @Override
    public String toString() {
        return "ResultItem " + address;
    }
}
