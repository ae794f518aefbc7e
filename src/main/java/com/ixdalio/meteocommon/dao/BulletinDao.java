/*
 * Caches one bulletin JSON per city geonameid and language under "bulletin_<id>_<lang>", with the
 * save time under a matching "bulletin_date_" key so callers can judge its age.
 */
package com.ixdalio.meteocommon.dao;

import android.content.Context;

import com.ixdalio.meteocommon.model.Bulletin;
import com.ixdalio.meteocommon.model.MeteoAddress;

import org.json.JSONObject;

import java.util.Date;

/**
 * The bulletin of a city in a language, and when it was requested.
 */
public class BulletinDao extends Dao {

    public BulletinDao(Context context) {
        super(context);
    }

    public Date getRequestDate(MeteoAddress address, String lang) {
        return getDate("bulletin_date_" + address.getGeonameid() + "_" + lang);
    }

    public Bulletin getBulletin(MeteoAddress address, String lang) {
        JSONObject json = getObject("bulletin_" + address.getGeonameid() + "_" + lang);
        return json == null ? null : new Bulletin(json);
    }

    public void saveBulletin(MeteoAddress address, String lang, JSONObject bulletin) {
        putString("bulletin_" + address.getGeonameid() + "_" + lang, bulletin.toString());
        // The date is stamped with the current time after the text is stored, so it records when
        // the bulletin was saved, not when it was issued.
        putDate("bulletin_date_" + address.getGeonameid() + "_" + lang, new Date());
    }
}
