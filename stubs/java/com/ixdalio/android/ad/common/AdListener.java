package com.ixdalio.android.ad.common;

/**
 * Stand-in for the ad service: outcome of an interstitial load.
 */
public interface AdListener {

    void onAdLoaded(Ad ad);

    void onAdFailedToLoad(int error, String message);

    void onAdSkipped(Ad ad);

    void onAdEnded(Ad ad);
}
