/*
 * Maps each home-screen widget id to a city, stored as the address's JSON under "appwidget_<id>".
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city of each home-screen widget.
 */
public class LiveDao extends Dao {

    public LiveDao(Context context) {
        super(context);
    }

    /** Null for a widget id without a city. */
    public MeteoAddress getAppwidgetAddress(int appWidgetId) {
        JSONObject json = getObject("appwidget_" + appWidgetId);
        return json == null ? null : MeteoAddress.fromJson(json);
    }

    public void saveAppwidgetAddress(int appWidgetId, MeteoAddress address) {
        try {
            // If the address can't be turned into JSON, the exception is swallowed and the widget
            // keeps any city saved earlier.
            putString("appwidget_" + appWidgetId, address.toJson().toString());
        } catch (JSONException e) {
        }
    }
}
