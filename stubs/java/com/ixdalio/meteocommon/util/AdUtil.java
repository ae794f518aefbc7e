package com.ixdalio.meteocommon.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.ad.common.AdListener;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.AdType;
import com.ixdalio.android.ad.common.AdViewConfiguration;
import com.ixdalio.android.ad.common.InterstitialAd;
import com.ixdalio.meteocommon.dao.AdDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad service's helpers: the stored cascade, no extra configurations, and an
 * interstitial that never fills.
 */
public class AdUtil {

    public static List<AdNetwork> getAdCascade(Context context, int place, AdType type, AdFactory factory) {
        return new AdDao(context).getAdCascade(place);
    }

    public static List<AdViewConfiguration> getLeadboltConfigurations(Context context) {
        return new ArrayList<AdViewConfiguration>();
    }

    public static InterstitialAd getInterstitialAndLoad(Activity activity, Location location, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(0, "No fill");
            }
        });
        return new InterstitialAd() {
            public void resume() {
            }

            public void pause() {
            }

            public void destroy() {
            }

            public void show() {
            }
        };
    }
}
