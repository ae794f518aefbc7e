package com.ixdalio.meteocommon;

import android.app.Activity;
import android.content.Context;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.meteocommon.model.MeteoAddress;

import java.util.List;

/**
 * Stand-in for the ad service: keeps the native ad settings of the day pager's ad page, which
 * shows a placeholder.
 */
public class AdViewManager {

    public AdViewManager(Activity activity, int place1, int place2) {
    }

    public static AdFactory getNewBaseNativeFactory(Context context, List<AdViewConfiguration> streamConfigs,
                                                    List<AdViewConfiguration> firstStreamConfigs) {
        return new AdFactory();
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void setAddress(MeteoAddress address) {
    }

    public void setNativeIds(AdNetwork network, String id1, String id2) {
    }
}
