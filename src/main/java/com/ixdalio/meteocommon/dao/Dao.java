package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.meteocommon.util.MeteoTextUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * Storage shared by the DAOs, MapDao's way: the SharedPreferences named after the package, JSON
 * strings, dates as "yyyy-MM-dd HH:mm:ss" in Locale.US.
 */
public class Dao {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    protected Context context;

    public Dao(Context context) {
        this.context = context;
    }

    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    protected void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    protected String getString(String key) {
        return getPreferences().getString(key, null);
    }

    protected void putDate(String key, Date date) {
        putString(key, MeteoTextUtil.format(DATE_FORMAT, date, null));
    }

    /** Null when nothing (or nothing readable) is stored. */
    protected Date getDate(String key) {
        String value = getString(key);
        try {
            return value == null ? null : MeteoTextUtil.parse(DATE_FORMAT, value, null);
        } catch (ParseException e) {
            return null;
        }
    }

    protected JSONObject getObject(String key) {
        String value = getString(key);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    protected JSONArray getArray(String key) {
        String value = getString(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The stored array as a list, null when nothing is stored. */
    protected <T> List<T> getList(String key, Function<JSONObject, T> factory) {
        return toList(getArray(key), factory);
    }

    /** The array's objects as a list, null for a null array. */
    public static <T> List<T> toList(JSONArray array, Function<JSONObject, T> factory) {
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            list.add(factory.apply(array.optJSONObject(i)));
        }
        return list;
    }
}
