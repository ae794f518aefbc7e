package com.ixdalio.meteocommon.dao;

import android.content.Context;
import android.location.Location;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The paid flag and the ad networks to try for each ad place.
 */
public class AdDao extends Dao {

    public AdDao(Context context) {
        super(context);
    }

    /**
     * The city's position, only when the user allowed the use of the location.
     */
    public Location getLocationForAd(MeteoAddress address) {
        if (address == null || !Boolean.TRUE.equals(new PrivacyDao(context).getUseLocation())) {
            return null;
        }
        Location location = new Location("city");
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
        return location;
    }

    public boolean getPaid() {
        return getPreferences().getBoolean("paid", false);
    }

    public void savePaid(boolean paid) {
        getPreferences().edit().putBoolean("paid", paid).commit();
    }

    /**
     * The networks of an ad place (1 banner, 2 interstitial) in the order to try them.
     */
    public List<AdNetwork> getAdCascade(int place) {
        List<AdNetwork> cascade = new ArrayList<AdNetwork>();
        cascade.add(AdNetwork.ADMOB);
        return cascade;
    }
}
