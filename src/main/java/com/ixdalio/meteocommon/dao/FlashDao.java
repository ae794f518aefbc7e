/*
 * Caches each server list under "flash_<type>", with the country and language it was fetched for
 * under "flash_<type>_country" and "flash_<type>_lang".
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import org.json.JSONArray;

/**
 * The animations ("animation") and videos ("flash") of one country, as the server listed them.
 */
public class FlashDao extends Dao {

    public FlashDao(Context context) {
        super(context);
    }

    public JSONArray getFlashes(String type) {
        return getArray("flash_" + type);
    }

    public String getAnimationCountry() {
        return getString("flash_animation_country");
    }

    /**
     * Reads the country key that saveFlashes writes for type "flash"; getAnimationCountry reads
     * the one for type "animation".
     */
    public String getFlashesCountry() {
        return getString("flash_flash_country");
    }

    public String getFlashesLanguage() {
        return getString("flash_flash_lang");
    }

    public void saveFlashes(String type, String country, String lang, JSONArray flashes) {
        putString("flash_" + type, flashes.toString());
        putString("flash_" + type + "_country", country);
        putString("flash_" + type + "_lang", lang);
    }
}
