/*
 * Keeps ad ids in a map keyed by type and network; the keyword and layout setters do nothing.
 */
package com.ixdalio.android.ad;

import android.content.Context;

import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad service: collects the ids of each network for each kind of ad.
 */
public class AdFactory {

    public static boolean LOG = false;
    public static boolean TEST_ADS = false;

    private Map<String, String> ids = new HashMap<String, String>();

    public void addId(AdType type, AdNetwork network, String id) {
        ids.put(type + "/" + network, id);
    }

    public void addConfigurations(int type, AdNetwork network, List<AdViewConfiguration> configurations) {
        ids.put(type + "/" + network, String.valueOf(configurations));
    }

    public void addGlobalId(Context context, AdNetwork network, String id) {
        ids.put(String.valueOf(network), id);
    }

    public void setKeywords(String keywords) {
    }

    public void setAdmobAdvancedLayoutResourceIds(int appInstallLayoutId, int contentLayoutId) {
    }
}
