/*
 * Holds a city read from the server's JSON and writes it back under the same keys, so
 * fromJson(toJson()) gives an equal address. Equality and hashing use only geonameid and city, so
 * the same place with other coordinates or another offset counts as the same address.
 */
package com.ixdalio.meteocommon.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;
import java.util.TimeZone;

/**
 * A city as the server describes it. Two addresses are equal when their geonameid and city name
 * are equal.
 */
public class MeteoAddress {

    private String geonameid;
    private String city;
    private String countryISO2;
    private double latitude;
    private double longitude;
    /** Minutes east of UTC. */
    private Integer utcOffset;

    public static MeteoAddress fromJson(JSONObject json) {
        MeteoAddress address = new MeteoAddress();
        address.geonameid = json.optString("geonameid", null);
        address.city = json.optString("city", null);
        address.countryISO2 = json.optString("country", null);
        address.latitude = json.optDouble("lat", 0);
        address.longitude = json.optDouble("lon", 0);
        // has() tells an absent offset (null, so getTimeZone uses the device's zone) apart from an
        // offset of 0, which means UTC.
        address.utcOffset = json.has("utcOffset") ? json.optInt("utcOffset") : null;
        return address;
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so null fields are left out and
        // fromJson reads them back as null.
        return new JSONObject().put("geonameid", geonameid).put("city", city).put("country", countryISO2)
                .put("lat", latitude).put("lon", longitude).put("utcOffset", utcOffset);
    }

    public String getGeonameid() {
        return geonameid;
    }

    public String getCity() {
        return city;
    }

    public String getCountryISO2() {
        return countryISO2;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Integer getUtcOffset() {
        return utcOffset;
    }

    /**
     * The city's time zone, from its UTC offset (the device's zone when the offset is unknown).
     */
    public TimeZone getTimeZone() {
        if (utcOffset == null) {
            return TimeZone.getDefault();
        }
        // Builds a fixed-offset zone ID. For example, -330 gives 330 minutes and "GMT-05:30",
        // while 60 gives "GMT+01:00". Such a zone has no daylight-saving rules.
        int minutes = Math.abs(utcOffset);
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", utcOffset < 0 ? "-" : "+", minutes / 60, minutes % 60));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MeteoAddress)) {
            return false;
        }
        MeteoAddress other = (MeteoAddress) o;
        // Objects.equals treats two nulls as equal, so two addresses both lacking an id and a city
        // are equal.
        return Objects.equals(geonameid, other.geonameid) && Objects.equals(city, other.city);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so hash-based collections agree with
        // equals.
        return Objects.hash(geonameid, city);
    }

    @Override
    public String toString() {
        return city + " (" + countryISO2 + ", " + geonameid + ")";
    }
}
