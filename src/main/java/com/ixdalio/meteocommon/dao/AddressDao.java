/*
 * Keeps the favorite cities as one JSON array string under the "addresses" preference, with the
 * current city at index 0, plus the last search text. Each read parses the whole array again, and
 * each save rewrites it, keeping at most ten entries.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The favorite cities, the current one first, and the last search.
 */
public class AddressDao extends Dao {

    private static final int MAX_ADDRESSES = 10;

    public AddressDao(Context context) {
        super(context);
    }

    /** Null before the first forecast. */
    public MeteoAddress getCurrentCity() {
        List<MeteoAddress> addresses = getAddresses();
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    public void saveCurrentCity(MeteoAddress address) {
        saveAddressInFirstPosition(address);
    }

    public List<MeteoAddress> getAddresses() {
        List<MeteoAddress> addresses = getList("addresses", new Function<JSONObject, MeteoAddress>() {
            public MeteoAddress apply(JSONObject json) {
                return MeteoAddress.fromJson(json);
            }
        });
        // Never null: an empty list when no array is stored or the stored text can't be parsed.
        return addresses == null ? new ArrayList<MeteoAddress>() : addresses;
    }

    /**
     * Moves the address to the top of the favorites (adding it if new); the oldest beyond ten go.
     */
    public void saveAddressInFirstPosition(MeteoAddress address) {
        List<MeteoAddress> addresses = getAddresses();
        // List.remove uses MeteoAddress.equals, so an equal city already listed is dropped before
        // being put back at the top, leaving a single copy.
        addresses.remove(address);
        addresses.add(0, address);
        JSONArray array = new JSONArray();
        try {
            // Only the first ten are written; for example, ten stored plus a new city gives eleven
            // in the list, and the last, oldest one is dropped.
            for (int i = 0; i < addresses.size() && i < MAX_ADDRESSES; i++) {
                array.put(addresses.get(i).toJson());
            }
        } catch (JSONException e) {
            // If any address fails to serialize, nothing is written and the stored list stays as
            // it was.
            return;
        }
        putString("addresses", array.toString());
    }

    public void setLastSearch(String text) {
        putString("last_search", text);
    }

    public String getLastSearch() {
        return getString("last_search");
    }
}
